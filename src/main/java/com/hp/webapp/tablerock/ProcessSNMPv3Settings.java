package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.pml.PrinterObjectAttributeException;
import com.hp.webapp.tablerock.devkit.pml.SNMPAttribute;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * This class processes the SNMPv3 credentials collected from the
 * SNMPv3Authentication.jsp page. After getting the values it saves a
 * temporary SNMPv3 config for the device and tests the access to the device.
 * On success it forwards to the originally requested page.
 *  
 */
public class ProcessSNMPv3Settings extends ComboDispatchee {
  /**
   * The page that renders the text fields to get the password for Privacy and
   * Authentication
   */
  private String m_SNMPv3AuthenticationJSPFile;

  /**
   * The SNMPv3 enabled device select page
   */
  private String m_SNMPv3SelectDeviceJSPFile;

  /**
   * The User Name entered for SNMPv3 communication
   */
  private String m_SNMPv3User;

  /**
   * The Authentication Password for SNMPv3 authentication with the device
   */
  private String m_SNMPv3AuthenticationPass;

  /**
   * The PrivacyPassword for SNMPv3 authentication for the user
   */
  private String m_SNMPv3PrivacyPass;

  /**
   * The device for the address
   */
  private Device m_device;

  /**
   * the incoming servlet request
   */
  private HttpServletRequest m_request;

  /**
   * the outgoing servlet response
   */
  private HttpServletResponse m_response;

  /**
   * the address of the device
   */
  private String m_deviceAddress;

  /**
   * initializeParameters must run first, because determineSNMPv3SettingsInfo reads the device,
   * address, request and credential fields it sets.
   */
  public void doRequest(HttpServletRequest request, HttpServletResponse response) throws EnumerationException, IOException {
    initializeParameters(request, response);
    determineSNMPv3SettingsInfo();
  }

  // ................ private methods ...................//

  /**
   * Initializes all the parameters using the information that we get from the
   * page.
   * 
   * @param request
   * @param response
   */
  private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException {
    /**
     * the incoming servlet request
     */
    m_request = request;

    /**
     * the outgoing servlet response
     */
    m_response = response;

    m_SNMPv3User = request.getParameter("Username");

    m_SNMPv3AuthenticationPass = request.getParameter("AuthenticationPassword");

    m_SNMPv3PrivacyPass = request.getParameter("PrivacyPassword");

    m_device = getDevice(m_request.getParameter("osDev"));

    // The device address is the key for the saved config and also appears in every forward URL
    // built below.
    m_deviceAddress = (String)m_device.getElement("address");
  }

  /**
   * Checks the entered credentials, tests them against the device and sets
   * the forward path accordingly.
   */
  public void determineSNMPv3SettingsInfo() {
    String baseUri = (String)m_device.getElement("baseProductURI");

    // Only the first path segment of the request URI is kept, so "/app/controller/X" gives "/app".
    // The URI needs at least one segment.
    StringTokenizer tokenizer = new StringTokenizer(m_request.getRequestURI().toString(), "/");
    StringBuffer returnFile = new StringBuffer().append("/").append(tokenizer.nextToken());

    // Only an empty string sends the user back to the form. A missing parameter (null) does not
    // count as empty and goes on to the device test.
    if ((m_SNMPv3User != null && m_SNMPv3User.equals("")) || (m_SNMPv3PrivacyPass != null && m_SNMPv3PrivacyPass.equals(""))
        || (m_SNMPv3AuthenticationPass != null && m_SNMPv3AuthenticationPass.equals(""))) {
      returnFile = new StringBuffer().append(returnFile).append("/").append("controller").append("/").append("SNMPv3Authentication").append("/").append(
          m_deviceAddress).append("?").append("SNMPv3Authentication").append("=").append("SNMPv3Authentication.jsp").append("&").append("osDev").append(
          "=").append(m_deviceAddress).append("&").append("SNMPv3SettingsError").append("=").append("true");
      // capacity() is at least length() and delete clamps the end to the length, so this empties
      // the whole buffer.
      m_forwardPath.delete(0, m_forwardPath.capacity());
      m_forwardPath.append(returnFile.toString());
      // forward
      m_returnType = 2;
      m_request.setAttribute("device", m_device.getElement("address"));

    } else {

      SNMPAttribute snmpAttribute = (SNMPAttribute)m_device.getElement("MapEmbeddedAttribute");

      try {
        // The temporary config is saved before the device is tested. It is deleted again at the
        // end of both the success path and the exception path.
        createSNMPConfigXML();
        if (snmpAttribute != null) {
          if (snmpAttribute.testVersionAccess()) {
            // This URL is the same as the empty-field one except for the flag name,
            // SNMPv3AuthenticationError.
            returnFile = new StringBuffer().append(returnFile).append("/").append("controller").append("/").append("SNMPv3Authentication").append("/")
                .append(m_deviceAddress).append("?").append("SNMPv3Authentication").append("=").append("SNMPv3Authentication.jsp").append("&").append(
                    "osDev").append("=").append(m_deviceAddress).append("&").append("SNMPv3AuthenticationError").append("=").append("true");
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append(returnFile.toString());
            // forward
            m_returnType = 2;
            m_request.setAttribute("device", m_device.getElement("address"));

          } else {

            // Create a string buffer and add the path
            StringBuffer forwardPath = new StringBuffer(m_request.getSession().getAttribute("RedirectPath").toString());

            // getting the query string saved in the session
            String queryStringObject = new String(m_request.getSession().getAttribute("RedirectQuery").toString());

            // put the query string in the query string buffer
            if (queryStringObject != null) {
              forwardPath.append("?");
              forwardPath.append(queryStringObject);
            }

            // set the return type to forward
            m_returnType = 2;

            //set the buffer contents to the forward path object to be forwarded
            m_forwardPath.delete(0, m_forwardPath.capacity());
            // The forward target is the path and query that were saved in the session under
            // RedirectPath and RedirectQuery.
            m_forwardPath.append(forwardPath.toString());
            m_request.setAttribute("device", m_device.getElement("address"));
          }
        } else {
          m_forwardPath.delete(0, m_forwardPath.capacity());
          m_forwardPath.append("/ErrorPageInclude.jsp?param=nouse").append("&").append("message").append("=").append("res_err_no_device_language_attrib").append(
              "&").append("device").append("=").append(m_device.getElement("address"));
          // The error page is included into the response rather than forwarded to. The path is
          // then cleared so no forward path is left behind.
          m_request.getRequestDispatcher(m_forwardPath.toString()).include(m_request, m_response);
          m_forwardPath.delete(0, m_forwardPath.capacity());
        }
        destroySNMPConfigXML();
        // Returning here skips the generic error page, which is reached only when an exception is
        // thrown.
        return;
      } catch (PrinterObjectAttributeException e) {
        DebugOutput.println("ProcessSNMPv3Settings: Unable to access the device." + e.toString(), 5);
      } catch (Exception e1) {
        DebugOutput.println("ProcessSNMPv3Settings: Could not create the config.xml ", 5);
      }
      m_forwardPath.delete(0, m_forwardPath.capacity());
      m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append("res_err_file_not_found");
      // Reads RedirectPath from the session, so that attribute must be present on this path as
      // well.
      m_request.setAttribute("additionalInfo", m_request.getSession().getAttribute("RedirectPath").toString());
      destroySNMPConfigXML();
    }
  }

