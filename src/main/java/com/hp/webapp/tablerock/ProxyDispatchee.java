package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PropAttribute;
import com.hp.webapp.tablerock.devkit.proxy.HttpResponse;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProxyDispatchee extends ComboDispatchee
{
	private HttpServletRequest	m_request = null;
	private HttpServletResponse	m_response = null;
	private String				m_remoteHost = null;
	private String				m_requestHeaders;
	private String				m_queryString = null;
	private String				m_requestURI = null;
	private String				m_propFilename;
	private ServletContext		m_servletContext = null;
	private HttpSession			m_sessionContext = null;
	private Device				m_device = null;
	private String				m_position = null;
	private String				m_category = null;

	public ProxyDispatchee(ServletContext sContext)
	{
		m_servletContext = sContext;
	}

	/*
	 * The method that handles the HTTP POST and GET requests from the browser.
	 */
	public void doRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException, EnumerationException
	{
		try
		{
			initializeParameters(request, response);
		}
		catch(IOException ioe)
		{
		}
		if (m_device == null)
		{
			handleResourceURI(true);
		}
		else
		{
			processDeviceParameter();
		}
	}

	/**
	 * Initializes local variables.
	 */
	private void initializeParameters(HttpServletRequest request, HttpServletResponse response)
	throws IOException, EnumerationException
	{
		m_request = request;
		m_response = response;
		m_requestURI = request.getRequestURI();
		m_remoteHost = request.getRemoteHost();
		m_queryString = request.getQueryString();
		m_sessionContext = request.getSession();
		m_servletContext = request.getSession().getServletContext();
		String deviceName = request.getParameter("device");
		m_category = request.getParameter("cat");
		m_position = request.getParameter("pos");
		// Set m_device from the "device" request parameter, if present.
		if (deviceName != null)
		{
			m_device = getDevice(deviceName);
		}
		if(m_device != null)
		{
			m_propFilename = (String)m_device.getElement("localizationBaseName");
			setStringFactory(m_request,m_propFilename);
		}
	}

	/**
	 * The request named a device parameter, so forward to the local resource,
	 * or to the error page if it does not exist.
	 */
	private void processDeviceParameter()
	throws ServletException, IOException
	{
		// Check if the resource exists in the web server.
		m_forwardPath.delete(0, m_forwardPath.capacity());
		String resourceURI = getResourceURI(true, true, true, false);
		StringBuffer resourceURIBuffer = (new StringBuffer("/").append(resourceURI));
		if(!doesResourceExistLocally(resourceURIBuffer, m_request.getSession().getServletContext()))
		{
			m_forwardPath.delete(0, m_forwardPath.capacity());
			// Set the error page
			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
				.append("&").append("message").append("=").append("res_err_file_not_found");
			m_request.setAttribute("additionalInfo", resourceURIBuffer);
		}
		else
		{
			m_forwardPath.delete(0, m_forwardPath.capacity());
			m_forwardPath.append(resourceURI)
				.append("?").append(m_queryString);
		}
		m_request.setAttribute("device", m_device.getElement("address"));
	}

	/**
	 * Process the URL for retrieving resources from the device.
	 *
	 * @throws IOException
	 * @throws EnumerationException
	 */
	protected void handleResourceURI(boolean appendQueryString)
	throws IOException, EnumerationException
	{
		String resourceURI;
		try
		{
			resourceURI = getResourceURI(appendQueryString);
		}
		catch (IOException ioe)
		{
			m_forwardPath.delete(0, m_forwardPath.capacity());
			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
				.append("&").append("message").append("=")
				.append(ioe.getMessage());
			m_request.setAttribute("additionalInfo", m_request.getParameter("device"));
			return;
		}
		
		String basePath = (String)m_device.getElement("baseProductURI");
		StringBuffer resourceURIBuffer = (new StringBuffer().append(basePath).append(resourceURI));
		if(!doesResourceExistLocally(resourceURIBuffer, m_servletContext))
		{
			processDevice(resourceURI);
		}
		
	}

	/**
	 * This method processes the request to the device. It directs the request to
	 * the device, parses the response, and generates the page to the browser
	 *
	 * @param  resourceURI	the resource to be retrieved from the device.
	 */
	private void processDevice(String resourceURI)
	{
		// append the default prefix to this resource URI.
		if (!(resourceURI.startsWith("/hp/device"))){
			resourceURI = new StringBuffer().append("/hp/device").append(resourceURI).toString();
		}
		HttpRequest httpRequest = new HttpRequest(m_request);
		httpRequest.setAddress((String)m_device.getElement("address"));
		m_requestHeaders = httpRequest.createRequest(resourceURI);
		Attribute deviceLanguageAttrib =
			(Attribute)m_device.getElement("DeviceLanguageAttribute");
		if (deviceLanguageAttrib != null)
		{
			boolean success = deviceLanguageAttrib.update("Complete", m_requestHeaders);
			if(success)
			{
				m_forwardPath.delete(0, m_forwardPath.capacity());
				ProxyAttribute proxyAttribute = (ProxyAttribute)deviceLanguageAttrib;
				setResponseHeaders(proxyAttribute.getProxyHttpResponse());
				byte[] byteArray = proxyAttribute.getDeviceContent();
				try
				{
					String contentString = new String(byteArray);
					String contentType = determineMimeType(resourceURI);
					m_response.setContentType(contentType);
					if (contentType.indexOf("text") != -1)
					{
						m_response.getWriter().write(contentString);
					}
					else
					{
						m_response.getOutputStream().write(byteArray,0,byteArray.length);
					}
				}
				catch (IOException e)
				{
					LogFile.msg(new StringBuffer().append("ProcessDefaultRequest: ").append(e.toString()).toString());
				}
			}
			else
			{
				processError(deviceLanguageAttrib);
			}
		}
		else
		{
			// The device has no language attribute.
			m_forwardPath.delete(0, m_forwardPath.capacity());
			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
				.append("&").append("message").append("=")
				.append("res_err_no_device_language_attrib")
				.append("&").append("device").append("=")
				.append(m_device.getElement("address"));
		}
	}

	/**
	 * Copies the headers of the device response to the client response.
	 *
	 * @param  server_response the response from the device.
	 */
	private void setResponseHeaders(HttpResponse server_response)
	{
		Iterator iterator = server_response.getHeaderNames();
		for(;iterator.hasNext();)
		{
			String header = (String)iterator.next();
			String headerValues = server_response.getHeaderValue(header);
			m_response.setHeader (header, headerValues);
		}
	}

	private void processError(Attribute anAttribute)
	{
		m_forwardPath.delete(0, m_forwardPath.capacity());
		String errorMessage = anAttribute.getLastError();
		if (errorMessage == null)
		{
			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
				.append("&").append("message").append("=")
				.append("res_err_unknown")
				.append("&").append("device").append("=")
				.append(m_device.getElement("address"));
		}
		else
		{
			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
				.append("&").append("message").append("=")
				.append(errorMessage)
				.append("&").append("device").append("=")
				.append(m_device.getElement("address"));
		}
		return;
	}

	/**
	 * Gets the URI of the resource based on the URL of this request.
	 * For example, if the request URL is http://machine:port/a/b/c/deviceKey/page.html,
	 * this method decomposes this URL and returns /page.html.
	 *
	 * This method sets m_device from the device key in the URL if it is not already set.
	 *
	 * @param appendQueryString	append the query string to the returned URI if true
	 *
	 * @return the resource URI
	 */
	private String getResourceURI(boolean appendQueryString)
	throws IOException, EnumerationException
	{
		String requestURL = m_request.getRequestURL().toString();
		StringTokenizer st = new StringTokenizer(requestURL, "/");

		// Skip the protocol, host:port and three path segments; the sixth token is the device key.
		String oToken = st.nextToken();
		oToken = st.nextToken();
		oToken = st.nextToken();
		oToken = st.nextToken();
		oToken = st.nextToken();
		oToken = st.nextToken();

		if (m_device == null) {
			m_device = getDevice(oToken);
		}

		StringBuffer forwardPathBuffer = new StringBuffer("");

		// Final string; only worry about the path after the deviceName.
		while (st.hasMoreTokens())
		{
			oToken = st.nextToken();
			forwardPathBuffer.append("/").append(oToken);
		}

		// Append the query string if it exists
		if(appendQueryString)
		{
			if (m_queryString != null) {
				forwardPathBuffer.append("?").append(m_queryString);
			}
		}

		return forwardPathBuffer.toString();
	}

	/**
	 * This method determines the MIME type.
	 *		
	 * @param url the file (device page)
	 *
	 * @return	java.lang.String
	 */
	private String determineMimeType(String url)
	{
		String defaultsPath = m_servletContext.getRealPath("/" +
			"defaults" + "/" + "mimetypes.txt");
		PropAttribute mimeTypesAttribute =	new PropAttribute(defaultsPath);
		if (url.indexOf("?") != -1) {
			url = url.substring(0, url.indexOf("?"));
		}
		String fileType = url.substring(url.lastIndexOf(".")+1);
		String mimeType = (String)mimeTypesAttribute.getElement(fileType);
		if(mimeType == null){
			mimeType = "text/html";
		}
		return mimeType;
	}
}
