package com.hp.webapp.tablerock.devkit;

/**
 * Marker interface for the device kit's constants. It declares none.
 */
public interface IDevKitConstants {
}