  /**
   * Saves the SNMPv3 config XML for the device
   */
  protected void createSNMPConfigXML() {
    // Builds one unindented document, "<?xml
    // ...?><SNMPv3Preferences><SNMPVersion>3</SNMPVersion><Username>...". It is saved under
    // "configXML" for the device address, which is the same key destroySNMPConfigXML deletes.
    StringBuffer buffer = new StringBuffer();

    // User values are escaped, so a '<' or '&' in a password cannot break the markup. A null value
    // is appended by StringBuffer as the text "null".
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    //put header for the SNMPv3Preferences element
    buffer.append("<SNMPv3Preferences>");

    buffer.append("<SNMPVersion>3</SNMPVersion>");

    //put SNMPv3 user in the buffer
    buffer.append("<Username>").append(escapeXml(m_SNMPv3User)).append("</").append("Username").append(">");

    //put privacy password in the buffer
    buffer.append("<PrivacyPassword>").append(escapeXml(m_SNMPv3PrivacyPass)).append("</").append("PrivacyPassword").append(">");

    //put the authentication password in the buffer
    buffer.append("<AuthenticationPassword>").append(escapeXml(m_SNMPv3AuthenticationPass)).append("</").append("AuthenticationPassword").append(
        ">");

    // Context name, authentication and privacy are fixed values and do not come from the request.
    buffer.append("<SNMPContextName>Jetdirect</SNMPContextName>");

    buffer.append("<UseAuthentication>true</UseAuthentication>");

    buffer.append("<UsePrivacy>true</UsePrivacy>");

    buffer.append("</SNMPv3Preferences>");

    //save the config for the device
    PersistenceManager.SaveObject("configXML", buffer, m_deviceAddress);

  }

  /**
   * Escapes the XML special characters of a value; null stays null.
   */
  private static String escapeXml(String value) {
    // Null is passed through unchanged and is not turned into an empty string.
    if (value == null) {
      return null;
    }
    StringBuffer escaped = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Replaces the five predefined XML entities, so "a<b&c" becomes "a&lt;b&amp;c".
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&apos;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Deletes the saved SNMPv3 config of the device
   * 
   * @return true if the saved config was deleted
   */
  protected boolean destroySNMPConfigXML() {
    boolean returnVal = false;
    // A failed delete is only logged, and both callers in this class ignore the result.
    if (PersistenceManager.DeleteObject("configXML", m_deviceAddress)) {
      returnVal = true;
    } else {
      DebugOutput.println("ProcessSNMPv3Settings: Could not destroy the config.xml ", 5);
    }
    return returnVal;
  }

}
