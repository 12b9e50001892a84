package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the form of the status alerts set-up page (AlertsSettings.jsp, the "SetUpStatusAlerts"
 * entry): it stores the client's alert settings for the device in the client's
 * AlertsSettingsAttribute (which saves them and tells the client's ClientAlerts at once) and,
 * when the form carries the e-mail part, saves the device's e-mail settings that
 * PrinterObjectAlertsHandler reads ("EmailAddress1".."EmailAddress4", "SMTPServer", and
 * "AlertOptions", a HashMap of the chosen "<event>Dest<n>" boxes). It then redirects to the
 * device page it came from.
 */
public class ProcessAlertsSettingsRequest extends ComboDispatchee implements IAlertsConstants {

    /** the alert settings a form may choose; each is kept with "Yes" when checked */
    private static final String[] CHOICES = { "errorAlerts", "warningAlerts", "supplyAlerts",
            "alertsNotifyPopUp", "alertsNotifySysTrayIcon" };

    private String m_address;

    public void doRequest(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException, EnumerationException {
        m_address = request.getParameter("alertsSettingsDevice");
        m_device = getDevice(m_address);

        Client client = (Client) request.getSession().getAttribute("DeviceManager");
        AlertsSettingsAttribute settingsAttribute = (AlertsSettingsAttribute) client.getElement("AlertsSettingsAttrib");
        Map settings = new HashMap();
        settings.put("alertsOnOff", "On".equalsIgnoreCase(request.getParameter("alertsOnOff")) ? "On" : "Off");
        for (int i = 0; i < CHOICES.length; i++) {
            if (request.getParameter(CHOICES[i]) != null)
                settings.put(CHOICES[i], "Yes");
        }
        settingsAttribute.setElement(m_address, settings);

        if (request.getParameter("SMTPServer") != null)
            saveEmailSettings(request);

        setForwardPath(request);
    }

    /** Saves the device's e-mail settings; an empty address or server deletes the saved one. */
    private void saveEmailSettings(HttpServletRequest request) {
        for (int i = 1; i <= 4; i++)
            saveOrDelete("EmailAddress" + i, request.getParameter("EmailAddress" + i));
        saveOrDelete("SMTPServer", request.getParameter("SMTPServer"));

        HashMap options = new HashMap();
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (name.matches(".+Dest[1-4]"))
                options.put(name, "Yes");
        }
        PersistenceManager.SaveObject("AlertOptions", options, m_address);
        LogFile.msg("ProcessAlertsSettingsRequest: e-mail settings of " + m_address + " saved");
    }

    private void saveOrDelete(String name, String value) {
        if (value == null || value.trim().length() == 0)
            PersistenceManager.DeleteObject(name, m_address);
        else
            PersistenceManager.SaveObject(name, value.trim(), m_address);
    }

    /** Back to the device page (category and position of the form), or its text map. */
    private void setForwardPath(HttpServletRequest request) {
        String address = (String) m_device.getElement("address");
        m_forwardPath.setLength(0);
        m_forwardPath.append(request.getContextPath()).append("/controller/device/").append(address);
        if (request.getParameter("textMap") == null)
            m_forwardPath.append("/DeviceContent.jsp?param=nouse");
        else
            m_forwardPath.append("/DeviceTextMap.jsp?param=nouse&textMap=true");
        m_forwardPath.append("&device=").append(address);
        String category = request.getParameter("cat");
        String position = request.getParameter("pos");
        try {
            if (category != null)
                m_forwardPath.append("&cat=").append(URLEncoder.encode(category, "UTF-8"))
                             .append("&pos=").append(position == null ? "0" : URLEncoder.encode(position, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
        }
        m_returnType = 2;
    }
}
