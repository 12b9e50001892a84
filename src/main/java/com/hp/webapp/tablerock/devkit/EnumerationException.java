package com.hp.webapp.tablerock.devkit;

/**
 * Thrown when the devices cannot be enumerated or a device cannot be found.
 */
public class EnumerationException extends Exception {

    public EnumerationException() {
        super();
    }

    public EnumerationException(String message) {
        super(message);
    }
}
