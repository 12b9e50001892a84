package com.hp.webapp.tablerock.devkit.parser;

/**
 * Thrown by a handler when an XML value is not one it expects.
 */
public class UnexpectedXMLValueException extends Exception {

    public UnexpectedXMLValueException() {
        super();
    }

    public UnexpectedXMLValueException(String message) {
        super(message);
    }
}
