/*
 * Serves information pages. With no device named it falls back to the inherited handleResourceURI.
 * With a device it checks that the requested page and the JSP named by infoPageJSPFile exist
 * locally, optionally fetches an XML file from the device, and forwards to infoPage.jsp with the
 * device response as a request attribute. An SNMPv3 authentication requirement is checked first
 * and, when set, redirects and ends the request. The response starts with a one-hour public cache
 * header that is replaced by no-cache once the device is queried or authentication is required.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessInfoPagesRequest extends ComboDispatchee
{
    private HttpServletRequest m_request = null;
    private HttpServletResponse m_response = null;
    private String m_queryString = null;
    private ServletContext m_servletContext = null;
    private HttpSession m_sessionContext = null;
    private String m_remoteHost = null;
    private Device m_device = null;
    private String m_infoPageJSPFile;
    private String m_infoPageXMLFile;
    private String m_baseProductURI;

public ProcessInfoPagesRequest()
{
    super();
    // m_requestURI is not declared here, so this resets a superclass field.
    m_requestURI = null;
}

public void doRequest(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException, com.hp.webapp.tablerock.devkit.EnumerationException
{
    initializeParameters(request, response);
    
    // true means an authentication redirect is already in m_forwardPath, so nothing else runs.
    if (configDeviceCommunication(request, response, m_device))
    		return;
    
    if(m_device != null)
    {
        // The device is queried only when both local checks pass and infoPageXMLFile is given; the
        // literal text "null" counts as absent.
        if(setForwardPath() && m_infoPageXMLFile != null && !m_infoPageXMLFile.equals("null"))
            getFromDevice(m_infoPageXMLFile);
    }
    else
        handleResourceURI(true);
}

/**
 * parse all request parameters during initialization
 */
private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException
{
    m_request = request;    
	m_response = response;
    
    m_requestURI = m_request.getRequestURI();
    m_remoteHost = m_request.getRemoteHost();

    m_sessionContext = m_request.getSession();
    m_servletContext = m_request.getSession().getServletContext();
    
    String deviceName = m_request.getParameter("device");
    if(deviceName != null)
    {
        m_device = getDevice(deviceName);
    }
    m_queryString = m_request.getQueryString();
    m_infoPageJSPFile = m_request.getParameter("infoPageJSPFile");
    m_infoPageXMLFile = m_request.getParameter("infoPageXMLFile");
    // getFromDevice and the authentication redirect replace this with no-cache.
    m_response.setHeader("Cache-Control", "public, max-age=3600");
}


private boolean setForwardPath()
{
	// Set before the checks, so the error pages also receive the device address.
	m_request.setAttribute("device", m_device.getElement("address"));
    String resourceURI = getResourceURI(true, true, true, false);
    // The page path is checked from the web application root, not the device base.
    StringBuffer resourceFile = new StringBuffer("/");
    resourceFile.append(resourceURI);

    if(!doesResourceExistLocally(resourceFile, m_request.getSession().getServletContext()))
    {
        m_forwardPath.delete(0, m_forwardPath.capacity());
        m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
            .append("message") .append("=")
            .append("res_err_file_not_found");
        m_request.setAttribute("additionalInfo", resourceFile);
        return false;
    }
    m_baseProductURI = (String)m_device.getElement("baseProductURI");
    
    StringBuffer jspFile = new StringBuffer(m_baseProductURI + 
            "/" + m_infoPageJSPFile);

    
    // A JSP name with a ".." segment is refused before any file lookup and reported as file not
    // found.
    if(!staysInsideBase(m_infoPageJSPFile) ||
       !doesResourceExistLocally(jspFile, m_request.getSession().getServletContext()))
    {
        m_forwardPath.delete(0, m_forwardPath.capacity());
        m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
            .append("message") .append("=")
            .append("res_err_file_not_found");
        m_request.setAttribute("additionalInfo", jspFile);
        return false;
    }
    
    m_forwardPath.delete(0, m_forwardPath.capacity());
    m_forwardPath.append(resourceURI) .append("?")
        .append(m_queryString);

    return true;
}

