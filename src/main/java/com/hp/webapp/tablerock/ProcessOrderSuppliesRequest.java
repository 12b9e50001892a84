package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DynXMLAttribute;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the order-supplies link (OrderSuppliesLink, dispatcher "orderSupplies"): fetches the
 * supplies XML osXMLFile from the device osDev, writes it through SuppliesXML into the Printers
 * document that OrderSuppliesPrivacyPageTag puts into its form, and forwards to the page the link
 * names (OrderSupplies.jsp) with the request attributes "device" (the address) and "devResponse"
 * (the document as bytes).
 */
public class ProcessOrderSuppliesRequest extends ComboDispatchee implements IToolBoxConstants {

    /** 45 characters with its line end: the declaration OrderSuppliesPrivacyPageTag strips */
    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n";

    public void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException {
        m_device = getDevice(request.getParameter("osDev"));
        String xmlFile = request.getParameter("osXMLFile");

        // only a path on the device itself
        DynXMLAttribute supplies = (xmlFile == null || !xmlFile.startsWith("/")) ? null : new DynXMLAttribute(m_device, xmlFile);
        if (supplies == null || supplies.getLastError() != null) {
            String error = (supplies == null) ? "res_err_file_not_found" : supplies.getLastError();
            LogFile.msg("ProcessOrderSuppliesRequest: cannot get " + xmlFile + " from " + m_device.getElement("address") + ": " + error);
            m_forwardPath.setLength(0);
            m_forwardPath.append("/ErrorPage.jsp?param=nouse&message=").append(error);
            request.setAttribute("additionalInfo", xmlFile);
            return;
        }

        StringBuffer xml = new StringBuffer(XML_DECLARATION).append("<Printers>\n");
        new SuppliesXML().writeSuppliesContent(xml, supplies);

        request.setAttribute("device", m_device.getElement("address"));
        // the tag reads it back with new String(byte[])
        request.setAttribute("devResponse", xml.toString().getBytes());
        if (m_forwardPath.length() == 0)
            m_forwardPath.append("OrderSupplies.jsp");
    }
}
