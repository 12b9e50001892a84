package com.hp.webapp.tablerock.dispatch;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves one named dispatcher: its init-param "dispatchee" names the Dispatchee class, and each
 * request gets a new instance of it, made with its (ServletContext) constructor where it has one. The value "theManager" means the manager that registered
 * itself in the servlet context. The request is handed on so that a relative dispatcher path
 * resolves from the web root.
 */
public class DispatcheeServlet extends HttpServlet {

    protected Dispatchee getDispatchee() throws ServletException {
        String className = getInitParameter("dispatchee");
        if ("theManager".equals(className)) {
            Object manager = getServletContext().getAttribute("theManager");
            if (manager == null)
                throw new ServletException("No manager is registered");
            return (Dispatchee) manager;
        }
        try {
            Class type = Class.forName(className);
            try {
                return (Dispatchee) type.getConstructor(new Class[] { ServletContext.class })
                        .newInstance(new Object[] { getServletContext() });
            }
            catch (NoSuchMethodException e) {
                return (Dispatchee) type.newInstance();
            }
        }
        catch (Exception e) {
            String message = "DispatcheeServlet: cannot create " + className + ": " + e.toString();
            DebugOutput.println(message, 1);
            LogFile.msg(message);
            throw new ServletException(message, e);
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Dispatchee dispatchee = getDispatchee();
        synchronized (dispatchee) {
            dispatchee.doGet(new RootRequest(request), response, new StringBuffer(getServletName()));
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Dispatchee dispatchee = getDispatchee();
        synchronized (dispatchee) {
            dispatchee.doPost(new RootRequest(request), response, new StringBuffer(getServletName()));
        }
    }

    /** Resolves relative dispatcher paths from the web root. */
    private static class RootRequest extends HttpServletRequestWrapper {
        RootRequest(HttpServletRequest request) {
            super(request);
        }

        public RequestDispatcher getRequestDispatcher(String path) {
            return super.getRequestDispatcher(path.startsWith("/") ? path : "/" + path);
        }
    }
}
