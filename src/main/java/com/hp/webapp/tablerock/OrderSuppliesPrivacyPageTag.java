/*
 * Renders an order-supplies privacy page from a JSP tag. doStartTag looks up the requested device
 * in the session's device manager and picks a supplies reorder URL: first the plain attribute,
 * then a language-suffixed variant, then a fixed fallback. It then loads the device's XML response
 * from the request, strips a leading XML declaration from it, and calls writeOrderSuppliesContent.
 * That method prints a localized notice plus a form that posts the XML as a hidden field to the
 * reorder URL. Because the fields carry state between these two steps, writeOrderSuppliesContent
 * must run only after doStartTag has filled them.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.Iterator;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * OrderSuppliesPrivacyPageTag class.
 * This class writes out the content for the order supplies privacy
 * warning page.
 *
 */
public class OrderSuppliesPrivacyPageTag  extends TagSupport
implements IHWEPConstants, IDevKitConstants {

    private String m_model;
    private String m_address;
    private String m_baseProductURI;
    private String m_baseDeviceURI;
    /**
     * Fields from here down are filled by doStartTag and read by writeOrderSuppliesContent, so
     * they hold per-invocation state of this tag instance.
     */
    private Device m_currentDevice;
    private StringFactory m_sf;
    private String m_suppliesOrderURL;
    private StringBuffer m_suppliesXMLcontent;

    /**
     *
     * Get the device and other attribute data, starts the process of writing out
     * the order supplies content.
     *
     * @return int
     */
    public int doStartTag() {
        // The device name is read from a request attribute placed there before this tag runs, not
        // from a request parameter.
        String deviceName = (String)pageContext.getRequest().getAttribute("device");
        try {
            m_currentDevice = ((DeviceEnumerator)pageContext.getSession().getAttribute("DeviceManager")).getDevice(deviceName); //get the current device
            // A missing device is turned into an EnumerationException so that it reaches the catch
            // block below, which logs it and includes the error page.
            if (m_currentDevice == null)
                throw new EnumerationException("No device " + deviceName);

            //Set global properties
            m_sf = (StringFactory)pageContext.getSession().getAttribute("GlobalStrings");

            // get the device information attribute
            Attribute attributes = (Attribute) m_currentDevice.getElement("DeviceInformationAttribute");

            // do some normalization on the attributes for locale
            m_suppliesOrderURL = (String)attributes.getElement("SuppliesReorderURL");
            // Fallback lookup when no plain SuppliesReorderURL is stored: the text after the last
            // '.' of each name from the iterator is compared with the session language, ignoring
            // case. For example, with language "de" a name "SuppliesReorderURL.de" matches and its
            // value is used. A name without a '.' is compared whole, since lastIndexOf returns -1
            // and substring(0) keeps everything.
            if (m_suppliesOrderURL==null) {
            	Iterator attribIter =  attributes.getNameIterator("SuppliesReorderURL");
            	String language = m_sf.getLanguage();
            	String attribString = null;
            	String normalizedString = null;
            	String lang;
            	while (attribIter.hasNext()) {
            		attribString = (String) attribIter.next();
            		normalizedString = (String) attributes.getElement(attribString);
            		// Empty names are skipped before the language suffix is cut from them.
            		if ((attribString == null) || (attribString.equalsIgnoreCase("")))
            			continue;
            		lang = attribString.substring(attribString.lastIndexOf('.')+1);
            		// The first match ends the search even when its value is null, which leaves
            		// the URL null for the fixed fallback below.
            		if (language.equalsIgnoreCase(lang)) {
            			if ( normalizedString != null)
            				m_suppliesOrderURL = normalizedString;
            			break;
            		}
            	}
            }
            // Last resort when neither the plain attribute nor a language-matched one gives a URL.
            if (m_suppliesOrderURL==null)
            	m_suppliesOrderURL = "https://www.supplies-shop.example/go/ordersupplies-na";

            //get the url response coming in as an attribute
            byte[] devResponse = (byte[])pageContext.getRequest().getAttribute("devResponse");

            //create a stringbuffer to hold the contents returned from the device.
            m_suppliesXMLcontent =  (new StringBuffer()).append(new String(devResponse));
            // The raw device response, decoded above with the platform default charset, is logged
            // in full.
            DebugOutput.println("Order Supplies XML data from the device:", 5);
            DebugOutput.println(m_suppliesXMLcontent.toString(), 5);

            // strip the leading XML declaration before the data is put into the form
            int declarationEnd = m_suppliesXMLcontent.indexOf("?>");
            // Both conditions are needed: the "<?xml" check keeps a "?>" found later in the body
            // from triggering a deletion, and declarationEnd > -1 keeps delete from running
            // without a closing "?>". Math.min guards responses shorter than 10 characters.
            if (m_suppliesXMLcontent.substring(0,Math.min(10,m_suppliesXMLcontent.length())).indexOf("<?xml")>-1 && declarationEnd>-1) {
                // When "<?xml" appears in the first 10 characters, the declaration is removed up to
                // its "?>", together with the line breaks that follow it.
                declarationEnd += 2;
                // For <?xml version="1.0"?> followed by \r\n and <Supplies>, "?>" sits at index 19
                // and the +2 gives 21. The loop skips the two line-break characters to reach 23,
                // and delete removes indices 0 to 22, so the text now starts at <Supplies>. The
                // length check stops the loop when only whitespace follows.
                while (declarationEnd < m_suppliesXMLcontent.length() && Character.isWhitespace(m_suppliesXMLcontent.charAt(declarationEnd)))
                    declarationEnd++;
                m_suppliesXMLcontent.delete(0,declarationEnd);
                DebugOutput.println("XML declaration removed from  Order Supplies XML data to insert into the form:", 5);
            }

            //Write out the content
            writeOrderSuppliesContent();
        }
        catch (EnumerationException enuer) {
            // Only EnumerationException is handled here. The error page is included with a message
            // key, and any failure of that include is ignored so the tag still returns normally.
            LogFile.msg("OrderSuppliesPrivacyPageTag: "+enuer.toString());
            try {
                pageContext.include(  "/" + "/ErrorPageInclude.jsp?param=nouse" + "&" + "message" + "=" + "res_err_v1" );
            } catch (Exception ex) {}
        }
        // The tag body is evaluated in both the success case and the error case.
        return EVAL_BODY_INCLUDE;
    }

    /**
     *
     * Writes out the actual content on the page.
     *
     */
   private void writeOrderSuppliesContent() {

	    // Localized texts are looked up by key from the StringFactory taken from the session in
	    // doStartTag; unlike the URL and the XML, they go into the markup as they are.
	    String orderSuppliesP1 = m_sf.getString("res_orderSuppliesP1");
	    String orderSuppliesP2 = m_sf.getString("res_orderSuppliesP2");
	    String orderSuppliesP3a = m_sf.getString("res_orderSuppliesP3a");
	    String orderSuppliesP3b = m_sf.getString("res_orderSuppliesP3b");
	    String orderSuppliesP3c = m_sf.getString("res_orderSuppliesP3c");
	    String hpOrderSuppliesWeb = m_sf.getString("res_HP_order_supplies_web");
	    String sendInfoButton = m_sf.getString("res_Button_Send_Info");
	    String cancelButton = m_sf.getString("res_Button_Cancel");

	    try {
			// fncClose backs the Cancel button below, which closes the window instead of
			// submitting the form.
			pageContext.getOut().println("  <SCRIPT LANGUAGE=\"JavaScript\" TYPE=\"text/javascript\">function fncClose() { close(); } </SCRIPT>");
			// The form posts to the reorder URL chosen in doStartTag; escapeAttribute keeps quotes
			// or ampersands in that URL from ending the ACTION attribute early.
			pageContext.getOut().println("  <FORM ACTION=\""+ escapeAttribute(m_suppliesOrderURL) +"\" METHOD=\"POST\">");

			pageContext.getOut().println("    <table width=\"480\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");

			pageContext.getOut().println("      <tr>");
			pageContext.getOut().println("        <td colspan=\"4\">&nbsp;</td>");
			pageContext.getOut().println("      </tr>");

			pageContext.getOut().println("      <tr>");

			pageContext.getOut().println("        <td colspan=\"4\" width=\"100%\">");
			pageContext.getOut().println("          <div align=\"justify\"> ");

			pageContext.getOut().println("<p>"+ orderSuppliesP1 +"</p>");
			pageContext.getOut().println("<p>"+ orderSuppliesP2 +"</p>");
			pageContext.getOut().print("<p>"+ orderSuppliesP3a +" ");
			// This link points at the fixed fallback address, not at m_suppliesOrderURL.
			pageContext.getOut().print("<a target=\"_blank\" title=\"" + hpOrderSuppliesWeb +  "\" href=\"https://www.supplies-shop.example/go/ordersupplies-na\">");
			pageContext.getOut().print( orderSuppliesP3b +"</a>&nbsp;");
			pageContext.getOut().println( orderSuppliesP3c + "</p>");

			pageContext.getOut().println("          </div>");

			pageContext.getOut().println("        </td>");


			pageContext.getOut().println("      </tr>");


			pageContext.getOut().println("      <tr>");
			pageContext.getOut().println("        <td width=\"100%\" colspan=\"4\"> ");

			// The hidden XMLSupplies field carries the stripped device XML to the reorder site on
			// submit; println puts the escaped content on its own line between the opening and
			// closing quotes.
			pageContext.getOut().println("          <INPUT TYPE=\"hidden\" NAME=\"XMLSupplies\" VALUE=\"");
			pageContext.getOut().println(escapeAttribute(m_suppliesXMLcontent.toString()));
			pageContext.getOut().println("\">");
			pageContext.getOut().println("        </td>");
			pageContext.getOut().println("      </tr>");
			pageContext.getOut().println("      <tr>");
			pageContext.getOut().println("        <td colspan=\"4\">&nbsp;</td>");
			pageContext.getOut().println("      </tr>");
			pageContext.getOut().println("      <tr> ");
			pageContext.getOut().println("        <td colspan=\"2\"> ");

			pageContext.getOut().print("          <INPUT TYPE=\"button\" name=\"btnCancel\" onClick=\"fncClose()\" value=\"");
				pageContext.getOut().print(cancelButton);
			pageContext.getOut().println("\">");
			pageContext.getOut().println("          &nbsp;&nbsp;</td>");
			pageContext.getOut().println("        <td colspan=\"2\" align=\"right\">&nbsp;&nbsp;");

			// The submit button posts the form along with the hidden XML.
			pageContext.getOut().print("          <INPUT TYPE=\"submit\" name=\"btnContinue\" value=\"");
				pageContext.getOut().print(sendInfoButton);
			pageContext.getOut().println("\">");
			pageContext.getOut().println("        </td>");
			pageContext.getOut().println("        <td width=\"25%\">&nbsp;</td>");
			pageContext.getOut().println("      </tr>");
			pageContext.getOut().println("    </table>");
			pageContext.getOut().println("  </form>");
	 	}
	    catch (Exception e) {
	    	// Write failures are logged to standard output and to the log file. Markup already
	    	// written stays in the page, so the output may stop part way.
	    	System.out.println("Exception writing out OrderSupplies content: " + e.getMessage());
	    	LogFile.msg("Exception writing out OrderSupplies content: " + e.getMessage());
	    }
   }

    /**
     * Encodes text for use inside a double-quoted HTML attribute value.
     */
   private static String escapeAttribute(String s) {
	    // A null input yields an empty string rather than an exception.
	    if (s == null) {
	    	return "";
	    }
	    // The input length is only a starting capacity; each escaped character grows the result,
	    // for example one '&' adds four characters.
	    StringBuffer sb = new StringBuffer(s.length());
	    for (int i = 0; i < s.length(); i++) {
	    	char c = s.charAt(i);
	    	// For example, a"b<c becomes a&quot;b&lt;c.
	    	switch (c) {
	    		// Ampersands are always encoded, so input that already holds an entity such as
	    		// &amp; becomes &amp;amp;.
	    		case '&': sb.append("&amp;"); break;
	    		case '<': sb.append("&lt;"); break;
	    		case '>': sb.append("&gt;"); break;
	    		case '"': sb.append("&quot;"); break;
	    		// Single quotes are encoded too, so the result also fits inside a single-quoted
	    		// attribute.
	    		case '\'': sb.append("&#39;"); break;
	    		default: sb.append(c);
	    	}
	    }
	    return sb.toString();
   }


}
