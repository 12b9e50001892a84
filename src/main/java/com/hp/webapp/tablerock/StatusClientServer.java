package com.hp.webapp.tablerock;

import javax.servlet.ServletContext;

/**
 * The server that the desktop status client connects to.
 */
public class StatusClientServer {

    private ServletContext m_context;
    private boolean m_isListening = false;

    public StatusClientServer(ServletContext context) {
        m_context = context;
    }

    public void setIsListeningOnPort(boolean listen) {
        m_isListening = listen;
    }
}
