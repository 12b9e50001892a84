/*
 * A JSP tag that writes HTML table rows straight to the page output. It shows the current client's
 * pending alerts, then a table of devices that have status alerts, each with a link to set those
 * alerts up. doStartTag reads the localized strings ("GlobalStrings"), the base URI and the Client
 * (session attribute "DeviceManager"), and gets the ClientAlerts element from the Client. It hands
 * each alert to showAlert, which reads the fields doStartTag set and also m_uic, which the alert
 * loop fills in. Text that comes from devices is passed through escapeHtml before it is written.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that displays currently undismissed alerts.  Reads the client's ClientAlerts element to get a list of current undismissed alerts and displays alert
 * info and current printer status information.
 */
public class AlertsSummaryTag extends TagSupport implements IHWEPConstants, IAlertsConstants, IDevKitConstants {

  /**
   * Localized string source, looked up again from the session on each doStartTag; showAlert needs
   * it to be set first.
   */
  private StringFactory m_sf;
  /**
   * Prefix for image paths and for the status-alerts setup links; it is set in doStartTag before
   * any output is written.
   */
  private String m_baseServerURI;
  /**
   * Starts null. The alert loop sets it and does not clear it between alerts, so showAlert uses
   * the value from the most recent alert whose device had useUIConfig true.
   */
  private UIConfig m_uic = null;
  
  public AlertsSummaryTag() {}

