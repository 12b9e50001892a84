package com.hp.webapp.tablerock.devkit.pml;

/**
 * Thrown when a printer object (SNMP) request fails.
 */
public class PrinterObjectAttributeException extends Exception {

    public PrinterObjectAttributeException(String message) {
        super(message);
    }
}
