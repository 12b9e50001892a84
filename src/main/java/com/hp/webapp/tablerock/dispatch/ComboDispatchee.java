package com.hp.webapp.tablerock.dispatch;

import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.Manager;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IConstants;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ComboDispatchee extends Dispatchee implements IConstants, IDevKitConstants, IHWEPConstants {

    /** the HttpServletRequest object */
    protected HttpServletRequest m_request;

    /** what kind of return occurs from request */
    protected int m_returnType = 0;

    protected Device m_device;

    /**
     * Handles HTTP GET requests.
     * 
     * @param request
     *            the HttpServletRequest obj
     * @param response
     *            the HttpServletResponse for the obj
     * @param servlet
     *            StringBuffer containing servlet name
     **/
    public void doGet(HttpServletRequest request, HttpServletResponse response, StringBuffer servlet)
    throws IOException, ServletException {
        // Call the super class method to make sure things are OK first
        super.doGet(request, response, servlet);

        // Finish this off
        callRequestMethod(request, response, true);
    }

    /**
     * Handles HTTP POST requests.
     * 
     * @param request
     *            the HttpServletRequest obj
     * @param response
     *            the HttpServletResponse for the obj
     * @param servlet
     *            StringBuffer containing servlet name
     **/
    public void doPost(HttpServletRequest request, HttpServletResponse response, StringBuffer servlet)
    throws IOException, ServletException {
        // Call the super class method to make sure things are OK first
        super.doPost(request, response, servlet);

        // Finish this off
        callRequestMethod(request, response, false);
    }    

    /**
     * Handles the request through doRequest() and then redirects or forwards to the
     * resulting path.
     * 
     * @param request
     *            the HttpServletRequest obj
     * @param response
     *            the HttpServletResponse for the obj
     * @param isGet
     *            true if getting, otherwise posting
     **/
    private void callRequestMethod(HttpServletRequest request, HttpServletResponse response, boolean isGet)
    throws IOException, ServletException {
        String message = null;
        this.m_request = request;
        m_returnType = 0;
        setStringFactory(request, null);

        try {
            // handle the request
            doRequest(request, response);
        }
        catch (EnumerationException e) {
            StringFactory stringFactory = (StringFactory) m_request.getSession()
                    .getAttribute("GlobalStrings");
            String additionalInfo = stringFactory.getString("res_err_v2");
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append("/").append("ErrorPage.jsp").append("?").append("param").append("=").append("nouse");
            m_forwardPath.append("&").append("message").append("=").append("res_err_no_connection");
            m_request.setAttribute("additionalInfo", additionalInfo);
            m_returnType = 1;

            if (isGet)
                message = "doGet: " + e.toString();
            else
                message = "doPost: " + e.toString();

            DebugOutput.println(message, 5);
            LogFile.msg(message);
        }
        catch (IOException e) {
            String additionalInfo = null;
            StringFactory stringFactory = (StringFactory) m_request.getSession()
                    .getAttribute("GlobalStrings");

            additionalInfo = stringFactory.getString("res_err_v2");
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append("/").append("ErrorPage.jsp").append("?").append("param").append("=").append("nouse");
            m_forwardPath.append("&").append("message").append("=").append("res_err_device_not_available");
            m_request.setAttribute("additionalInfo", additionalInfo);
            m_returnType = 1;

            if (isGet)
                message = "doGet: " + e.toString();
            else
                message = "doPost: " + e.toString();

            DebugOutput.println(message, 5);
            LogFile.msg(message);
        }
        catch (Exception e) {
            StringFactory stringFactory = (StringFactory) m_request.getSession()
                    .getAttribute("GlobalStrings");
            String additionalInfo = stringFactory.getString("res_err_v2");
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append("/").append("ErrorPage.jsp").append("?").append("param").append("=").append("nouse");
            m_forwardPath.append("&").append("message").append("=").append("res_err_http_410_gone");
            m_request.setAttribute("additionalInfo", e.toString());
            m_returnType = 1;

            if (isGet)
                message = "doGet: " + e.toString();
            else
                message = "doPost: " + e.toString();

            DebugOutput.println(message, 5);
            LogFile.msg(message);
        }

        // check if a redirect or forward should be done
        if (m_returnType == 2)
            response.sendRedirect(m_forwardPath.toString());
        else if (0 != m_forwardPath.length()) {
            try {
                // Forward the request to another page
                request.getRequestDispatcher(m_forwardPath.toString()).forward(request, response);
            }
            catch (ServletException e) {
                if (isGet)
                    message = "doGet: ServletException: " + e.toString();
                else
                    message = "doPost: ServletException: " + e.toString();

                DebugOutput.println(message, 5);
                LogFile.msg(message);
            }
            catch (IOException e) {
                if (isGet)
                    message = "doGet: IOException: " + e.toString();
                else
                    message = "doPost: IOException: " + e.toString();

                DebugOutput.println(message, 5);
                LogFile.msg(message);
            }
        }
    }

    /**
     * handle the actual request.
     * 
     * @param request
     *            the HttpServletRequest obj
     * @param response
     *            the HttpServletResponse for the obj
     * @exception IOException
     *                thrown if there is a IO problem
     * @exception ServletExcepion
     *                thrown if there is a servlet problem
     * @exception EnumerationException
     *                thrown if there is a problem creating the object
     **/
    public abstract void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
    ServletException, EnumerationException;


    /**
     * Parses out the resource URI and sets the forward path to it if it exists locally,
     * otherwise to the error page.
     * 
     * @param appendQueryString
     *            Whether or not to append the query string to the resource URI
     * @exception IOException
     *                thrown if there is an IO problem
     **/
    protected void handleResourceURI(boolean appendQueryString) throws IOException, EnumerationException {
        // Get the resouce path, forward to a default if needed
        String resourceURI;

        try {
            resourceURI = getResourceURI(appendQueryString);
        }
        catch (IOException e) {
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append("/").append("ErrorPage.jsp").append("?").append("param").append("=").append("nouse");
            m_forwardPath.append("&").append("message").append("=").append(e.getMessage());
            m_request.setAttribute("additionalInfo", m_request.getParameter("device"));
            return;
        }

        // look at the Resource folder for resource path, forward to error if
        // not there
        String fullPath = (String) (m_device.getElement("baseProductURI"));

        fullPath = new StringBuffer().append(fullPath).append(resourceURI).toString();

        if (!doesResourceExistLocally(new StringBuffer(fullPath), m_request.getSession().getServletContext())) {
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append("/").append("ErrorPage.jsp").append("?").append("param").append("=").append("nouse");
            m_forwardPath.append("&").append("message").append("=").append("res_err_file_not_found");
            m_forwardPath.append("&").append("device").append("=").append(m_request.getParameter("device"));
            m_request.setAttribute("additionalInfo", m_request.getParameter("device"));
        }

    }

    /**
     * helper method to get the resource URI only. The first five URL tokens are
     * skipped, the sixth names the device, and every following token is appended
     * with a leading slash.
     * 
     * @param appendQueryString
     *            whether to append the query string
     * @return String containing resource path
     **/
    private String getResourceURI(boolean appendQueryString) throws IOException, EnumerationException {
        String devName;
        StringBuffer fullPath = new StringBuffer();
        boolean isFirst = true;

        // break the uri into tokens
        String requestURI = m_request.getRequestURL().toString();

        StringTokenizer uriTokens = new StringTokenizer(requestURI, "/");

        // get rid of http
        uriTokens.nextToken();

        // get rid of host
        uriTokens.nextToken();

        // get rid of context path
        uriTokens.nextToken();

        // get rid of the command
        uriTokens.nextToken();

        // get rid of device
        uriTokens.nextToken();

        // get the device Name next
        devName = uriTokens.nextToken();

        // get the device, if null
        if (m_device == null) {
            m_device = getDevice(devName);
        }

        // build our path by concatenating each token after the device.
        while (uriTokens.hasMoreTokens()) {
            String token = uriTokens.nextToken();
            if (isParentReference(token)) {
                throw new IOException("res_err_file_not_found");
            }
            fullPath.append("/").append(token);
        }

        // check if we need to append any query string
        if (appendQueryString && super.m_queryString != null) {
            fullPath.append("?").append(super.m_queryString);
        }

        return fullPath.toString();
    }

    /**
     * helper method that tells whether a URL token, raw or decoded, refers to a
     * parent folder.
     * 
     * @param token
     *            the URL token
     * @return true if the token leads to a parent folder
     **/
    private static boolean isParentReference(String token) {
        String name = token;
        try {
            name = java.net.URLDecoder.decode(token, "UTF-8");
        }
        catch (Exception e) {
            name = token;
        }
        name = name.replace('\\', '/');
        return name.equals("..") || name.startsWith("../") || name.endsWith("/..") || name.indexOf("/../") >= 0;
    }


    /**
     * helper method that parses out the resource URI, optionally skipping the
     * device and command tokens.
     * 
     * @param doDevice
     *            whether to skip the device token
     * @param doCommand
     *            whether to skip the command token
     * @param appendQueryString
     *            whether to append the query string
     * @return String containing resource path
     **/
    protected String getResourceURI(boolean doDevice, boolean doCommand, boolean appendQueryString) {
        String fullPath;
        boolean isFirst = true;

        // break the uri into tokens
        String requestURI = m_request.getRequestURL().toString();
        StringTokenizer uriTokens = new StringTokenizer(requestURI, "/");

        // get rid of http
        uriTokens.nextToken();

        // get rid of host
        uriTokens.nextToken();

        // get rid of context path
        uriTokens.nextToken();

        if (doDevice)
            uriTokens.nextToken();

        if (doCommand)
            uriTokens.nextToken();

        fullPath = new String("");

        // append tokens to create resourceURI
        while (uriTokens.hasMoreTokens()) {

            // check if this is the first one to add
            if (!isFirst)
                fullPath = fullPath + "/" + uriTokens.nextToken();
            else {
                fullPath = uriTokens.nextToken();
                isFirst = false;
            }

        }

        // check if we need to append any query string
        if (appendQueryString && super.m_queryString != null)
            fullPath += "?" + super.m_queryString;

        return fullPath;
    }

    /**
     * helper method that parses out the resource URI, optionally skipping the
     * device, language and command tokens. Then it keeps the full resource path
     * 
     * @param doDevice
     *            whether to skip the device token
     * @param doLang
     *            whether to skip the language token
     * @param doCommand
     *            whether to skip the command token
     * @param appendQueryString
     *            whether to append the query string
     * @return String containing resource path
     **/
    protected String getResourceURI(boolean doDevice, boolean doLang, boolean doCommand,
            boolean appendQueryString) {
        String fullPath;
        boolean isFirst = true;

        // break the uri into tokens
        String requestURI = m_request.getRequestURL().toString();
        StringTokenizer uriTokens = new StringTokenizer(requestURI, "/");

        // get rid of http
        uriTokens.nextToken();

        // get rid of host
        uriTokens.nextToken();

        // get rid of context path
        uriTokens.nextToken();

        if (doDevice)
            uriTokens.nextToken();

        if (doLang)
            uriTokens.nextToken();

        if (doCommand)
            uriTokens.nextToken();

        fullPath = new String("");

        // append tokens to create resourceURI
        while (uriTokens.hasMoreTokens()) {

            // check if this is the first one to add
            if (!isFirst)
                fullPath = fullPath + "/" + uriTokens.nextToken();
            else {
                fullPath = uriTokens.nextToken();
                isFirst = false;
            }

        }

        // check if we need to append any query string
        if (appendQueryString && super.m_queryString != null)
            fullPath += "?" + super.m_queryString;

        return fullPath;
    }


    /**
     * checks if a resource exists locally and, if it does, sets the forward path to it.
     * 
     * @param uri
     *            StringBuffer containing the URI of the resource
     * @return boolean returning true given a valid file and false on a non-valid file
     **/
    protected synchronized boolean doesResourceExistLocally(StringBuffer uri, ServletContext context) {
        File foundFile = null;
        int beginTrim = 0;

        // check for a file

        foundFile = verifyFile(context, uri);

        if (foundFile != null) {
            // set the return string if we found a file
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append(uri.toString());
            return true;
        }
        else {
            DebugOutput.println("URI: " + uri + ", does not exist locally.", 3);
            return false;
        }
    }

    /**
     * helper method that looks through all the common places and returns a file if it's found
     * otherwise it returns null
     * 
     * @param context
     *            ServletContext object.
     * @param namePath
     *            StringBuffer with name path to verify
     * @return File object or null if not found
     **/
    private File verifyFile(ServletContext context, StringBuffer namePath)
    {

        File userFile = null;
        File realFile = null;
        File documentFile = null;
        int fileNameIndex = 0;

        fileNameIndex = (namePath.toString()).lastIndexOf("/");


        // check the user resource folder for the file name
        if (fileNameIndex > 0) {
            String fileName = (namePath.toString()).substring(fileNameIndex + 1);
            userFile = new File("products/resources", fileName);
            if (userFile.exists()) {
                namePath.delete(0, (namePath.toString()).length());
                namePath.append("products/resources" + "/" + fileName);
                return userFile;
            }
        }


            // check if the path is real
            if (!((new File(namePath.toString())).isAbsolute() && !(namePath.toString()).startsWith("/"))
            ) {

                DebugOutput.println("volume path = " + context.getRealPath(namePath.toString()), 5);
                realFile = new File(context.getRealPath(namePath.toString()));
                if (realFile.exists()) return realFile;

            // check Document Path, if there & return full URL.
            documentFile = new File((String) context.getAttribute("DocumentPath"), namePath.toString());
            if (documentFile.exists())
                return documentFile;


        }
        DebugOutput.println("URI: " + namePath + ", does not exist locally.", 3);
        return null;
    }

    /**
     * Sets up the global StingFactory object depending on the locale.
     * 
     * @param request
     *            HttpServletRequest object
     **/

    protected void setStringFactory(HttpServletRequest request, String site)
    {
        StringFactory stringFactory = null;

        // Try to get the global device string factory from the session
        stringFactory = (StringFactory) request.getSession().getAttribute("GlobalStrings");

        verifyStringFactory(request, stringFactory, "GlobalStrings");
    }

    /**
     * verifyStringFactory Creates and sets up the StingFactory object depending on the locale.
     * If the string factory is new if creates it. If the stringFactory is different bye country
     * or language it destory the old StringFactory and create a new one with the correct languange.
     * Also if a Device is set it sets the Device of the StringFactory.
     * 
     * @param request
     *            HttpServletRequest object
     **/
    private void verifyStringFactory(HttpServletRequest request, StringFactory stringFactory, String stringFactoryName)
    {
        String devName = request.getParameter("device");
        if (devName == null) devName = request.getParameter("advDevice");
        Device device = null;
        try {
            device = getDevice(devName);
        }
        catch (Exception ex) {
            // no device available
            device = null;

        }

        try {
            // Create the StringFactory if it is not there
            if (stringFactory == null) {
                stringFactory = new StringFactory(stringFactoryName, request.getLocale());
                request.getSession().setAttribute(stringFactoryName, stringFactory);
            }
            // Check if the locale changed and recreate the object if it did
            else if (!request.getLocale().getCountry().equals(stringFactory.getCountry())
                    || !request.getLocale().getLanguage().equals(stringFactory.getLanguage())) {
                stringFactory = new StringFactory(stringFactoryName, request.getLocale());

                // Remove the old object and replace with the current one
                request.getSession().removeAttribute(stringFactoryName);
                request.getSession().setAttribute(stringFactoryName, stringFactory);
            }

            //Load in the Device
            if ((device != null) && (stringFactory != null)) {
                stringFactory.setStringFactoryDevice(device);
            }
        }
        catch (Exception e) {
            DebugOutput.println("ComboDispatchee: verifyStringFactory: " + e.toString(), 3);
            LogFile.msg("ComboDispatchee: verifyStringFactory: " + e.toString());
        }
    }

    /**
     * returns the device with the given device name.
     * 
     * @param devName
     *            device Name to get devcie with.
     **/
    protected Device getDevice(String devName) throws IOException, EnumerationException {
        DeviceEnumerator theClient = null;
        Manager manager;


        // default the base server URI to the context path
        Object hsObj = m_request.getSession().getAttribute("baseServerURI");
        if (hsObj == null)
            m_request.getSession().setAttribute("baseServerURI",m_request.getContextPath());
        Object oManager = m_request.getSession().getServletContext().getAttribute("theManager");
        manager = (Manager) oManager;
        if (null == manager) {
            throw new EnumerationException("No manager is registered");
        }

        if (((String) Preferences.getValue("HOOKED_TO_STATUSCLIENT")).equalsIgnoreCase("false")) {
            theClient = manager.getDeviceManager("127.0.0.1");
        }
        else {
            // get the status client
            String client_address = m_request.getRemoteAddr();

            // If server == device, the client is looked up by the localhost
            // address instead of the device address
            if (client_address.equals("127.0.0.1") || client_address.equals(InetAddress.getLocalHost().getHostAddress())
                    || client_address.equals(InetAddress.getLocalHost().getHostName()))
                client_address = "127.0.0.1";

            theClient = manager.getDeviceManager(client_address);
        }

        // Find the client in the session
        Object objDeviceManager = m_request.getSession().getAttribute("DeviceManager");


        if (null == objDeviceManager) {
            m_request.getSession().setAttribute("DeviceManager", theClient);
        }

        // Get the Device
        Device lDevice = theClient.getDevice(devName);

        // Check for a valid device
        if (null == lDevice) {
            throw new IOException("res_err_device_not_available");
        }

        return lDevice;
    }


}