  /**
   * Writes the alerts section and then the status-alerts section straight to the page. It returns
   * 0 (SKIP_BODY) after writing, or before writing anything when there is no client.
   */
  public int doStartTag() {

    //Get the StringFactory for the current local
    m_sf = (StringFactory) super.pageContext.getSession().getAttribute("GlobalStrings");
    
    //Create ClientAlerts handle using client IP address based client id
    String cAlertsString = "ClientAlerts";
    int cAlertsScope = super.pageContext.getAttributesScope(cAlertsString);
    // The requesting client's remote address is used as the client id for the per-device
    // "alwaysTextOnly" lookup in the status-alerts section.
    String CID = super.pageContext.getRequest().getRemoteAddr();
    
    //Get base server URI
    m_baseServerURI = (String)super.pageContext.getSession().getAttribute("baseServerURI");    
    
    //Get the Client Handle from the session
    String clientAddr = new StringBuffer().append(m_baseServerURI).append("/controller/clientMgr/servlet.controller?clientMgr=getClient&clientAddress=").append(CID).toString();
    // The same session attribute is cast to DeviceEnumerator in the alert loop, so the object
    // stored there serves as both.
    Client client = (Client)super.pageContext.getSession().getAttribute("DeviceManager");
	if (null == client) return SKIP_BODY;
	
    //Get the handle to the client alerts model
    ClientAlerts clientAlerts = (ClientAlerts)client.getElement(cAlertsString);
    
    // For certain cases, we want a plain, text-only mode, so look for this value
    String textMap = super.pageContext.getRequest().getParameter("textMap");

    // Only write failures (IOException) are caught here; a missing ClientAlerts and an empty alert
    // list both produce the same "no alerts" output.
    try {
      //Make sure clientAlerts was found, otherwise output appropriate message
      if (clientAlerts != null) {
	    //Get alerts information from clientAlerts
	    List<AlertInfo> alerts = clientAlerts.getAlerts();
	    
	    //Check if we have any alerts, otherwise output appropriate message
	    if (null != alerts && false == alerts.isEmpty()) {	      	      
			// Opens the row and inner table that hold every alert row. The 160-pixel spacer cell
			// is left out whenever a textMap parameter is present, whatever its value.
			super.pageContext.getOut().println("<tr>");
			if (textMap == null) super.pageContext.getOut().println("   <td width=\"160\" nowrap>&nbsp;</td>");
			super.pageContext.getOut().println("   <td width=\"100%\" valign=\"top\">");	
			super.pageContext.getOut().println("     <table width=\"100%\" border=\"0\">");  

	        //For each alert, show problem summary along with current device status
	        Iterator iter = alerts.iterator();
	        while (iter.hasNext()) {
	          AlertInfo curAlert = (AlertInfo)iter.next();
	          String devAddr = curAlert.getDevAddress();
	          Device dev = null;
	          String deviceName = "";
	          try {
	            deviceName = (String)super.pageContext.getRequest().getAttribute("device");
	            // Looks up the alert's device so its UIConfig can be remembered in m_uic for
	            // showAlert. If the lookup throws, dev stays null and the alert is still shown,
	            // using the default device link.
	            dev = ((DeviceEnumerator)super.pageContext.getSession().getAttribute("DeviceManager")).getDevice(curAlert.getDevAddress());
				if (null!= dev) {
			    	Boolean useUIConfig = (Boolean)dev.getElement("useUIConfig");
			    	if (null != useUIConfig && useUIConfig.booleanValue()) {
		        		m_uic = (UIConfig)dev.getElement("UIConfigurationAttribute");		    	
	                }
				}
			} catch (EnumerationException e) {
	            // We should never reach this, but if we do, then let's see it.
	            LogFile.msg("AlertsSummaryTag: EnumerationException" + e.toString());
	            //Send the report to a JSP page for real error reporting to the user.
	            try {
	              // Sends the error message key as a query parameter to the included error page.
	              // Any failure of the include is swallowed, so the loop goes on to the next
	              // alert.
	              StringBuffer sb = new StringBuffer("/");
	              String errorPage = "/ErrorPageInclude.jsp";
	              sb.append(errorPage)
	                .append("?").append("param").append("=").append("nouse")
	                .append("&").append("message").append("=")
	                .append("res_err_v1");
	              super.pageContext.include(sb.toString());
	            } catch (Exception ex) {
	            }
	          }
	          // showAlert closes the inner table after its row and opens a new one, so a table is
	          // always open for the next alert and for the closing tags that follow the loop.
	          showAlert(curAlert, dev);
	        }
	        super.pageContext.getOut().println("     </table>");
	        super.pageContext.getOut().println("   </td>");
	        super.pageContext.getOut().println("</tr>");
	        
	      } else {
	  	      // Reached when ClientAlerts exists but its list is null or empty.
	  	      super.pageContext.getOut().println(m_sf.getString("res_No_Alerts"));
	   	      super.pageContext.getOut().println("<p>");
	   	      super.pageContext.getOut().println("<hr>");
	        
	      }
	    } else {
	          // Reached when the client has no ClientAlerts element; the page shows the same text
	          // as for an empty list.
	          super.pageContext.getOut().println(m_sf.getString("res_No_Alerts"));
	          super.pageContext.getOut().println("<p>");
	          super.pageContext.getOut().println("<hr>");
	    }
	    
	    //Display any StatClient devices and reporting status    
	    Set devsWithStatErrs = (clientAlerts != null) ? clientAlerts.getDevicesWithAlerts() : null;    
	    // The status section appears only when ClientAlerts exists and reports at least one
	    // device. Each set element is a device address string.
	    if (devsWithStatErrs != null && false == devsWithStatErrs.isEmpty()) {
		        super.pageContext.getOut().println("<tr>");
				if (textMap == null) super.pageContext.getOut().println("   <td width=\"160\" nowrap>&nbsp;</td>");
				super.pageContext.getOut().println("   <td width=\"100%\" valign=\"top\">");
	            super.pageContext.getOut().println("     <table width=\"100%\" border=\"0\">");
	            
	            // Header row with model, name and status-alert labels, plus an empty cell for the
	            // link column.
	            super.pageContext.getOut().println("<tr>");
	            super.pageContext.getOut().println("   <td width=\"25%\">");
	            super.pageContext.getOut().println("     <font face=\"Arial, Helvetica, sans-serif\">");
	            super.pageContext.getOut().println(m_sf.getString("res_Printer_Model_Colon"));
	            super.pageContext.getOut().println("     </font>");
	            super.pageContext.getOut().println("   </td>");
	            super.pageContext.getOut().println("   <td width=\"25%\">");
	            super.pageContext.getOut().println("     <font face=\"Arial, Helvetica, sans-serif\">");
	            super.pageContext.getOut().println(m_sf.getString("res_Printer_Name_Colon"));
	            super.pageContext.getOut().println("     </font>");
	            super.pageContext.getOut().println("   </td>");
	            super.pageContext.getOut().println("   <td width=\"15%\">");
	            super.pageContext.getOut().println("     <font face=\"Arial, Helvetica, sans-serif\">");
	            super.pageContext.getOut().println(m_sf.getString("res_Status_Alerts_Colon"));
	            super.pageContext.getOut().println("     </font>");
	            super.pageContext.getOut().println("   </td>");
				super.pageContext.getOut().println("   <td width=\"160\" nowrap>&nbsp;</td>");
	            super.pageContext.getOut().println("</tr>");
	            
	            // Alternates between 0 and 1. The first row gets the light gray background and
	            // sets the flag to 1, the second row gets the other color and resets it to 0, and
	            // so on.
	            int rowColorFlip = 0; //Set the initial row color toggle flag
	            	            
	            //For each device with status errors, display device model, friendly name, 
	            //  status alert on/off, and link to SetUpStatus
	            Iterator iter = devsWithStatErrs.iterator();
	            while (iter.hasNext()) {
	              // The address string is the key for getDevice, getFriendlyNames,
	              // getClientAlertsDevice and the PersistenceManager lookup.
	              String curDev = (String)iter.next();
	              String model = new String();
	              String friendly = new String();
	              Set otherFriendly = new HashSet();
	              Device dev = null;
       		      String statusAlertsOnOff = "";
				  // Holds this device's alert settings; its "alertsOnOff" entry fills the status
				  // column.
				  ClientAlertsDevice cad = clientAlerts.getClientAlertsDevice(curDev);
	              try {
		      		// A device that cannot be fetched is left out.
		      		dev = client.getDevice(curDev);
		      		if (null == dev) continue;
		      		model = (String)dev.getElement("Model");
		      		Iterator iterNames = client.getFriendlyNames(curDev);
		      		// The first friendly name goes in the main row. The others are gathered into a
		      		// HashSet, so duplicates collapse and their extra rows follow the set's order,
		      		// not the iterator's.
		      		if (iterNames.hasNext()) friendly = (String)iterNames.next();
		      		while (iterNames.hasNext()) {
		      			otherFriendly.add((String)iterNames.next());
		      		}					
		      		Map msMap = cad.getAlertsSettings();
		    		statusAlertsOnOff = (String)msMap.get("alertsOnOff");
	  			} catch (EnumerationException e) {
	  	          	LogFile.msg("AlertsSummaryTag: " + e.toString());
	  	          	// A device whose lookup throws is logged and skipped, and no row is written
	  	          	// for it.
	  	          	continue;
	  	        }
	              	              
	              //Get configuration information of device for alerts URL
	              String address = (String)dev.getElement("address");
				  String baseDevURI = (String)dev.getElement("baseDeviceURI");
	              String category = null;
	              String position = null;
	              Boolean useUIConfig = (Boolean)dev.getElement("useUIConfig");
	              UIConfig uiConfig = null;
	              if (null != useUIConfig && useUIConfig.booleanValue()) {
	                uiConfig = (UIConfig)dev.getElement("UIConfigurationAttribute");
	              }

		      	  // A "SetUpStatusAlerts" navigation entry in the device's UIConfig supplies the
		      	  // link's category and position when present.
		      	  if (null != uiConfig) {    	    
	                UIConfigNavEntry navEntry = (UIConfigNavEntry)uiConfig.getNavigationEntry("SetUpStatusAlerts");
	        	    if (null != navEntry) {
				      category = navEntry.m_category;
					  position = navEntry.m_position;
	        	    }
	              }
	              // Without a category from UIConfig, the device's "alertsCategory" is used, or
	              // "1" if absent. Position is forced to "0" here even if a nav entry gave one;
	              // for example, a device with no UIConfig and no alertsCategory gets cat=1&pos=0.
	              if (null == category) {
	                category = (String)dev.getElement("alertsCategory");
	                if (null == category) category = "1";
	                position = "0";
	              }
				  
				  // The first color is written while the flag is 0, and the flag is then advanced
				  // so the next row takes the else branch.
				  if (rowColorFlip == 0) {
			        super.pageContext.getOut().println("     <tr bgcolor=#E6E6E6>");
				    rowColorFlip++;		
		          } else {
				    rowColorFlip = 0;
			        super.pageContext.getOut().println("     <tr bgcolor=#CCCCCCC>");
				  }
			      super.pageContext.getOut().println("        <td width=\"25%\">");
			      super.pageContext.getOut().println("           <font face=\"Arial, Helvetica, sans-serif\">");
		          super.pageContext.getOut().println(escapeHtml(model));
			      super.pageContext.getOut().println("           </font>");
			      super.pageContext.getOut().println("        </td>");

			      super.pageContext.getOut().println("        <td width=\"25%\">");
			      super.pageContext.getOut().println("           <font face=\"Arial, Helvetica, sans-serif\">");
	              super.pageContext.getOut().println(escapeHtml(friendly));
			      super.pageContext.getOut().println("           </font>");
			      super.pageContext.getOut().println("        </td>");

			      super.pageContext.getOut().println("        <td width=\"15%\">");
			      super.pageContext.getOut().println("           <font face=\"Arial, Helvetica, sans-serif\">");
			      super.pageContext.getOut().println(escapeHtml(statusAlertsOnOff));
			      super.pageContext.getOut().println("           </font>");
			      super.pageContext.getOut().println("        </td>");
	
	              super.pageContext.getOut().println("        <td>");
			      super.pageContext.getOut().println("           <font face=\"Arial, Helvetica, sans-serif\">");
			      
				  // Category "0" of the device layout supplies the servlet name and default JSP
				  // used to build the setup link.
				  LayoutAttribute layout = (LayoutAttribute)dev.getElement("LayoutAttribute");
                  Attribute deviceStatusEntry = (CategoryAttribute)layout.getElement("0");
                  String servlet = (String)deviceStatusEntry.getElement("servlet");
			      String textMapJsp = (String)deviceStatusEntry.getElement("JSP");

                  String jspStr = "";
                  textMap = super.pageContext.getRequest().getParameter("textMap");
                  // A stored value of exactly "true" (case-sensitive compareTo) for this device
                  // and client forces text-only mode, the same as a textMap request parameter.
                  String alwaysTextOnly = (String) PersistenceManager.GetObject("alwaysTextOnly", curDev, CID);
                  if (textMap != null || (alwaysTextOnly != null && alwaysTextOnly.compareTo("true") == 0)) {
                  	jspStr = "&textMap=true";
                  	textMapJsp = "DeviceTextMap.jsp";
                  }
			      // Produces
			      // base/controller/servlet/address/jsp?device=address&cat=category&pos=position,
			      // with &textMap=true appended in text-only mode; the parts are appended without
			      // escaping.
			      super.pageContext.getOut().println(new StringBuffer()
				.append("              <a href=\"").append(m_baseServerURI).append("/").append("controller").append("/")
				.append(servlet).append("/")
				.append(address).append("/")
				.append(textMapJsp).append("?")
				.append("device").append("=").append(address)
				.append("&").append("cat").append("=").append(category)
				.append("&").append("pos").append("=").append(position)
                                .append(jspStr)
				.append("\">").append(m_sf.getString("res_Setup_Status_Alerts"))
				.append("</a>").toString());
			      
			      super.pageContext.getOut().println("          </font>");
			      super.pageContext.getOut().println("      </td>");
			      super.pageContext.getOut().println("   </tr>");
			      
			      //If the device had multiple friendlyNames, show each on a row by itself
			      Iterator friendlyIter = otherFriendly.iterator();
			      // Each additional friendly name gets its own row under the name column, with a
			      // blank first cell.
			      while (friendlyIter.hasNext()) {
			        String nextFriendly = (String)friendlyIter.next();
			        super.pageContext.getOut().println("<tr>");
			        super.pageContext.getOut().println("  <td width=\"27%\">&nbsp;</td>");
			        super.pageContext.getOut().println("  <td width=\"27%\">");
			        super.pageContext.getOut().println("     <font face=\"Arial, Helvetica, sans-serif\">");
			        super.pageContext.getOut().println(escapeHtml(nextFriendly));
			        super.pageContext.getOut().println("     </font>");
			        super.pageContext.getOut().println("  </td>");
			        super.pageContext.getOut().println("</tr>");
			      }
	            }
	    }
    	// These closing tags are written after both sections, whether or not the status section
    	// opened its own table.
    	super.pageContext.getOut().println("       </table>");
    	super.pageContext.getOut().println("       </td>");
    	super.pageContext.getOut().println("   </tr>");
    } catch ( IOException ioe ) {
      // Write failures are only logged; the tag still returns SKIP_BODY.
      LogFile.msg("AlertsSummaryTag " + ioe.toString());
    }
    return SKIP_BODY;
  }

