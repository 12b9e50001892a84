/*
 * Serves a request for a device resource. The device comes from the "device" parameter or, failing
 * that, from the third path-info segment, and the resource path is built from the remaining
 * segments plus the query string. If that path exists under the device's baseProductURI in the web
 * application, m_forwardPath is left unchanged. Otherwise the request is rebuilt under the
 * device's "/hp/device" tree and sent through the device's language attribute, and the proxied
 * headers and content are written straight into the servlet response. Failures rewrite the
 * inherited m_forwardPath to ErrorPage.jsp with a message key and the device address, and
 * initializeParameters must run before handleResourceURI because the latter reads the stored
 * request, query string and servlet context.
 */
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessDefaultRequest extends ComboDispatchee
{
    /**
     * Per-request state filled by initializeParameters and read by the later methods of the same
     * call.
     */
    private HttpServletRequest m_request = null;
    private HttpServletResponse m_response = null;
    private String m_remoteHost = null;
    private String m_requestHeaders;
    private String m_queryString = null;
    private String m_requestURI = null;
    private String m_propFilename;
    private ServletContext m_servletContext = null;
    private HttpSession m_sessionContext = null;
    /**
     * Set from the "device" parameter, or later from the path by getResourceURI when still null.
     */
    private Device m_device = null;
    private String m_position = null;
    private String m_category = null;
    

public ProcessDefaultRequest()
{
    super();
}

public void doRequest(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException, com.hp.webapp.tablerock.devkit.EnumerationException
{
    try
    {
        initializeParameters(request, response);
    }
    catch(IOException e)
    {
        // continue; the device may still be resolved from the path
    }
    
    // true makes the original query string part of the resource path.
    handleResourceURI(true);
}

/**
 * parse all request parameters during initialization
 */
private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException
{
    // The request and response are stored before any call that can throw, so handleResourceURI
    // still has them after a failed device lookup.
    m_request = request;     
    m_response = response;
    m_requestURI = m_request.getRequestURI();
    m_remoteHost = m_request.getRemoteHost();
    m_queryString = m_request.getQueryString();
   
    m_sessionContext = m_request.getSession();
  
    // Used later both to test for local files and to resolve the mimetypes.txt path.
    m_servletContext = m_request.getSession().getServletContext();

    String deviceName = m_request.getParameter("device");
    m_category = m_request.getParameter("cat");
    m_position = m_request.getParameter("pos");
    
    if(deviceName != null)
    {   
        m_device = getDevice(deviceName);
    }
    
    if(m_device != null)
    {
        // Skipped when no device was resolved here; the device's localization base name selects
        // the string resources for this request.
        m_propFilename = (String)m_device.getElement("localizationBaseName");
        setStringFactory(m_request, m_propFilename);
    }
}

/**
 * determine if HPP server or device need be contacted.
 */
protected void handleResourceURI(boolean includeQuery) throws IOException, EnumerationException
{
    String resourceURI;
    try
    {
        // Also resolves m_device from the path when the "device" parameter gave none.
        resourceURI = getResourceURI(includeQuery);
    }
    catch(IOException e)
    {
        // When resolving the device throws IOException, the forward path becomes the error page
        // carrying the exception message, and the requested device name is passed as
        // additionalInfo.
        m_forwardPath.delete(0, m_forwardPath.capacity());
        m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
            .append("message") .append("=")
            .append(e.getMessage());
        m_request.setAttribute("additionalInfo", m_request.getParameter("device"));
        return;
    }
    
    // Look for a file locally.
    String baseURI = (String)m_device.getElement("baseProductURI");
    // The tested path is baseProductURI followed by the resource path, query included, e.g.
    // "/base" and "/page.htm?x=1" give "/base/page.htm?x=1"; only a missing file goes to the
    // device.
    if(!doesResourceExistLocally(new StringBuffer(baseURI + resourceURI), m_servletContext))
            processDevice(resourceURI);
}

/**
 * Process device requests for files not found locally.
 */
private void processDevice(String resourceURI)
{
    // Ensures the "/hp/device" prefix, e.g. "/info.htm" becomes "/hp/device/info.htm"; an already
    // prefixed path is kept.
    if(!resourceURI.startsWith("/hp/device"))
        resourceURI = "/hp/device" + resourceURI;
    
    // Builds the raw request text from the incoming servlet request and this path; the text is
    // what update sends below.
    m_requestHeaders = new HttpRequest(m_request).createRequest(resourceURI);
    Attribute deviceLangAttribute = (Attribute)m_device.getElement("DeviceLanguageAttribute");
    if(deviceLangAttribute != null)
    {
        // A false result means the device exchange failed, and the attribute's last error goes to
        // the error page.
        if(deviceLangAttribute.update("Complete", m_requestHeaders))
        {
            // Make sure the deviceAttribute is a proxy implementation.
            if(deviceLangAttribute instanceof ProxyAttribute)
            {
                // Emptied because the device content is written to the response directly below.
                m_forwardPath.delete(0, m_forwardPath.capacity());
                ProxyAttribute proxyAttribute = (ProxyAttribute)deviceLangAttribute;
                // Headers from the device reply are set before any body is written.
                setResponseHeaders(proxyAttribute.getProxyHttpResponse());
                byte[] content = proxyAttribute.getDeviceContent();

                try
                {
                    // The text form is decoded with the platform default charset; the type comes
                    // from the requested path's extension, and a type containing "text" goes
                    // through the character writer while anything else is written as raw bytes.
                    String file = new String(content);
                    // If the content is not text then treat it like an image or pdf.
                    String mimeType = determineMimeType(resourceURI);
                    m_response.setContentType(mimeType);
                    if(mimeType.indexOf("text") != -1)
                        m_response.getWriter().write(file);
                    else
                        m_response.getOutputStream().write(content, 0, content.length);
                }
                catch(IOException e)
                {
                    // Write failures are only logged; no error page is set.
                    LogFile.msg("ProcessDefaultRequest: " + e.toString());
                }
            }  // end if deviceAttribute instance of ProxyAttribute
        } 
        else
        {
            processError(deviceLangAttribute);
        }
    } 
    else // end if deviceLangAttribute != null
    {
        // Without a language attribute the device cannot be asked, so the error page names the
        // device address.
        m_forwardPath.delete(0, m_forwardPath.capacity());
        m_forwardPath.append("/ErrorPage.jsp?param=nouse") .append("&")
            .append("message") .append("=")
            .append("res_err_no_device_language_attrib") .append("&")
                .append("device") .append("=")
                .append(m_device.getElement("address"));
    }
}

/**
 * Copies every header name and value from the proxied device reply; setHeader replaces any value
 * already set under the same name.
 */
private void setResponseHeaders(HttpResponse resp)
{
    Iterator headers = resp.getHeaderNames();
    while(headers.hasNext())
    {
        String header = (String)headers.next();
        String value = resp.getHeaderValue(header);
        m_response.setHeader(header, value);
    }
    
}

private void processError(Attribute deviceAttribute)
{
    m_forwardPath.delete(0, m_forwardPath.capacity());
    // The attribute's last error text becomes the message; null falls back to the res_err_unknown
    // key.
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

/**
 * Path info is split on "/" with empty segments dropped: the first two are skipped, the third is
 * the device address, the rest form the path, e.g. "/a/b/dev1/dir/page.htm" with query "x=1" gives
 * "/dir/page.htm?x=1". Fewer than three segments make nextToken throw NoSuchElementException.
 */
private String getResourceURI(boolean includeQuery) throws IOException, EnumerationException
{
    String requestURI = m_request.getPathInfo();
    StringTokenizer tokenizer = new StringTokenizer(requestURI, "/");
    // skip the first two path segments
    tokenizer.nextToken();
    tokenizer.nextToken();
    String deviceAddress = tokenizer.nextToken();   // device address   
    // The address from the path is used only when no device came from the parameter.
    if(m_device == null)
    {
        m_device = getDevice(deviceAddress);
    }
    StringBuffer resourceURI = new StringBuffer("");
    while(tokenizer.hasMoreTokens())
        resourceURI.append("/") .append(tokenizer.nextToken());
    if(includeQuery && m_queryString != null)
        resourceURI.append("?") .append(m_queryString);

    return resourceURI.toString();
}

/**
 * The query is cut off and the text after the last dot is looked up in defaults/mimetypes.txt,
 * e.g. "/doc/manual.pdf?x=1" looks up "pdf"; with no dot lastIndexOf gives -1 so the whole path is
 * the key, and any unknown key yields text/html.
 */
private String determineMimeType(String resourceURI)
{
    if(resourceURI.indexOf("?") != -1)
        resourceURI = resourceURI.substring(0, resourceURI.indexOf("?"));
    int index = resourceURI.lastIndexOf(".");
    String type = resourceURI.substring(index + 1);
    PropAttribute mimePS = new PropAttribute(m_servletContext.getRealPath("/" +
        "defaults" + "/" + "mimetypes.txt"));
    String mimeType = (String)mimePS.getElement(type);
    if(mimeType == null)
        mimeType = "text/html";
    return mimeType;
}
}
