package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Controller for special pages requests. It passes the request parameters
 * to the device and sets the forward path to the page specified in the
 * device layout.
 */
public class ProcessSpecialPagesRequest extends ComboDispatchee
	implements IToolBoxConstants {
  /**
   * the incoming servlet request
   */
  private HttpServletRequest m_request;

  /**
   * the outgoing servlet response
   */
  private HttpServletResponse m_response;

  /**
   * remote host IP address, if known
   */
  private String m_remoteHost;

  /**
   * key to a list of the servlet request headers
   */
  private String m_requestHeaders;

  /**
   * the path, relative to the server root, of the URI
   */
  private String m_requestURI;

  /**
   * the query string portion of the URI
   */
  private String m_queryString;

  /**
   * the servlet context object
   */
  private ServletContext m_servletContext;

  /**
   * the session context object
   */
  private HttpSession m_sessionContext;

  /**
   * the device object
   */
  private Device m_device;

  /**
   * the position of the device page being requested
   */
  private String m_position;

  /**
   * the category of the device page being requested
   */
  private String m_category;

  /**
   * flag to determine if the text-only version of the page is being requested
   */
  private String m_textOnlyParam;

  /**
   * name of the page to be synthesized by the device
   */
  private String m_devRequest;

  public void doRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, EnumerationException {
    initializeParameters(request, response);
    // The forward path is set only when the device accepts the parameters. Otherwise processError
    // has already pointed it at the error page.
    if (createAndProcessRequest(m_devRequest)) {
      // it is good
      setForwardPath();
    }
  }

  //......................private methods...............................//

  /**
   * Initializes flags and device and field references from the request.
   * @param request the http servlet request
   * @param response the http servlet response
   */
  private void initializeParameters(HttpServletRequest request,
    HttpServletResponse response)
    throws IOException, EnumerationException {
    m_request = request;
    m_response = response;
    String deviceName = m_request.getParameter("specialPagesDevice");
    // The raw query string is kept and copied unchanged into the forward URL.
    m_queryString = m_request.getQueryString();
    m_devRequest = m_request.getParameter("devRequest");
    m_category = m_request.getParameter("cat");
    m_position = m_request.getParameter("pos");
    m_textOnlyParam = m_request.getParameter("textMap");
    // A missing specialPagesDevice is reported as a device that is not available.
    if (deviceName != null) {
      m_device = getDevice(deviceName);
    } else {
      throw new IOException("res_err_device_not_available");
    }
  }

  /**
   * Sets the forward path to the page specified in the device layout,
   * or to the error page if the resource does not exist.
   */
  private void setForwardPath() {
    String fileName = getResourceURI(true, true, true, false);

    // Check for the jsp file existance
    StringBuffer jspFile = new StringBuffer((String)m_device.getElement(
          "baseProductURI")).append("/").append(fileName);
    if (! doesResourceExistLocally(jspFile, m_request.getSession().
        getServletContext() ) ){
      m_forwardPath.delete(0, m_forwardPath.capacity());
      m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&")
        .append("message").append("=").append("res_err_file_not_found");
      m_request.setAttribute("additionalInfo", jspFile);
    } else {
      m_forwardPath.delete(0, m_forwardPath.capacity());
      // The layout is looked up by the "cat" and then the "pos" parameter. Both must name existing
      // entries.
      LayoutAttribute layouts = (LayoutAttribute)m_device.getElement(
        "LayoutAttribute");

      CategoryAttribute categoryAttribute = (CategoryAttribute)
        layouts.getElement(m_category);

      PositionAttribute positionAttribute = (PositionAttribute)
        categoryAttribute.getElement(m_position);

      String servletName = (String)positionAttribute.getElement(
        "servlet");
      String jspName = (String)positionAttribute.getElement("JSP");
      String textMapString = "";
      String textMapParam = m_request.getParameter("textMap");
      // A textMap parameter replaces the layout JSP with DeviceTextMap.jsp. A layout parameter of
      // any value adds "layout=adv".
      if (textMapParam != null) {
        textMapString = new StringBuffer().append("&").append("textMap")
          .append("=").append(textMapParam).toString();
        String layoutParam = m_request.getParameter("layout");
        if (layoutParam != null) {
          textMapString = new StringBuffer().append(textMapString).append("&")
            .append("layout").append("=").append("adv").toString();
        }
        jspName = "DeviceTextMap.jsp";
      }
      String context = m_request.getContextPath();
      m_forwardPath.append(context).append("/").append("controller").append(
        "/").append(servletName)
        .append("/").append(m_device.getElement("address"))
        .append("/").append(jspName)
        .append("?").append(m_queryString).append("&").append("device").append(
        "=").append(m_device.getElement("address"))
        .append(textMapString);
      // forward
      m_returnType = 2;

      // set the device as an attribute in request
      m_request.setAttribute("device", m_device.getElement("address"));
    }
  }

 /**
  * Prepares the request and sends it to the Domain Object.
  * @param devRequest name of the page to be synthesized
  */
 private boolean createAndProcessRequest(String devRequest) {
   HashMap requestMap = new HashMap();
   // This is put before the request parameters, so a parameter named synthPageName that is not in
   // the query string overwrites it.
   requestMap.put("synthPageName", devRequest);

   // get all the parameters from the request
   Enumeration paramNames = m_request.getParameterNames();
   while (paramNames.hasMoreElements()) {
     String key = (String)paramNames.nextElement();
     String value = m_request.getParameter(key);
     // only parameters not already in the query string
     if (m_queryString == null || m_queryString.indexOf(new StringBuffer().append(key)
             .append("=").append(value).toString()) == -1 ) {
       requestMap.put(key, value);
     }
   }

   // Process the request
   Attribute deviceAttribute = (Attribute)m_device.getElement(
     "DeviceLanguageAttribute");
   // A false result sends the user to the error page through processError. The value is returned
   // so doRequest can skip setForwardPath.
   boolean returnVal = deviceAttribute.setMultipleElements(requestMap);
   // if things are not OK, set the forward path to error screen
   if (!returnVal) {
     processError(deviceAttribute);
   }
   return returnVal;
 }

 /**
  * Updates the device language attribute with the given request.
  * @param devRequest the request key
  */
 private boolean processDevice(String devRequest) {
   boolean returnVal = false;
   Attribute attr = (Attribute)m_device.getElement(
     "DeviceLanguageAttribute");
   if (attr != null) {
     // The "Complete" context is passed with the request key as its value.
     returnVal =  attr.update("Complete", devRequest);
     if (!returnVal) {
       processError(attr);
     }
   } else {
     // put an error page
     m_forwardPath.delete(0, m_forwardPath.capacity());
     m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&")
       .append("message").append("=").append("res_err_no_device_language_attrib")
       .append("&").append("device").append("=").append(m_device
       .getElement("address"));
   }
   return returnVal;
 }

 /**
  * Processes the errors thrown by the Domain Model. It sets the forward
  * path to ErrorPage.jsp.
  *
  * @param attr the Attribute that had the error while processing
  */
 private void processError(Attribute attr) {
   m_forwardPath.delete(0, m_forwardPath.capacity());
   String key = attr.getLastError();
   if (key == null) {
     m_forwardPath.append("/ErrorPage.jsp?param=nouse")
       .append("&").append("message").append("=").append("res_err_unknown")
       .append("&").append("device").append("=")
       .append(m_device.getElement("address"));
   } else {
     m_forwardPath.append("/ErrorPage.jsp?param=nouse")
       .append("&").append("message").append("=").append(key)
       .append("&").append("device").append("=")
       .append(m_device.getElement("address"));
   }
 }
}