  /**
   * Writes one alert as a table row: a severity icon, the short description, a device link showing
   * the friendly name and address, and optional help and order-supplies links. It first fills the
   * AlertInfo's display text from the localized strings using the alert's own keys, so it depends
   * on m_sf and m_baseServerURI being set by doStartTag.
   */
  public void showAlert(AlertInfo alert, Device dev) {
    
    String errorInfo = m_sf.getString("res_Error_Graphic_Hover");
    String warningInfo = m_sf.getString("res_Warning_Graphic_Hover");
    String titlePrinter = m_sf.getString("res_Printer_Link_Hover");
    String help = m_sf.getString("res_Help_Link");
    String helpInfo = m_sf.getString("res_Help_Link_Hover");
    String orderSupplies = m_sf.getString("res_Order_Supplies");
    String titleOrderSupplies = m_sf.getString("res_Order_supplies_for");    
    // Default device link, replaced only when m_uic was set while walking the alerts and the
    // alert's device is known.
    String deviceToolboxURL = "http://localhost:5225/Toolbox/ToolBox.jsp";
    String deviceModel="";
    try {
    	  if (null != dev) deviceModel = (String)dev.getElement("Model");
	      // Descriptions are resolved through the alert's long and short description keys, so they
	      // appear in the session's language.
	      alert.setLongDescription(m_sf.getString(alert.getLDKey()));
	      alert.setShortDescription(m_sf.getString(alert.getSDKey()));

	      //set HELP URL text in the alert
	      alert.setHelpURLText( m_sf.getString("res_Help") );

	      //set caption key in the alert
	      alert.setCaption( m_sf.getString("res_HP_Device_Alert") );

	      //set Order supplies URL text in the alert
	      if (null != alert.getOrderSuppliesURL())
		      alert.setOrderSuppliesURLText( m_sf.getString("res_Order_Supplies"));

	      String alertPage = null;
	      // The link comes from the "ToolboxDefault" navigation entry, and only when both a
	      // remembered UIConfig and this alert's device are present.
	      if( null != m_uic && null != dev ) {
	          deviceToolboxURL=m_uic.getNavEntryLink("ToolboxDefault",dev);
	      }


	      super.pageContext.getOut().println("<tr>");
		  
		  // Only the exact string "ERROR" gets the error icon; every other severity gets the
		  // warning icon.
		  if(alert.getSeverity().equals("ERROR")){
				super.pageContext.getOut().println(new StringBuffer()
							.append("  <td width=\"5%\"><img alt='").append(errorInfo).append("' src=\"").append(m_baseServerURI).append("/images/error.gif\"></td>").toString());
		  }
		  else{
				super.pageContext.getOut().println(new StringBuffer()
					.append("  <td width=\"5%\"><img alt='").append(warningInfo).append("' src=\"").append(m_baseServerURI).append("/images/warning.gif\"></td>").toString());
		  }	    
			// The short description written here is the localized text set above from the alert's
			// key.
			super.pageContext.getOut().println(new StringBuffer()
					  .append("  <td width=\"20%\"><font face=\"Arial, Helvetica, sans-serif\" size=\"2\">")
					   .append(alert.getShortDescription())
					   .append("</td>").toString());
			
		    super.pageContext.getOut().println("  <td width=\"47%\">");
			super.pageContext.getOut().println("      <p><center><font face=\"Arial, Helvetica, sans-serif\" size=\"2\">");
				
			super.pageContext.getOut().println(new StringBuffer()
				  			 .append("      <a title='").append(titlePrinter).append("' href=\"").append(deviceToolboxURL).append("\">").toString());
			super.pageContext.getOut().println(new StringBuffer()
					  .append("                  <br><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\">")
					   .append(escapeHtml(alert.getFriendlyName()))
					   .append("</b>").toString());
			super.pageContext.getOut().println(new StringBuffer().append("                  </a>")
					   .append("<br><font face=\"Arial, Helvetica, sans-serif\" size=\"2\">")
					   .append(escapeHtml(alert.getDevAddress()))
					   .append("</font></center><br>").toString());
	        super.pageContext.getOut().println("  </td>");
			
			String urlHelp = alert.getHelpURL();
			// The help cell is written only for a non-null, non-empty URL, and the URL is escaped
			// before going into the href attribute.
			if (null != urlHelp && false == urlHelp.equals("")){
				  super.pageContext.getOut().println(new StringBuffer()
					 	.append("  <td width=\"16%\"><center> <img alt='")
							.append(help).append("' src=\"").append(m_baseServerURI).append("/images/help.jpg\"")
							.append(" width=\"17\" height=\"19\" align=\"top\"> <font face=\"Arial, Helvetica, sans-serif\" size=\"2\">")
							.append("<a title='").append(helpInfo).append("' href=\" ").append(escapeHtml(urlHelp)).append("\">")
							.append(help)
				   			.append("</a></td></center>")
				   			.toString());
			  }
			
			String urlOrderSupplies = alert.getOrderSuppliesURL();
			// Like the help cell, the order-supplies cell is written only when the alert has a
			// non-empty URL.
			if (null != urlOrderSupplies && false == urlOrderSupplies.equals("")) {
				  super.pageContext.getOut().println(new StringBuffer()
					.append("  <td width=\"16%\"><center><font face=\"Arial, Helvetica, sans-serif\" size=\"2\">")
					.append("<a title='").append(titleOrderSupplies).append("' href=\" ").append(escapeHtml(urlOrderSupplies)).append("\">")
					.append(orderSupplies)
				   	.append("</a></td></center>")
				   	.toString());
			   }
	
		    super.pageContext.getOut().println("  <td width=\"15%\">&nbsp;</td>");
		    super.pageContext.getOut().println("  </center>");
		    super.pageContext.getOut().println("</tr>");
		    // Ends the current inner table, draws a rule and opens a fresh table, leaving one open
		    // for the next alert or for the closing tags in doStartTag.
		    super.pageContext.getOut().println("</table>" + "<hr>" + "<table width=\"100%\" border=\"0\">");
	      
      } catch ( IOException ioe ) {
        LogFile.msg("AlertsSummaryTag " + ioe.toString());
      }
    }

  /**
   * Escapes the five HTML-special characters; null maps to null. For example, "A&B <x>" becomes
   * "A&amp;B &lt;x&gt;".
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    // The initial capacity is the input length; the builder grows when escaping makes the output
    // longer.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // The single quote is escaped as well because this page writes attributes quoted both ways
        // ('alt' and 'title' use single quotes, 'href' uses double).
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
