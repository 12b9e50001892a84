package com.hp.webapp.tablerock.devkit.parser;

/**
 * Thrown when an XML document cannot be read or parsed.
 */
public class XMLParserException extends Exception {

    public XMLParserException(String message) {
        super(message);
    }
}
