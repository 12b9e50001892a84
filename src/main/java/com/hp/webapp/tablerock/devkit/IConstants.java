package com.hp.webapp.tablerock.devkit;

/**
 * Marker interface for the device framework's constants. It declares none.
 */
public interface IConstants {
}
