package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.ElementChangeHandler;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Watches the status clients. What a client sends arrives here through the StatusClientServer:
 * its data ("-Locale" and other "-Key=value" lines, kept per client), its printers (added to the
 * device list through EnumerationData), ENUMERATION_CHANGED (the client's devices are enumerated
 * again) and its queue status blocks "STATUS=..\nQUEUE=..\nARGS=..\nDEV=..\n". The last two are
 * fired to the listeners registered for the client's name, with the block or
 * "ENUMERATION_CHANGED" as new value. Alerts and listener status go back to the client as blocks
 * (README, "Status client wire format"). It registers itself as context attribute
 * "StatClientMonitor".
 */
public class StatusClientMonitor extends ElementChangeHandler {

    private StatusClientServer m_server;
    private ServletContext m_context;

    /** client name -> Map of its data ("-Locale" holds a Locale, other keys Strings) */
    private Map m_clientData = Collections.synchronizedMap(new HashMap());

    public StatusClientMonitor(StatusClientServer server, ServletContext context) {
        m_server = server;
        m_context = context;
        server.setMonitor(this);
        context.setAttribute("StatClientMonitor", this);
    }

    StatusClientServer getServer() {
        return m_server;
    }

    /** A client has named itself; keeps its data, turning "-Locale" (e.g. en_US) into a Locale. */
    void clientConnected(String clientName, Map data) {
        Map kept = new HashMap(data);
        String locale = (String) data.get("-Locale");
        if (locale != null) {
            String[] parts = locale.trim().split("[_-]");
            kept.put("-Locale", new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
        }
        m_clientData.put(clientName, kept);
    }

    /** Handles a block the client sent after naming itself. */
    void received(String clientName, String block) {
        DebugOutput.println("StatusClientMonitor: from " + clientName + ": " + block.replace('\n', ' '), 3);
        if (block.startsWith("STATUS=")) {
            fireElementChangeEvent(this, clientName, null, block);
        }
        else if (block.startsWith("ENUMERATION_CHANGED")) {
            try {
                Manager manager = (Manager) m_context.getAttribute("theManager");
                DeviceEnumerator enumerator = manager.getDeviceManager(clientName);
                enumerator.ReEnumerate(null);
            }
            catch (Exception e) {
                DebugOutput.println("StatusClientMonitor: cannot enumerate again: " + e, 1);
                LogFile.msg("StatusClientMonitor: cannot enumerate again: " + e);
            }
            fireElementChangeEvent(this, clientName, null, "ENUMERATION_CHANGED");
        }
        else if (block.startsWith("PRINTER=")) {
            Map printer = parse(block);
            EnumerationData data = (EnumerationData) m_context.getAttribute("enumerationDataObject");
            String connection = (String) printer.get("CONNECTION");
            data.addDevice((String) printer.get("PRINTER"), (String) printer.get("PRODUCT"),
                    connection == null ? "NetworkEX" : connection, (String) printer.get("QUEUE"));
        }
        else {
            DebugOutput.println("StatusClientMonitor: unknown block from " + clientName, 1);
        }
    }

    /** Reads the "KEY=value" lines of a block, values trimmed. */
    static Map parse(String block) {
        Map values = new HashMap();
        String[] lines = block.split("\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0)
                values.put(lines[i].substring(0, eq), lines[i].substring(eq + 1).trim());
        }
        return values;
    }

    /** Tells the client its listener status (1: no device of the client is printing any more). */
    public void reportListenerStatus(String clientName, int status) {
        m_server.send(clientName, "LISTENER=" + status + "\n");
    }

    /**
     * Returns a datum the client sent, e.g. "-Locale" (a Locale; the server's locale when the
     * client named none), or null.
     */
    public Object getStatusClientData(String clientName, String key) {
        Map data = (Map) m_clientData.get(clientName);
        Object value = (data == null) ? null : data.get(key);
        if (value == null && "-Locale".equals(key))
            value = Locale.getDefault();
        return value;
    }

    /**
     * Sends an alert to the client: ACTION=SHOW when it carries a way to notify (ClientAlerts
     * sets one on each alert it shows), else ACTION=CLEAR, the clearing of the alert of that ID.
     */
    public void sendAlert(String clientName, AlertInfo alert) {
        StringBuffer block = new StringBuffer();
        block.append("ALERT=").append(alert.getId()).append('\n');
        block.append("ACTION=").append(alert.getNotifyBy() == null ? "CLEAR" : "SHOW").append('\n');
        line(block, "NOTIFYBY", alert.getNotifyBy());
        line(block, "SEVERITY", alert.getSeverity());
        line(block, "DEV", alert.getDevAddress());
        line(block, "QUEUE", alert.getFriendlyName());
        line(block, "CAPTION", alert.getCaption());
        line(block, "SHORT", alert.getShortDescription());
        line(block, "LONG", alert.getLongDescription());
        line(block, "HELP", alert.getHelpURL());
        line(block, "ORDERSUPPLIES", alert.getOrderSuppliesURL());
        line(block, "DEVICESTATUS", alert.getDeviceStatusURL());
        line(block, "SUPPLIESSTATUS", alert.getSuppliesStatusURL());
        line(block, "SETUP", alert.getAlertURL());
        DebugOutput.println("StatusClientMonitor: to " + clientName + ": " + block.toString().replace('\n', ' '), 3);
        m_server.send(clientName, block.toString());
    }

    /** Adds "KEY=value\n" for a value that is set, line breaks turned into spaces. */
    private static void line(StringBuffer block, String key, String value) {
        if (value != null)
            block.append(key).append('=').append(value.replace('\r', ' ').replace('\n', ' ')).append('\n');
    }
}
