package com.hp.webapp.tablerock.devkit.pml;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;

/**
 * The language attribute of SNMP devices.
 */
public class SNMPAttribute extends Attribute {

    private Device m_device;

    public SNMPAttribute(Device device) {
        m_device = device;
    }

    public boolean testVersionAccess() throws PrinterObjectAttributeException {
        return false;
    }
}
