package com.hp.webapp.tablerock.dispatch;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the objects that handle a request for a named dispatcher. doGet and doPost only
 * prepare the request's state: the forward path, preset to the page the request names for this
 * dispatcher (the last path segment when it is a .jsp page, else the value of the parameter
 * named after the dispatcher when that is a .jsp page, followed by the query), the query string
 * and the request URI.
 */
public abstract class Dispatchee {

    /** where the request goes when it has been handled */
    protected StringBuffer m_forwardPath = new StringBuffer();

    protected String m_queryString;

    protected String m_requestURI;

    public void doGet(HttpServletRequest request, HttpServletResponse response, StringBuffer servlet)
    throws IOException, ServletException {
        prepare(request, servlet);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response, StringBuffer servlet)
    throws IOException, ServletException {
        prepare(request, servlet);
    }

    private void prepare(HttpServletRequest request, StringBuffer servlet) {
        m_queryString = request.getQueryString();
        m_requestURI = request.getRequestURI();
        m_forwardPath.setLength(0);

        String page = m_requestURI.substring(m_requestURI.lastIndexOf('/') + 1);
        if (!page.endsWith(".jsp")) {
            page = (servlet == null) ? null : request.getParameter(servlet.toString());
        }
        if (page != null && page.endsWith(".jsp")) {
            m_forwardPath.append(page).append("?");
            if (m_queryString != null)
                m_forwardPath.append(m_queryString);
        }
    }
}
