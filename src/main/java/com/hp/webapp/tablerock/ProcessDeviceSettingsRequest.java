/*
 * Saves or restores a device's settings, then forwards to the device's Advanced page. doRequest
 * reads the parameters, resolves the device from deviceSettingsDevice, and runs the device
 * exchange in createAndProcessRequest. On success setForwardPath builds a synthesizer controller
 * link to Advanced.jsp; on failure the error page gets a save- or restore-specific message key.
 * initializeParameters must run first because every later step reads the fields it fills, and the
 * inherited m_forwardPath is the only result this handler produces.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessDeviceSettingsRequest extends ComboDispatchee implements IToolBoxConstants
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
    /**
     * Device-side path; must start with "/" for save or restore to run.
     */
    private String m_devRequest;
    private String m_jspReturnPath;
    private String m_baseServerURI = null;
    private String m_devName = null;
    
    //Advanced parameters
    private Device m_currentDevice = null;
    private String m_deviceParam = null;
    private String m_catParam = null;
    private String m_posParam = null;
    private String m_menuParam = null;
    /**
     * Any value other than save or restore, null included, makes createAndProcessRequest succeed
     * without contacting the device.
     */
    private String m_settingsOption = null;

public void doRequest(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException, com.hp.webapp.tablerock.devkit.EnumerationException
{
    try
    {
        initializeParameters(request, response);
    }
    catch(IOException e)
    {   
    	// m_request and m_devName are already set here, since both are assigned before the device
    	// lookup that can throw.
    	processError(e.getMessage());
 		// The additional info is the "device" parameter, not deviceSettingsDevice.
 		m_request.setAttribute("additionalInfo", request.getParameter("device"));
 		LogFile.msg("dorequest: " + e.toString());
        return;
    }
    
	if ( createAndProcessRequest() )
	{
		setForwardPath();
	}
	else
	{	
		// Reached only for save or restore, since other options return true, so m_settingsOption
		// is never null here.
		if(m_settingsOption.equals("save"))
			processError("res_save_settings_failed");
		else
			processError("res_restore_settings_failed");
	}
}

/**
 * parse all request parameters during initialization
 */
private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException
{
    m_request = request;    
	m_response = response;
	
    //Extract each parameter to be used
    m_devName = m_request.getParameter("deviceSettingsDevice");
	m_queryString = m_request.getQueryString();
	m_devRequest = m_request.getParameter("devRequest");
	m_category = m_request.getParameter("cat");
	m_position = m_request.getParameter("pos");
	m_displayTextMapParam = m_request.getParameter("textMap");
	m_settingsOption = m_request.getParameter("deviceSettings");
	
	if(m_devName != null)
	{
    	m_device = getDevice(m_devName);
	}
	
}
private void setForwardPath()
{
	// Cleared first, so when any check below fails the forward path stays empty.
	m_forwardPath.delete(0, m_forwardPath.capacity());
	
	try
	{
        if (m_device != null)
        {
			// The session's DeviceManager is asked again by the same name; a missing attribute
			// ends in an exception that the catch below logs.
			DeviceEnumerator deviceManager = (DeviceEnumerator)m_request.getSession().getAttribute("DeviceManager");
			m_currentDevice = deviceManager.getDevice(m_devName);
			
			if (m_currentDevice != null)
			{
				m_deviceParam = (String)m_currentDevice.getElement("address");
				m_catParam = m_request.getParameter("cat");	
				m_posParam = m_request.getParameter("pos");
				m_menuParam = m_request.getParameter("menu");
		
				String contextPath = m_request.getContextPath();
	
				// All four values must be present, otherwise nothing is appended.
				if((m_deviceParam != null) &&
				   (m_catParam != null) &&
				   (m_posParam != null) &&
				   (m_menuParam != null))
				{	  
			        // Example: context "/app", address "dev1", cat 1, pos 2, menu m give
			        // "/app/controller/synthesizer/dev1/servlet.controller?synthesizer=Advanced.jsp&advDevice=dev1&cat=1&pos=2&menu=m".
			        m_forwardPath.append(contextPath).append("/").append("controller").append("/")
			                    .append("synthesizer").append("/") .append(m_device.getElement("address")) .append("/")
			                    .append("servlet.controller") .append("?")
								.append("synthesizer") .append("=") .append("Advanced.jsp") .append("&")
								.append("advDevice") .append("=") .append(m_deviceParam) .append("&")
								.append("cat") .append("=") .append(m_catParam) .append("&")
								.append("pos") .append("=") .append(m_posParam) .append("&")
								.append("menu") .append("=") .append(m_menuParam);
		
			        m_returnType = 2;
			        
			        m_request.setAttribute("device", m_device.getElement("address"));
				}
			}
		}
	}
	catch(EnumerationException ee)
	{
		DebugOutput.println("ProcessDeviceSettingsRequest:setForward - " + ee.getMessage(), 5);
		LogFile.msg("ProcessDeviceSettingsRequest:setForward - " + ee.getMessage());
	}
	catch(Exception e)
	{
		DebugOutput.println("ProcessDeviceSettingsRequest:setForward - " + e.getMessage(), 5);
		LogFile.msg("ProcessDeviceSettingsRequest:setForward - " + e.getMessage());
	}
	
}

/**
 * save: fetches the device's settings XML (devRequest, a device path) and keeps it on the PC
 * through PersistenceManager ("deviceSettings" of the device); restore: posts the kept XML back
 * to the same path. Returns false when the device or the kept settings fail.
 */
private boolean createAndProcessRequest()
{
	// Options other than save and restore count as success and lead straight to setForwardPath.
	if(!"save".equals(m_settingsOption) && !"restore".equals(m_settingsOption))
		return true;
	// only a path on the device itself
	if(m_device == null || m_devRequest == null || !m_devRequest.startsWith("/"))
		return false;

	String address = (String)m_device.getElement("address");
	HttpRequest deviceRequest = new HttpRequest(m_device);
	if(m_settingsOption.equals("save"))
	{
		// For save, the bare path is sent; the reply content is decoded as UTF-8 and stored under
		// the device address.
		if(!deviceRequest.SendRequest(m_devRequest))
		{
			LogFile.msg("ProcessDeviceSettingsRequest: cannot get " + m_devRequest + " from " + address + ": " + deviceRequest.getLastError());
			return false;
		}
		try
		{
			PersistenceManager.SaveObject("deviceSettings", new String(deviceRequest.getResponseContent(), "UTF-8"), address);
		}
		catch(UnsupportedEncodingException e)
		{
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			return false;
		}
		return true;
	}

	// Restore reads the text saved for this address; null means nothing was saved for it.
	String settings = (String)PersistenceManager.GetObject("deviceSettings", address);
	if(settings == null)
	{
		DebugOutput.println("ProcessDeviceSettingsRequest: no settings saved for " + address, 3);
		return false;
	}
	// The whole HTTP/1.0 POST is passed as one string: request line, a text/xml UTF-8 content
	// type, a blank line, then the saved XML as body.
	if(!deviceRequest.SendRequest("POST " + m_devRequest + " HTTP/1.0\r\nContent-Type: text/xml; charset=UTF-8\r\n\r\n" + settings))
	{
		LogFile.msg("ProcessDeviceSettingsRequest: " + address + " refused the settings: " + deviceRequest.getLastError());
		return false;
	}
	return true;
}

/**
 * Error link with the message key and m_devName, which is null when the parameter was missing.
 */
private void processError(String errMsg)
{
    m_forwardPath.delete(0, m_forwardPath.capacity());
    m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
        .append("message") .append("=")
        .append(errMsg) .append("&")
        .append("device") .append("=")
        .append(m_devName);
}
}
