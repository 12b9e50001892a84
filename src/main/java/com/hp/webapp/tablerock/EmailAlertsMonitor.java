package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the devices' e-mail alerts. It listens to the alert handler (element
 * "DeviceAlertsHandler") of every device that supports alerts and sends each EmailAlertInfo fired
 * as "emailAlerts" through javax.mail, once while the alert stays active: the handlers fire an
 * alert again on later passes, and it is sent again only after it was cleared (an "emailAlerts"
 * event with status 0, or a group event "errorAlerts", "warningAlerts" or "supplyAlerts" of its
 * device that no longer holds an alert of that name).
 * The SMTP server is the device's saved "SMTPServer" setting, else the setting "SMTPHost" (else
 * localhost), at port "SMTPPort" (else 25); the sender is the setting "SMTPFrom".
 */
public class EmailAlertsMonitor implements ElementChangeListener {

    /** the handlers this monitor is registered with */
    private Set m_handlers = new HashSet();

    /** key (device|address|alert) -> the EmailAlertInfo sent and still active */
    private Map m_sent = new HashMap();

    /** device address + "|" + group -> Set of the names of the group's active alerts */
    private Map m_activeNames = new HashMap();

    public EmailAlertsMonitor() {
    }

    /**
     * Registers for the e-mail alerts of the device, when it supports alerts and this monitor is
     * not registered yet. A handler that cannot read its alert masks yet (device not answering) is
     * tried again on the next call.
     */
    public synchronized void monitorDevice(Device device) {
        Attribute handler = (Attribute)device.getElement("DeviceAlertsHandler");
        if (!Boolean.TRUE.equals(device.getElement("supportsAlerts")) || handler == null || m_handlers.contains(handler))
            return;
        Set names = new HashSet();
        names.add("emailAlerts");
        names.add("errorAlerts");
        names.add("warningAlerts");
        names.add("supplyAlerts");
        try {
            Map state = handler.addElementChangeListener(this, names);
            if (state != null && state.get("AlertsSystemState") != null) {
                DebugOutput.println("EmailAlertsMonitor: alerts of " + device + ": " + state.get("AlertsSystemState"), 1);
                return;
            }
            m_handlers.add(handler);
            DebugOutput.println("EmailAlertsMonitor: monitoring " + device, 3);
        }
        catch (ElementChangeListenerException e) {
            DebugOutput.println("EmailAlertsMonitor: " + e.getMessage(), 1);
        }
    }

    /** The locale of the e-mail texts. */
    public Locale getServerLocale() {
        return Locale.getDefault();
    }

    public void elementChange(ElementChangeEvent event) {
        String name = event.getElemName();
        if ("emailAlerts".equals(name)) {
            EmailAlertInfo alert = (EmailAlertInfo)event.getNewValue();
            String key = alert.getDevAddress() + "|" + alert.getEmailAddress() + "|" + alert.getName();
            synchronized (this) {
                if (alert.getStatus() == 0) {
                    m_sent.remove(key);
                    return;
                }
                if (m_sent.containsKey(key))
                    return;
                m_sent.put(key, alert);
            }
            if (!send(alert)) {
                synchronized (this) {
                    m_sent.remove(key);
                }
            }
        }
        else if (event.getNewValue() instanceof Map) {
            forgetClearedAlerts(name, (Map)event.getNewValue());
        }
    }

    /** Keeps the group's active alert names and forgets the sent alerts no group holds any more. */
    private synchronized void forgetClearedAlerts(String group, Map deviceAlerts) {
        Iterator devices = deviceAlerts.entrySet().iterator();
        while (devices.hasNext()) {
            Map.Entry entry = (Map.Entry)devices.next();
            String address = (String)entry.getKey();
            Set names = new HashSet();
            Iterator alerts = ((Set)entry.getValue()).iterator();
            while (alerts.hasNext())
                names.add(((AlertInfo)alerts.next()).getName());
            m_activeNames.put(address + "|" + group, names);

            Iterator sent = m_sent.values().iterator();
            while (sent.hasNext()) {
                AlertInfo alert = (AlertInfo)sent.next();
                if (address.equals(alert.getDevAddress()) && !isActive(address, alert.getName()))
                    sent.remove();
            }
        }
    }

    private boolean isActive(String address, String alertName) {
        String[] groups = { "errorAlerts", "warningAlerts", "supplyAlerts" };
        for (int i = 0; i < groups.length; i++) {
            Set names = (Set)m_activeNames.get(address + "|" + groups[i]);
            if (names != null && names.contains(alertName))
                return true;
        }
        return false;
    }

    /**
     * Sends the alert's subject and message to its address. An alert without a subject (the
     * alerts test page's) is sent with its description.
     *
     * @return whether the SMTP server took the mail
     */
    private boolean send(EmailAlertInfo alert) {
        String host = (String)PersistenceManager.GetObject("SMTPServer", alert.getDevAddress());
        if (host == null || host.trim().length() == 0)
            host = (String)Preferences.getValue("SMTPHost");
        if (host == null || host.trim().length() == 0)
            host = "localhost";
        String from = (String)Preferences.getValue("SMTPFrom");
        String subject = (alert.getSubject() != null) ? alert.getSubject() : alert.getDescription();
        String text = (alert.getEmailAlertMsg() != null) ? alert.getEmailAlertMsg() : subject;

        Properties props = new Properties();
        props.put("mail.smtp.host", host.trim());
        props.put("mail.smtp.port", String.valueOf(Preferences.getInt("SMTPPort", 25)));
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(from == null ? "toolbox@localhost" : from));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(alert.getEmailAddress()));
            message.setSubject(subject, "UTF-8");
            message.setText(text == null ? "" : text, "UTF-8");
            message.setSentDate(new Date());
            Transport.send(message);
            DebugOutput.println("EmailAlertsMonitor: sent " + alert.getName() + " of " + alert.getDevAddress()
                + " to " + alert.getEmailAddress(), 3);
            return true;
        }
        catch (MessagingException e) {
            String msg = "EmailAlertsMonitor: cannot send " + alert.getName() + " to " + alert.getEmailAddress()
                + " through " + host + ": " + e;
            DebugOutput.println(msg, 1);
            LogFile.msg(msg);
            return false;
        }
    }
}
