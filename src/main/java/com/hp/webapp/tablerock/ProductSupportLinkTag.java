package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that writes the HP Product Support Home Page link for the device given by the device address parameter.
 * If no device is given, the QxxxxA model name will be used.
 */
public class ProductSupportLinkTag extends TagSupport
	implements IToolBoxConstants, IHWEPConstants, IDevKitConstants {

  /** Product name of the device **/
  private String m_prodSuppName;

  /** device address **/
  private String m_address;

  /** Device DO **/
  private Device m_currentDevice;

  /** language of user session **/
  private String m_language;

  /** locale **/
  private String m_locale;

  /** strings object **/
  private StringFactory m_sf;

  /**
   * Sets member vars and writes the product support link
   * @return a TagSupport constant
   */
  public int doStartTag() {
    m_prodSuppName = null;
    //get device from request parameter
    String deviceName = super.pageContext.getRequest().getParameter("device");
    // When "device" is absent, "advDevice" is tried as a second source for the device name.
    if (deviceName == null)
      deviceName = super.pageContext.getRequest().getParameter("advDevice");
     try {
       if (deviceName == null) {
         m_prodSuppName = "QxxxxA";
       } else {
       m_currentDevice = ((DeviceEnumerator) super.pageContext.getSession().getAttribute(
           "DeviceManager")).getDevice(deviceName);
       if (m_currentDevice == null) throw new EnumerationException("No device " + deviceName);
       // The UI config is consulted only when useUIConfig is Boolean true. A missing flag, config
       // or productSupportName leaves the QxxxxA default.
       Boolean uiConfigFlag = (Boolean)m_currentDevice.getElement("useUIConfig");
       UIConfig uiConfig = null;
         if (uiConfigFlag != null) {
           if (uiConfigFlag.booleanValue() == true) {
             uiConfig = (UIConfig)m_currentDevice.getElement("UIConfigurationAttribute");
           }
         }
         if (uiConfig != null) {
           m_prodSuppName = uiConfig.getConfigurationValue("productSupportName");
         }
         if (m_prodSuppName == null) {
           m_prodSuppName = "QxxxxA";
         }
       }
       // Language and country come from the session's GlobalStrings and become h_language and h_cc
       // in the link.
       m_sf = (StringFactory)super.pageContext.getSession().getAttribute(
           "GlobalStrings");
       m_language = m_sf.getLanguage();
       m_locale = m_sf.getCountry();
       //write the link
       writeProductSupportLink();

     }
     catch (EnumerationException ee) {
      LogFile.msg("ProductSupportLinkTag: doStartTag: " + ee.toString());
      try {
        super.pageContext.include(new StringBuffer("/").append(
            "/ErrorPageInclude.jsp?param=nouse").append("&").append(
            "message").append("=").append(
            "res_err_v1").toString());
      }
      catch (Exception eee) {}
    }

    // The body is always evaluated, even after an enumeration error has included the error page.
    return (EVAL_BODY_INCLUDE);

  }

  /**
   * Writes the product support anchor with text and hover title to the JspWriter.
   */
  private void writeProductSupportLink() {
    // Get the text for the product support link
    String productSupportLinkText = m_sf.getString("res_prodSupportText");
    String productSupportHoverText = m_sf.getString("res_prodSupportHover");

    try {
      String prodSuppFinderHomeURL = null;

      //product support url
      prodSuppFinderHomeURL = (new StringBuffer().append("http://productfinder.support.hp.com/tps/Hub").
        append("?").append("h_product").append("=").append(m_prodSuppName).append("&")
        .append("h_language").append("=").append(m_language).append("&")
        .append("h_cc").append("=").append(m_locale).append("&")
        .append("h_tool").append("=").append("prodhomes")).toString();
      /* productfinder url example:
       http://productfinder.support.hp.com/tps/Hub?h_product=Q6851A&h_language=EN&h_cc=us&h_tool=prodhomes
      */
      StringBuffer sb = new StringBuffer();
      // The link opens through the page's launchNew JavaScript function. The closing anchor tag is
      // written separately below.
      sb.append("<a href=\"Javascript:launchNew('").append(prodSuppFinderHomeURL).append("');\"")
        .append(" title=\"").append(productSupportHoverText).append("\"> ");

      sb.append(productSupportLinkText);
      String anchorText = sb.toString();

      JspWriter out = super.pageContext.getOut();
      out.println(anchorText);
      out.println("              </a><br>");
     } catch (Exception e) {
      // Write failures are only printed, so the page goes on rendering without the link.
      System.out.println("Exception writing Product Support Link: " + e.getMessage());
    }

  }


}
