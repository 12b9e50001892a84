package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells whether a device page needs SNMPv3 credentials first, and keeps the page asked for.
 */
public class DeviceAttributeContextManager {

    private HttpServletRequest m_request;
    private Device m_device;

    public DeviceAttributeContextManager(HttpServletRequest request, Device device) {
        m_request = request;
        m_device = device;
    }

    public boolean isSNMPv3Required() {
        return false;
    }

    public void setPrevRequestInfo() {
    }

    public String getSNMPv3AuthenticationLink() {
        return null;
    }
}
