/*
 * Sends a status-page request to a device and then forwards to the page that shows it. Every
 * request parameter not already present as name=value in the query string is collected with
 * devRequest as synthPageName and sent in one setMultipleElements call on the device's language
 * attribute. On failure the error page shows the attribute's last error. On success the layout
 * entry chosen by cat and pos supplies the servlet and JSP, and the forward path is built through
 * the controller with the original query string and device address. m_device must be resolved from
 * deviceStatusDevice, since the later steps dereference it.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessDeviceStatusRequest extends ComboDispatchee implements IToolBoxConstants
{
    private HttpServletRequest m_request;
    private HttpServletResponse m_response;
    private String m_remoteHost;
    private String m_requestHeaders;
    private String m_queryString;
    private String m_requestURI;
    private ServletContext m_servletContext;
    private HttpSession m_sessionContext;
    private Device m_device;
    private String m_position;
    private String m_category;
    private String m_displayTextMapParam;
    private String m_devRequest;

public void doRequest(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException, com.hp.webapp.tablerock.devkit.EnumerationException
{
    // Exceptions from the device lookup propagate to the caller.
    initializeParameters(request, response);
    
    if (createAndProcessRequest())
    	setForwardPath();
}

/**
 * parse all request parameters during initialization
 */
private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException
{
    m_request = request;    
	m_response = response;
	
    //Extract each parameter to be used
    String devName = m_request.getParameter("deviceStatusDevice");
	m_queryString = m_request.getQueryString();
	m_devRequest = m_request.getParameter("devRequest");
	m_category = m_request.getParameter("cat");
	m_position = m_request.getParameter("pos");
	m_displayTextMapParam = m_request.getParameter("textMap");
	
	if(devName != null)
	{
    	m_device = getDevice(devName);
	}
}



private void setForwardPath()
{
	// The inherited getResourceURI result is checked under the device's baseProductURI, joined
	// with "/".
	String resourceURI = getResourceURI(true, true, true, false);
	StringBuffer resourceFile = new StringBuffer((String)m_device.getElement("baseProductURI"));
	resourceFile.append("/") .append(resourceURI);
	
	if(!doesResourceExistLocally(resourceFile, m_request.getSession().getServletContext()))
	{
		// A missing file gives the file-not-found key, with the checked path as additionalInfo.
		m_forwardPath.delete(0, m_forwardPath.capacity());
		m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
			.append("message") .append("=")
			.append("res_err_file_not_found");
			
		m_request.setAttribute("additionalInfo", resourceFile);
	}
	else
	{
		m_forwardPath.delete(0, m_forwardPath.capacity());
		//Get the layout information for the page
		LayoutAttribute layoutAttribute = (LayoutAttribute)m_device.getElement("LayoutAttribute");		
		// cat and pos pick the category, then the position entry, inside the device's layout.
		CategoryAttribute catAttrib = (CategoryAttribute)layoutAttribute.getElement(m_category); 
		PositionAttribute posAttrib = (PositionAttribute)catAttrib.getElement(m_position);
	
		String servlet = (String)posAttrib.getElement("servlet");     // servlet that handles the page
		String contentJSP = (String)posAttrib.getElement("JSP");
		// Any textMap value replaces the configured JSP with the text map page.
		if(m_displayTextMapParam != null)
			contentJSP = "DeviceTextMap.jsp";
                    
		String contextPath = m_request.getContextPath();
			
		// Example: context "/app", servlet S, address "dev1", JSP "Page.jsp", query "cat=1&pos=2"
		// give "/app/controller/S/dev1/Page.jsp?cat=1&pos=2&device=dev1".
		m_forwardPath.append(contextPath).append("/").append("controller").append("/")
					.append(servlet).append("/") .append(m_device.getElement("address")) .append("/")
					.append(contentJSP) .append("?")
					.append(m_queryString).append("&")
					.append("device") .append("=") .append(m_device.getElement("address"));

		m_returnType = 2;
		m_request.setAttribute("device", m_device.getElement("address"));
	}
}

private boolean createAndProcessRequest()
{
	HashMap elements = new HashMap();
	// Put first, so a request parameter named synthPageName that is not in the query string
	// overwrites it.
	elements.put("synthPageName", m_devRequest);  //put devRequest in synthPageName field
	boolean returnVal = false;

	// Get each parameter and put it in the map.  
	String name, value;
	Enumeration enumeration = m_request.getParameterNames();
	while (enumeration.hasMoreElements())
	{
		name = (String)enumeration.nextElement();
		value = m_request.getParameter(name);
		
		//Make sure the query string does not contain the parameter.
		//if it does, then ignore it.
		if(m_queryString == null || m_queryString.indexOf(name + "=" + value) == -1)
        	elements.put(name, value);
	}
	
	Attribute deviceLangAttribute = (Attribute)m_device.getElement("DeviceLanguageAttribute");
	// All collected values go to the device in one call; false leads to the error page.
	returnVal = deviceLangAttribute.setMultipleElements(elements);
	if(returnVal == false)
		processError(deviceLangAttribute);

	return returnVal;
}

private void processError(Attribute deviceAttribute)
{
	m_forwardPath.delete(0, m_forwardPath.capacity());
	
	// Null last error falls back to the res_err_unknown key; otherwise the error text itself is
	// the message.
	String errorMsg = deviceAttribute.getLastError();
	if(errorMsg == null)
		m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
			.append("message") .append("=")
			.append("res_err_unknown") .append("&")
			.append("device") .append("=")
			.append(m_device.getElement("address"));
	else
		m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
			.append("message") .append("=")
			.append(errorMsg) .append("&")
			.append("device") .append("=")
			.append(m_device.getElement("address"));
}

}
