package com.hp.webapp.tablerock.dispatch;

import com.hp.ipg.toolbox.healer.threein03.TB2Checker;
import com.hp.webapp.tablerock.DeviceScrubber;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.Initializer;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <P>
 * Main Servlet for handling HTTP requests. It forwards each request to the dispatcher
 * named by the third segment of the request URI.
 * 
 */

public class DispatchServlet extends HttpServlet implements IDevKitConstants {

    /**
     * init
     */
    public void init() throws ServletException {
        ServletConfig config = null;
        ServletContext context = null;
        TB2Checker.checkAndHealTB2();
        config = getServletConfig();
        context = getServletContext();
        new Initializer(config, context, null);
        DeviceScrubber scrubber = new DeviceScrubber(((Map) context.getAttribute("devContainer")));
        scrubber.start();
    }

    /**
     * Handles HTTP GET requests by forwarding request to the proper dispatcher based on the
     * URL.
     * 
     * @param request
     *            HTTP request object.
     * @param response
     *            HTTP response object.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // decode parameters as UTF-8
        request.setCharacterEncoding("UTF-8");

        // get the request uri
        String requestURI = request.getRequestURI();

        // skip the first two path segments and take the third as the action
        StringTokenizer st = new StringTokenizer(requestURI, "/");
        st.nextToken();

        st.nextToken();
        if (!st.hasMoreTokens()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        String actionString = st.nextToken();
        try {
            // get a request dispatcher by action string
            RequestDispatcher dispatcher = getServletContext().getNamedDispatcher(actionString);

            // dispatch the request
            dispatcher.forward(request, response);
        }
        catch (ServletException e) {
            String message = "DispatchServlet doGet: ServletException: " + e.toString();
            DebugOutput.println(message, 1);
            LogFile.msg(message);
            throw e;
        }
        catch (IOException e) {
            String message = "DispatchServlet doGet: IOException: " + e.toString();
            DebugOutput.println(message, 1);
            LogFile.msg(message);
            throw e;
        }
    }


    /**
     * Handles HTTP POST requests by forwarding request to the proper dispatcher based on the
     * URL.
     * 
     * @param request
     *            HTTP request object.
     * @param response
     *            HTTP response object.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // decode parameters as UTF-8
        request.setCharacterEncoding("UTF-8");

        String message = null;

        // get the requested uri
        String requestURI = request.getRequestURI();

        // skip the first two path segments and take the third as the action
        StringTokenizer st = new StringTokenizer(requestURI, "/");
        st.nextToken();

        st.nextToken();
        if (!st.hasMoreTokens()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        String actionString = st.nextToken();

        try {
            // get a request dispatcher by action string
            RequestDispatcher dispatcher = getServletContext().getNamedDispatcher(actionString);
            // dispatch the request
            dispatcher.forward(request, response);
        }
        catch (ServletException e) {
            message = "DispatchServlet doPost: ServletException: " + e.toString();
            DebugOutput.println(message, 1);
            LogFile.msg(message);
            throw e;
        }
        catch (IOException e) {
            message = "DispatchServlet doPost: IOException: " + e.toString();
            DebugOutput.println(message, 1);
            LogFile.msg(message);
            throw e;
        }
    }
}
