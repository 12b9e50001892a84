package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.pml.SNMPAttribute;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells whether a device page needs SNMPv3 credentials first (the device's MapEmbeddedAttribute
 * is an SNMPAttribute that has none yet), and keeps the page asked for in the session as
 * "RedirectPath" (the request URI, context path included) and "RedirectQuery" (its query), where
 * ProcessSNMPv3Settings reads them to return to it once the credentials are accepted.
 */
public class DeviceAttributeContextManager {

    private HttpServletRequest m_request;
    private Device m_device;

    public DeviceAttributeContextManager(HttpServletRequest request, Device device) {
        m_request = request;
        m_device = device;
    }

    public boolean isSNMPv3Required() {
        if (m_device == null)
            return false;
        Object attribute = m_device.getElement("MapEmbeddedAttribute");
        return (attribute instanceof SNMPAttribute) && ((SNMPAttribute) attribute).isSNMPv3Required();
    }

    public void setPrevRequestInfo() {
        String query = m_request.getQueryString();
        m_request.getSession().setAttribute("RedirectPath", m_request.getRequestURI());
        m_request.getSession().setAttribute("RedirectQuery", query == null ? "" : query);
        DebugOutput.println("DeviceAttributeContextManager: back to " + m_request.getRequestURI() + "?" + query + " after SNMPv3", 5);
    }

    /** The SNMPv3 credentials page of the device, from the context path on. */
    public String getSNMPv3AuthenticationLink() {
        String address = (String) m_device.getElement("address");
        return "/controller/SNMPv3Authentication/" + address + "?SNMPv3Authentication=SNMPv3Authentication.jsp&osDev=" + address;
    }
}