/**
 * Backslashes count as separators, and any segment that is ".." after trimming fails, e.g. "a/ ..
 * /b" or "a\..\b"; null passes, and "." or empty segments are allowed.
 */
private static boolean staysInsideBase(String relativePath)
{
    if(relativePath == null)
        return true;
    String[] segments = relativePath.replace('\\', '/').split("/");
    for(int i = 0; i < segments.length; i++)
    {
        if(segments[i].trim().equals(".."))
            return false;
    }
    return true;
}

private void getFromDevice(String xmlFile)
{	
    Attribute deviceLangAttribute = (Attribute)m_device.getElement("DeviceLanguageAttribute");
	
    // update with "Complete" fetches the given XML file from the device; false leads to the error
    // page.
    if(deviceLangAttribute.update("Complete", xmlFile))
    {
        // The duplicate() result is stored under "deviceResponse", the same name passed below as
        // devResponse so the JSP can find it.
        m_request.setAttribute("deviceResponse", deviceLangAttribute.duplicate());
        m_forwardPath.delete(0, m_forwardPath.capacity());
        m_forwardPath.append("infoPage.jsp") .append("?")
            .append("device") .append("=")
            .append(m_device.getElement("address")) .append("&")
            .append("infoPageJSPFile") .append("=")
            .append(m_infoPageJSPFile) .append("&")
            .append("devResponse") .append("=")
            .append("deviceResponse");
    }
    else
        processError(deviceLangAttribute);
	
    // No-cache headers are set on both success and failure, replacing the one-hour header set in
    // initializeParameters.
    m_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
    m_response.setHeader("Cache-Control", "no-cache");
    m_response.setHeader("Pragma", "no-cache");

}

private void processError(Attribute deviceAttribute)
{
    m_forwardPath.delete(0, m_forwardPath.capacity());
    String errorMsg = deviceAttribute.getLastError();
	// Both branches take additionalInfo from the session's GlobalStrings for res_err_v2; they
	// differ only in the message key.
	StringFactory stringFactory = (StringFactory)m_request.getSession().getAttribute("GlobalStrings");
    String additionalInfo = stringFactory.getString("res_err_v2");
    if(errorMsg == null)
    {
        m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
            .append("message") .append("=")
            .append("res_err_unknown") .append("&")
            .append("device") .append("=")
            .append(m_device.getElement("address"));
	
		m_request.setAttribute("additionalInfo", additionalInfo);
	}
    else
    {
        m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
            .append("message") .append("=")
            .append(errorMsg) .append("&")
            .append("device") .append("=")
            .append(m_device.getElement("address"));
		
		m_request.setAttribute("additionalInfo", additionalInfo);
	}
}

/**
 * Returns true after pointing m_forwardPath at the authentication link when the device needs
 * SNMPv3, otherwise false with nothing changed.
 */
private boolean configDeviceCommunication(HttpServletRequest request, HttpServletResponse response, Device device) throws ServletException, IOException
	{		
	boolean requestRedirected = false;
	DeviceAttributeContextManager deviceAttributeContextManager = new DeviceAttributeContextManager(request, device);
	String contextPath = request.getContextPath();
	String redirectString;
	
	//check to make sure device communication is authenticated before
	//continuing
	if(deviceAttributeContextManager.isSNMPv3Required())
	{
		//Set the path for the servlet/JSP to return to after authentication
		deviceAttributeContextManager.setPrevRequestInfo();
		
		// The authentication link is prefixed with the context path.
		redirectString = contextPath + deviceAttributeContextManager.getSNMPv3AuthenticationLink();
		m_forwardPath.delete(0, m_forwardPath.capacity());
		m_forwardPath.append(redirectString);
		m_returnType = 2;
		response.setHeader("Cache-Control", "no-cache");
		requestRedirected = true;
	}
	
	return requestRedirected;
}
}
