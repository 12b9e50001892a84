package com.hp.webapp.tablerock.devkit;

/**
 * Thrown when an element change listener cannot be registered.
 */
public class ElementChangeListenerException extends Exception {

    public ElementChangeListenerException() {
        super();
    }

    public ElementChangeListenerException(String message) {
        super(message);
    }
}
