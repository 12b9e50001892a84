package com.hp.webapp.tablerock;

/**
 * Marker interface for the program's constants. It declares none.
 */
public interface IAlertsConstants {
}
