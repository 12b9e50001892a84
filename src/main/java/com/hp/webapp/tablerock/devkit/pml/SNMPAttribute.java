package com.hp.webapp.tablerock.devkit.pml;

import com.hp.webapp.tablerock.devkit.Attribute;

/**
 * The language attribute of SNMP devices.
 */
public class SNMPAttribute extends Attribute {

    public boolean testVersionAccess() throws PrinterObjectAttributeException {
        return false;
    }
}
