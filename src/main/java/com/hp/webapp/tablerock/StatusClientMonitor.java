package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.ElementChangeHandler;

import javax.servlet.ServletContext;

/**
 * Watches the status clients: fires their queue status to the listeners registered for each
 * client's name and sends them alerts. It registers itself as context attribute
 * "StatClientMonitor".
 */
public class StatusClientMonitor extends ElementChangeHandler {

    private StatusClientServer m_server;

    public StatusClientMonitor(StatusClientServer server, ServletContext context) {
        m_server = server;
        context.setAttribute("StatClientMonitor", this);
    }

    public void reportListenerStatus(String clientName, int status) {
    }

    public Object getStatusClientData(String clientName, String key) {
        return null;
    }

    public void sendAlert(String clientName, AlertInfo alert) {
    }
}
