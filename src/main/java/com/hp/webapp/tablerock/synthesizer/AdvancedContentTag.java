package com.hp.webapp.tablerock.synthesizer;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.LanguageConstants;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.MenuAttribute;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.UIConfig;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.tagext.TagSupport;

/*************************************************************
//
//  AdvancedContentTag.java
//
//  Synopsis:
//		This class represents a content tag used in Advanced page.  The
//		content tag handles retrieving and displaying the Advanced page.
//
************************************************************/
public class AdvancedContentTag extends TagSupport implements IHWEPConstants, IDevKitConstants {

	/**
	 * These fields carry per-request state from doStartTag to the write helpers.
	 */
	private String m_baseServerURI;
	private String m_baseProductURI;
	private String m_base;
	private String m_baseDeviceURI;
	private Device m_currentDevice;

	private String m_devName;
	private String m_address;
	private LayoutAttribute m_synthesizerAttrib;
	private Attribute m_languageAttribute;  //this attribute is used to test against for privately named string files
	private String m_layout;
	private Integer m_selectedCategory = null;
	private Integer m_selectedPosition = null;
	/**
	 * Set only when this tag writes the page itself; null means no menu selection.
	 */
	private MenuSelection m_selectedMenu = null; // hold a vector of selected items
	private Vector m_verticalLineDraw = null; // in the menu this vector holds true for each vertical lines
	private String m_contentURL;
	private String m_altContentURLParam = null; // this param holds the URL which contains the alternate info to display

	private StringFactory m_sf;
	private String m_language;

	private String m_connectionType;

	//**************************************************************
	//  doStartTag
	//  This method is called when the JSP tag is initially run up.
	//
	//  Listed below are some request parameters required for this
	//      content tag.
	//
	//  Params:
	//      String advDevice		device name
	//
	//**************************************************************	  
	public int doStartTag() {
		int iReturn = SKIP_BODY;

		//********************************************************
		// Grab the request parameters and any session variables we
		// need.
		//********************************************************
		m_devName = super.pageContext.getRequest().getParameter("advDevice");

		try {
			m_baseServerURI = (String) super.pageContext.getSession().getAttribute("baseServerURI");

			// The "DeviceManager" session attribute holds the enumerator; the device is looked up
			// by the advDevice name.
			DeviceEnumerator enu = (DeviceEnumerator) super.pageContext.getSession().getAttribute("DeviceManager");
			m_currentDevice = enu.getDevice(m_devName);
			m_address = (String) m_currentDevice.getElement("address");

			m_baseDeviceURI = (String) m_currentDevice.getElement("baseDeviceURI");

			String catIndexString = super.pageContext.getRequest().getParameter("cat");
			String posIndexString = super.pageContext.getRequest().getParameter("pos");
			String menuIndexString = super.pageContext.getRequest().getParameter("menu");

			// if menuIndex == null => pump empty to builder

			if (menuIndexString != null && menuIndexString.equals("null") == true) {
				menuIndexString = null;
			}

			MenuSelection ms = null;
			m_verticalLineDraw = null;
			if (menuIndexString != null) {
				ms = new MenuSelection(menuIndexString);
				// The number of selected levels is only the initial capacity. The Vector starts
				// empty, and writeMenu fills it one entry per expanded level.
				m_verticalLineDraw = new Vector(ms.count());
			}

			// determine alternate content URL parameter if provided in the requester space
			m_altContentURLParam = super.pageContext.getRequest().getParameter("altContent");
			// altContent later becomes a content path under the product folder. A value with a
			// ".." segment is therefore dropped and logged, and the page falls back to the
			// configured contentURL of the category or position.
			if (m_altContentURLParam != null && !staysInsideProductFolder(m_altContentURLParam)) {
				LogFile.msg("AdvancedContentTag: ignoring altContent outside of the product folder");
				m_altContentURLParam = null;
			}

			//This attribute is used only to determine if this xml file contains a Websettings category
			m_languageAttribute = (Attribute) super.pageContext.getRequest().getAttribute("deviceResponse");

			//****************************************************
			//  Do all the synthesizer related stuff
			//****************************************************
			try {
				// Get the Synthesizer Attribute
				if (m_languageAttribute == null) {

					m_synthesizerAttrib = (LayoutAttribute) m_currentDevice.getElement("SynthesizerAttribute");
					CategoryAttribute catAttrib = (CategoryAttribute) m_synthesizerAttrib.getElement(catIndexString);

					PositionAttribute posAttrib = (PositionAttribute)catAttrib.getElement(posIndexString);
					
					String xmlURL;
					String urlType;
					Attribute menuAttrib;
					// The assignment inside the condition looks up the selected menu item. If
					// there is no selection or no such item, the position's own URL is used
					// instead. Only the position branch turns a missing xmlURL into an empty
					// string.
					if( ms != null && (menuAttrib = (MenuAttribute)posAttrib.getElement(ms.toString())) != null ){
						xmlURL = (String)menuAttrib.getElement("xmlURL");
						urlType = (String)menuAttrib.getElement("urlType");
					} else {
						// no selected menu item available, use the position
						xmlURL = (String)posAttrib.getElement("xmlURL");
						urlType = (String)posAttrib.getElement("urlType");
						if (xmlURL == null) {
							xmlURL  = "";
						}
					}
					
					// These page attributes feed the tag body; devRequest holds the XML URL to
					// request from the device.
					super.pageContext.setAttribute("devRequest", xmlURL);
					// A missing urlType defaults to "GET_POST".
					if( urlType == null ){
						urlType = "GET_POST";
					}
					super.pageContext.setAttribute("urlType", urlType);
					super.pageContext.setAttribute("Controller", "servlet.controller");
					super.pageContext.setAttribute("baseProductURI", (String)m_currentDevice.getElement("baseProductURI"));
					super.pageContext.setAttribute("baseServerURI", (String)super.pageContext.getSession().getAttribute("baseServerURI"));
					// Only this branch lets the JSP body run. Every other path returns SKIP_BODY
					// and writes its output directly.
					iReturn = EVAL_BODY_INCLUDE;
				} else {
					//Get language strings object from session
					m_sf = (StringFactory) super.pageContext.getSession().getAttribute("GlobalStrings");
					m_language = m_sf.getLanguage();

					// Get the Synthesizer Attribute
					m_synthesizerAttrib = (LayoutAttribute) m_currentDevice.getElement("SynthesizerAttribute");
					if (m_synthesizerAttrib != null) {
						// there are categories available
						// Make sure all params are populated. If not, then assign
						// the default values.
						if (catIndexString == null || posIndexString == null) {
							catIndexString = "0";
							posIndexString = "0";
						}
						// if menuIndex == null => pump empty to builder
						if (menuIndexString == null) {
							ms = null;
						}
						// determine the selected category, position, menu
						m_selectedCategory = new Integer(catIndexString);
						m_selectedPosition = new Integer(posIndexString);
						m_selectedMenu = ms;

						m_baseProductURI = (String) m_currentDevice.getElement("baseProductURI");
						//****************************************************************
						//  If we have a Network connection type, then a link is written
						//  out that will bring up the internal HP Jetdirect server
						//****************************************************************
						m_connectionType = (String)m_currentDevice.getElement("Connection");

						DebugOutput.println("AdvancedContentTag:  Connection Type: " + m_connectionType, 3);
						
						// This must run after the selected category and position are set, because
						// the script's URL embeds both.
						writeJavaScriptLinkToAlternateContent();
						writeCategoryTabs();
					} else {
						// A device without a synthesizer layout gets the language-attribute error
						// page, with its address passed along.
						super.pageContext.include("/" + "/" + "ErrorPageInclude.jsp?param=nouse&" + "message" + "=" + "res_err_no_device_language_attrib" + "&" + "device" + "=" + m_currentDevice. getElement( "address" ));
					}
				}
			}
			catch (Exception e) {
				// If including the error page fails as well, the exception is dropped so the tag
				// still returns normally.
				try {
					super.pageContext.include("/" + "/" + "ErrorPageInclude.jsp?param=nouse&" + "message" + "=" + "res_err_v2" + "&" + "device" + "=" + m_currentDevice. getElement( "address" ));
				}
				catch (Exception back) {
					//fail gracefully
				}
			}
		}
		catch (EnumerationException d) {
			// The device may not be resolvable here, so this error page gets no device parameter.
			LogFile.msg("AdvancedContentTag " + d.toString());
			try {
				super.pageContext.include("/" + "/" + "ErrorPageInclude.jsp?param=nouse&" + "message" + "=" + "res_err_v1");
			}
			catch (Exception back) {
				// fail gracefully
			}
		}

		return iReturn;
	}

	//**************************************************************
	//  doAfterBody
	//     Do nothing
	//**************************************************************
	public int doAfterBody() {
		return SKIP_PAGE;
	}

	//*****************************************************************
	//  writeCategoryTabs
	//
	//  Synopsis:
	//     Put out all the Tabs at the top of the page corresponding to
	//     each Category in the XML
	//
	//  Params:
	//     None
	//
	//  Returns:
	//     void
	//*****************************************************************
	private void writeCategoryTabs() {

		((Attribute) m_synthesizerAttrib).getNameIterator(null);

		Integer maxCats = m_synthesizerAttrib.getNumCategories();
		String title = "";
		String tabURL = "";
		String menuText = "";
		String menuTextH = "";
		String menuPlus = "";
		String description = "";
		String imageName = "";
		String height = "";
		// UI Configurable
		String tabType = null;
		String localizedTitle = null;
		String localizedDescription = null;
		/*  The following boolean will be used to see whether the UI configuration value having
		useUIConfig name exists in the device object. And if exists then the value will be read.
		If the value is true, then configuration value are read from the UIConfigurationAttribute
		stored in the device object.*/
		Boolean useUIConfig = (Boolean) m_currentDevice.getElement( "useUIConfig" );
		Attribute uiAttrib = null;

		try {
			super.pageContext.getOut().println("<!-- Category Tabs -->");
			//Do the tabs at the top first 
			super.pageContext.getOut().println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"22\"><tr bgcolor=\"#FFCC66\">");

			// Writes one tab per category; categories are keyed by their index as a string, from
			// "0" up to the count minus one.
			for (int i = 0; i < maxCats.intValue(); i++) {
				Integer intIndex = new Integer(i);
				Attribute tabAttrib = (CategoryAttribute) ((Attribute)m_synthesizerAttrib).getElement(intIndex.toString());

				title = (String) tabAttrib.getElement("title");
				description = (String) tabAttrib.getElement("description");
				tabType = (String) tabAttrib.getElement("tabType");
				
				if (m_sf != null) {
					localizedTitle = m_sf.getString(title);
					localizedDescription = m_sf.getString(description);
				}

				if (title == null) {
					title = "No Category Title Provided";
					description = "";
				}
				// When the factory returns a localized string, it replaces the raw key used as the
				// title or description.
				if (localizedTitle != null) {
					title = localizedTitle.toString();
				}
				if (localizedDescription != null) {
					description = localizedDescription.toString();
				}
				if ((tabType != null) && (tabType.equals("toggle_button"))) {
					// the toggle button links to the first position of the layout
					LayoutAttribute layout = (LayoutAttribute) m_currentDevice.getElement("LayoutAttribute");
					// A toggle tab always targets category 0, position 0 of the device's
					// "LayoutAttribute", not the synthesizer layout. It goes through the
					// controller path, using the servlet and JSP named by that position.
					Attribute posAttrib = (PositionAttribute) ((CategoryAttribute) layout.getElement("0")).getElement("0");
					String servlet = (String) posAttrib.getElement("servlet");
					String jsp = (String) posAttrib.getElement("JSP");

					tabURL = (m_baseServerURI + "/" +
						"controller" + "/" +
						servlet + "/" +
						m_address + "/" +
						jsp + "?" +
						"device" + "=" +
						m_address + "&" +  // JSP uses this to get proper device
						"cat" + "=0&" +
						"pos" + "=0");
					writeToggleButtonTab(title, tabURL, description);
				} else {
					// use the default behavior as below
					// (us local for man and adv in jump to controller)
					tabURL = "servlet.controller" + "?" +
						"synthesizer" + "=" + "Advanced.jsp" + "&" +
						"advDevice" + "=" + m_currentDevice.getElement("address") + "&" +
						"cat" + "=" + i + "&" +
						"pos" + "=0&" +
						"menu" + "=0";

					String target = "";
					String widthVal = "6";
					String imgLeft = "";
					imgLeft = "";
					String imgMiddle = "";
					imgMiddle = "";
					String imgRight = "";
					imgRight = "";
					String openBold = "";
					String closeBold = "";

					if (i == m_selectedCategory.intValue()) {
						imgLeft = "images/Selected_tab_left.gif";
						imgMiddle = "images/Selected_tab_middle.gif";
						imgRight = "images/Selected_tab_right.gif";
						openBold = "<strong>";
						closeBold = "</strong>";
					} else {
						imgLeft = "images/Unselected_tab_left.gif";
						imgMiddle = "images/Unselected_tab_middle.gif";
						imgRight = "images/Unselected_tab_right.gif";
					}

					super.pageContext.getOut().println("<td width=\"" + widthVal + "\" align=\"right\" nowrap background=" + "\"" + imgLeft + "\"><p align=\"right\">&nbsp;</td>");
					super.pageContext.getOut().println("<td align=\"center\" background=" + "\"" + imgMiddle + "\" nowrap> <a href=" + "\"");
					super.pageContext.getOut().println(tabURL + "\" " + target);
					super.pageContext.getOut().println("style=\"text-decoration: none; color: rgb(0,0,0)\"" + "title =\"" + description + "\">" + openBold + "<font face=\"Helvetica, Arial\" color=\"#000000\" size=\"3\"> " + "&nbsp;&nbsp;&nbsp;" + title + "&nbsp;&nbsp;&nbsp;" + "</font>" + closeBold + "</a></td>");
					super.pageContext.getOut().println("<td width=\"" + widthVal + "\" nowrap background=" + "\"" + imgRight + "\">&nbsp; </td>");
				}
			}

			//******************************************************
			//  Put out the Advanced tab for Network connection
			//  type, in which case we want the following text to come out:
			//		http://xxx.xxx.xxx.xxx/hp/jetdirect
			//  and if the connection is NetworkEX, then we need to change the address

			if (m_connectionType.startsWith("Network")) {

				DebugOutput.println("AdvancedContentTag:  NETWORK Connection Detected. Inserting Network Link.", 3);
				// set defaults
				String widthVal;
				widthVal = "80";
				String imgLeft;
				imgLeft = "images/Advanced_tab_left.gif";
				String imgMiddle;
				imgMiddle = "images/Advanced_tab_middle.gif";
				String imgRight;
				imgRight = "images/Advanced_tab_right.gif";

				// check and assign UI configuration values if any and provided by the user
				if( useUIConfig != null && useUIConfig == true ){
					UIConfig uiConfigAttrib = (UIConfig)m_currentDevice.getElement("UIConfigurationAttribute");
					String buttonType = uiConfigAttrib.getConfigurationValue("networkLinkFormat");
					if( buttonType != null && buttonType.equals("button") ){
						widthVal = "3";
						imgLeft = "images/Button_left.gif";
						imgMiddle = "images/Button_middle.gif";
						imgRight = "images/Button_right.gif";
					}
				}

				String openBold = "";
				String closeBold = "";

				String address = (String) m_currentDevice.getElement("address");
				String addressString;
				if (m_connectionType.compareTo("NetworkEX") == 0) {
					addressString = "http://" + address + "/";
				}
				else // pick up network by default
				{
					addressString = "http://" + address + "/" + "hp" + "/" + "jetdirect";
				}

				String name = m_sf.getString("res_cat_network_title");
				String descriptionText = m_sf.getString("res_cat_network_descr");

				// call the helper routinue to assemble and place the tab placing no prefix or suffix
				writeAdvancedTab(widthVal, imgLeft, imgMiddle, imgRight, addressString, " target=\"_blank\" ", name, descriptionText, openBold, closeBold);
			}

			//*******************************************************
			//Output the area that every page should contain:
			//     -the blue square
			//     -the orange bar background
			super.pageContext.getOut().println("<script language=\"JavaScript\">" +
				"  if ((navigator.appVersion.indexOf(\"(X11\") != -1) &&  (navigator.userAgent.indexOf(\"Linux\") == -1))" +
				"  {document.writeln('<td width=\"92%\" background=\"images/Tab_extender_right.gif\">');}" +
				"  else  {document.writeln('<td width=\"60%\" background=\"images/Tab_extender_right.gif\">');}" +
				"</script>");

			super.pageContext.getOut().println("&nbsp; </tr></table>");
			super.pageContext.getOut().println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" height=\"20\"><tr><td width=\"171\" nowrap bgcolor=\"#FFCC66\" background=\"images/Tab_base1.gif\">&nbsp; </td><td nowrap bgcolor=\"#FFCC66\" background=\"images/Tab_base2.gif\">&nbsp; </td></tr></table>");

			//Get the Category that was pressed in the tab and output everything necessary, including position buttons or just a link
			CategoryAttribute selectedCategoryAttrib = (CategoryAttribute) ((Attribute)m_synthesizerAttrib).getElement(m_selectedCategory.toString());

			//Open the left menu table
			super.pageContext.getOut().println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"160\" bgcolor=\"#FFCC66\" summary=\"Information category menu options\">");

			// If there are positions then we need to display those, else, get it's contentURL and just
			// display that information
			if (selectedCategoryAttrib.getNumPositions().intValue() > 0) {
				//There are position buttons available, write them
				writePositionButtons(selectedCategoryAttrib);
			} else {
				// determine alternate content URL parameter if provided in the requester space
				if( m_altContentURLParam != null ){
					m_contentURL = m_altContentURLParam;
				}else{
					m_contentURL = (String) ((Attribute)selectedCategoryAttrib).getElement("contentURL");
				}
				writeLowerPositionButtonBar(howIsContentToBeProcessed(selectedCategoryAttrib));
			}
		}
		catch (Exception e) {
			String errorMsg = new String("Exception writing Advanced Content category tabs: " + e.getMessage());
			DebugOutput.println(errorMsg, 1);
			LogFile.msg(errorMsg);
		}
	}

	//*****************************************************************
	//  writePositionButtons
	//
	//  Synopsis:
	//     Takes a CategoryAttribute object and builds the position buttons
	//     found in that Category
	//
	//  Params:
	//     CategoryAttribute - Object representing the category that contains
	//                         the position buttons
	//
	//  Returns:
	//     void
	//*****************************************************************
	private void writePositionButtons(CategoryAttribute catAttrib) {

		m_languageAttribute.getNameIterator(null);

		Integer max = catAttrib.getNumPositions();
		String title = "";
		String tabURL = "";
		String menuText = "";
		String menuTextH = "";
		String menuPlus = "";
		String description = "";
		String imageName = "";
		String height = "21";
		String localizedTitle = null;
		String localizedDescription = null;
		int titleLenString = 0; // equals to the length of the title string
		int singleLineLength = LanguageConstants.getSingleLineStringLength(m_language);
		int doubleLineLength = LanguageConstants.getDoubleLineStringLength(m_language);
		Attribute posAttrib = null;

		try {
			for (int i = 0; i < max.intValue(); i++) {
				Integer intIndex = new Integer(i);
				posAttrib = (PositionAttribute) ((Attribute)catAttrib).getElement(intIndex.toString());

				title = (String) posAttrib.getElement("title");
				description = (String) posAttrib.getElement("description");

				if (m_sf != null) {
					localizedTitle = m_sf.getString(title);
					localizedDescription = m_sf.getString(description);
				}

				if (title == null) {
					title = "No Position Title Provided";
					description = "";
				}
				if (localizedTitle != null) {
					title = localizedTitle.toString();
					titleLenString = title.length();
				}
				if (localizedDescription != null) {
					description = localizedDescription.toString();
				}

				tabURL = "servlet.controller" + "?" +
					"synthesizer" + "=" + "Advanced.jsp" + "&" +
					"advDevice" + "=" + m_currentDevice.getElement("address") + "&" +
					"cat" + "=" + m_selectedCategory.toString() + "&" +
					"pos" + "=" + i + "&" +
					"menu" + "=0";

				// This if-else block is for the upper half of the menu
				if (i == m_selectedPosition.intValue()) {
					// Button height grows in 21-pixel steps as the title length passes the
					// language's line limits. With a single-line limit of 20 and a double-line
					// limit of 40, a 30-character title gets the two-line image at height 42, and
					// a 45-character title gets the three-line image at 63. titleLenString changes
					// only when a localized title is found.
					if( titleLenString <= singleLineLength ){
						imageName = "images/Menu_header_selected.gif";
						height = "21";
					}else if( titleLenString > singleLineLength && titleLenString <= doubleLineLength ){
						imageName = "images/Menu_header_selected_2line.gif";
						height = "42";
					}else{
						imageName = "images/Menu_header_selected_3line.gif";
						height = "63";
					}

					// alternate content URL requires the content URL of the current visited element (to preserve the URL source)
					m_contentURL = (String) posAttrib.getElement("contentURL");
				} else {
					if( titleLenString <= singleLineLength ){
						imageName = "images/Menu_header.gif";
						height = "21";
					}else if( titleLenString > singleLineLength && titleLenString <= doubleLineLength ){
						imageName = "images/Menu_header_2line.gif";
						height = "42";
					}else{
						imageName = "images/Menu_header_3line.gif";
						height = "63";
					}
				}

				if (m_languageAttribute == null) {
					//  If the device selected does not have a language attribute then reroute the request to the device servlet
					super.pageContext.forward("controller/Advanced.jsp?cat=" + m_selectedCategory.toString() + "pos=" + i);
				}

				String pVerticalAlign = "middle";
				// Korean, and Chinese with country CN, are bottom-aligned in the button cell;
				// every other language stays vertically centred.
				if( m_sf.getLanguage().compareToIgnoreCase( "ko" ) == 0 ||
					(m_sf.getLanguage().compareToIgnoreCase( "zh" ) == 0 &&
					m_sf.getCountry().compareToIgnoreCase( "cn" ) == 0 ) ){
					pVerticalAlign = "bottom";
				}

				super.pageContext.getOut().println("<tr><td width=\"160\" height=\"" + height + "\" valign=\"" + pVerticalAlign + "\" " + "background=" + "\"" + imageName + "\" >");
				super.pageContext.getOut().println("<p style=\"margin-left: 18\"><a href=" + "\"" + tabURL + "\"");
				super.pageContext.getOut().println("style=\"text-decoration: none;\" title=\"" + description + "\">");
				super.pageContext.getOut().println("<font class=\"mif\" >" + title + "</font></a>");

				super.pageContext.getOut().println("</td></tr>");
			}

			//*********************************************************
			//  Now that all the position buttons are out there, we need
			//  to determine how to process the content for them.
			//  The following section determines how to process it and creates
			//  some background elements
			//*********************************************************
			if( m_altContentURLParam != null ){
				m_contentURL = m_altContentURLParam;
			}
			writeLowerPositionButtonBar(howIsContentToBeProcessed((Attribute)((Attribute)catAttrib).getElement(m_selectedPosition.toString())));

			//Kick off the other menu tree needed
			for (int i = 0; i < max.intValue(); i++) {

				PositionAttribute posAttrib2 = (PositionAttribute) ((Attribute)catAttrib).getElement(new Integer(i).toString());
				if (i == m_selectedPosition.intValue()) {
					//Output the menu tree
					writeMenuTree(posAttrib2);
					break;
				}
			}

		} catch (Exception e) {
			String errorMsg = new String("Exception writing Position buttons: " + e.getMessage());
			DebugOutput.println(errorMsg, 1);
			LogFile.msg(errorMsg);
		}

	}

	//*****************************************************************
	//  writeMenuTree
	//
	//  Synopsis:
	//     Takes a PositionAttribute object and checks to see if it has
	//     any menus under it.  If it does, it goes on to write them
	//     out.
	//
	//  Params:
	//     Attribute
	//
	//  Returns:
	//     void
	//*****************************************************************
	private void writeMenuTree(PositionAttribute posAttrib) {

		try {

			// A position without menus writes neither a tree nor menu content.
			if (posAttrib.getNumMenus().intValue() == 0) {
				// there are no menu to display
				return;
			}

			String selectMenu = "";
			String configDevice = "";
			String configDeviceText = "";

			// The URL ends with "menu=" so writeMenu can append the dotted sub index path.
			String baseURL = "servlet.controller" + "?" +
				"synthesizer" + "=" + "Advanced.jsp" + "&" +
				"advDevice" + "=" + m_currentDevice.getElement("address") + "&" +
				"cat" + "=" + m_selectedCategory.toString() + "&" +
				"pos" + "=" + m_selectedPosition.toString() + "&" +
				"menu" + "=";

			if (m_sf != null) {
				selectMenu = m_sf.getString("res_Select_Menu");
				configDevice = m_sf.getString("res_Configure_Device");
				configDeviceText = m_sf.getString("res_Configure_Device_Text");
			}

			super.pageContext.getOut().println("<div class=\"contentarea\">");

			super.pageContext.getOut().println("<table class=\"hpTable\">");
			super.pageContext.getOut().println("<tr>");
			super.pageContext.getOut().println("<td nowrap  height=\"40\" valign=\"top\" align=\"left\"   background=\"images/Blue_line_header.gif\">");
			super.pageContext.getOut().println("<div class=\"hpPageTitle\" >" + configDevice + "</div>");
			super.pageContext.getOut().println("</td>");
			super.pageContext.getOut().println("<tr>");
			super.pageContext.getOut().println("<td>");
			super.pageContext.getOut().println("<div  class=\"hpPageText\" >" + configDeviceText + "</div>");
			super.pageContext.getOut().println("</td>");
			super.pageContext.getOut().println("</tr>");
			super.pageContext.getOut().println("</tr>");
			super.pageContext.getOut().println("</table>");

			super.pageContext.getOut().println("<!-- Main Content Area -->");
			super.pageContext.getOut().println("<div>");	//This div will display the left menu bar

			super.pageContext.getOut().println("<table class=\"hpTable\">");
			super.pageContext.getOut().println("<tr>");
			super.pageContext.getOut().println("<td>");
			super.pageContext.getOut().println("<div class=\"hpSection\">" + selectMenu + "</div>");
			super.pageContext.getOut().println("</td>");
			super.pageContext.getOut().println("</tr>");
			super.pageContext.getOut().println("</table>");

			// The tree starts at menu ID "1" at level 0, with the first-level URL prefix.
			writeMenu(posAttrib, "1", 0, baseURL, false);
			writeMenuContent(posAttrib);


			super.pageContext.getOut().println("</div>");

		} catch (Exception e) {
			String errorMsg = new String("Exception writing Menu tree: " + e.getMessage());
			DebugOutput.println(errorMsg, 1);
			LogFile.msg(errorMsg);
		}
	}

	//*****************************************************************
	//  writeMenu
	//
	//  Synopsis:
	//     Recursively writes a menu element of the navigation tree, its
	//     selected sub menus and its following same level menus
	//*****************************************************************
	private void writeMenu(PositionAttribute posAttrib, String menuID,
		int level, String url,
		boolean vertLast) {
		// level is the level of recursion
		// vertLast - are we the last in a vertical sequence starting at '1'
		// get menu attribute from posAttrib and the id passed as parameter

		MenuAttribute menuAttrib;

		String menutitle = "";
		String path = ""; // path to the defined icons
		String menuLevelN = "";
		String menuLevelNp1 = "";
		String menuLevelNm0 = "";
		String plusImage = "";
		String menuM1title = "";
		String menuTitle = "";
		String plus = "";

		menuAttrib = (MenuAttribute) ((Attribute)posAttrib).getElement(menuID);

		try {

			// determine the menu to highlight
			Integer index;
			// The selection for this depth decides which sibling is expanded. When there is no
			// entry for the level, or no menu parameter at all, sub index 0 counts as selected.
			index = (m_selectedMenu == null) ? null : m_selectedMenu.getSelection(level);
			if (index == null) {
				index = new Integer(0);
			}

			//Determine if this this menu has any other menu brethren
			boolean lastmenu = true;
			if (posAttrib.hasOtherSameLevelMenu(menuID)) {
				lastmenu = false;
			}

			// Uses the expanded (minus) icon for the selected item and the collapsed (plus) icon
			// otherwise. The "lastnode" variants are used when no sibling follows.
			if (Integer.parseInt(menuAttrib.getSubIndex()) == index.intValue()) {
				if (lastmenu) {
					plusImage = "images/menus_minus_lastnode.gif";

				} else {
					plusImage = "images/menus_minus_node.gif";
				}
			} else {
				if (lastmenu) {
					plusImage = "images/menus_plus_lastnode.gif";
				} else {
					plusImage = "images/menus_plus_node.gif";
				}
			}

			// extract title and description
			String rawTitle = (String) menuAttrib.getElement("title");
			String menuDescr = (String) menuAttrib.getElement("description");

			// Do we need to localize this?
			if (m_sf != null) {
				menuTitle = m_sf.getString(rawTitle);
				menuDescr = m_sf.getString(menuDescr);
				plus = m_sf.getString("res_Plus_Sign_Text");
			}

			//Form the url for the sub menu or to display the content of the submenu
			String menuURL = url + menuAttrib.getSubIndex();

			super.pageContext.getOut().println("<!-- start navigation tree element -->");
			super.pageContext.getOut().println("<!-- The &nbsp; in the alt tags are used to make the navigation display as a tree view in text browsers much like it does in graphical browsers-->");
			super.pageContext.getOut().println("<div  style=\"height: 22px; \"><!--the previous div ensures Opera renders correctly-->");

			//This main div is to force border on parent
			super.pageContext.getOut().println("<div style=\"height: 22px; position: relative; left; 0px;\">");
			int j = 0;
			// Writes one 50-pixel column per ancestor level. A column shows a vertical line only
			// where that ancestor's flag is true.
			for (j = 0; j < level; j++) {

				// level from 0  to n-1
				super.pageContext.getOut().println("<div style=\"text-align: left; width: 50px; position: relative; float: left; height: 22px;\" >");

				// Reads the flags inserted by the ancestor calls, one per level above this one. At
				// level 0 nothing is read.
				Boolean ver = (Boolean) m_verticalLineDraw.elementAt(j);
				if (ver.booleanValue()) {
					// draw vertical line
					super.pageContext.getOut().println("<img src=\"images/menus_vert_line.gif\" alt=\"\" style=\"height: 22px;\"/>");
				}

				super.pageContext.getOut().println("</div>");

			} // level draw has priority

			// draw the icon
			super.pageContext.getOut().println("<div style=\"position: relative; float: left; height: 22px;\" >");
			super.pageContext.getOut().println(new StringBuffer().append("<a href=\"").append(menuURL).append("\">").append("<img src=\"").append(plusImage).append("\" ").append("style=\"cursor: pointer;height: 22px;border: none;\" ").append("alt=\"+&nbsp;Picture representing a collapsed node in the tree view\" ").append(" title=\"").append(plus).append("\">").append("</a>").toString());
			super.pageContext.getOut().println("</div>");

			super.pageContext.getOut().println(new StringBuffer().append("<table style=\"border: none;\">").append("<tr>").append("<td style=\"vertical-align: middle;\">").append("<a href=\"").append(menuURL).append("\" style=\"font-family: Arial, Helvetica; color: #3366cc; text-decoration: none; font-size: 12px;\">").append(menuTitle).append("</a>").toString());
			super.pageContext.getOut().println(new StringBuffer().append("</td>").append("</tr>").append("</table>").append("</div>").toString());

			super.pageContext.getOut().println("</div>");
			super.pageContext.getOut().println(" <!-- end navigation tree element -->");

			// Determine if we are the current selected menu
			if ((Integer.parseInt(menuAttrib.getSubIndex()) == index.intValue()) &&
				posAttrib.hasSubMenu(menuAttrib.getIndex())) {
				//Add a draw flag in the counting vector;
				if (posAttrib.hasOtherSameLevelMenu(menuAttrib.getIndex())) {
					// Vector.add(index, element) inserts at this level, so the flag list grows by
					// one entry per expanded level. The flag is true when this expanded item still
					// has siblings after it, so a vertical line keeps running past its children.
					m_verticalLineDraw.add(level, new Boolean(true));
				} else // add false to the vector
				{
					m_verticalLineDraw.add(level, new Boolean(false));
				}
				// The child URL extends the menu path with this item's sub index and a dot. For
				// example, "menu=" with sub index 2 gives "menu=2" for this item, and "menu=2.1"
				// for a child whose sub index is 1.
				writeMenu(posAttrib, posAttrib.nextSubMenu(menuAttrib.getIndex()).getIndex(), level + 1, (url + menuAttrib.getSubIndex() + "."),
					!posAttrib.hasOtherSameLevelMenu(menuAttrib.getIndex()));
			}

			if (posAttrib.hasOtherSameLevelMenu(menuAttrib.getIndex())) {
				MenuAttribute tempMenu;
				tempMenu = posAttrib.nextSameLevelMenu(menuAttrib.getIndex());
				// Siblings are written by recursion at the same level with the same URL prefix.
				// Each call therefore emits one item, then its expanded subtree, then the rest of
				// its level.
				writeMenu(posAttrib, tempMenu.getIndex(), level, url,
					!posAttrib.hasOtherSameLevelMenu(tempMenu.getIndex()));
			}

		} catch (Exception e) {
			String errorMsg = new String("Exception writing menu: " + e.getMessage());
			DebugOutput.println(errorMsg, 1);
			LogFile.msg(errorMsg);
		}
	}

	private void writeMenuContent(PositionAttribute posAttrib) {

		try {
			Attribute menuAttrib;

			// The string form of the menu selection is used as the menu key. When it names a menu
			// item, that item's content page under the product folder is included.
			menuAttrib = (MenuAttribute) ((Attribute)posAttrib).getElement(m_selectedMenu.toString());
			if (menuAttrib != null) {
				m_contentURL = (String) menuAttrib.getElement("contentURL");
				// now we have content URL
				super.pageContext.include(m_baseProductURI + "/" + m_contentURL);
			}
		} catch (Exception e) {
			String errorMsg = new String("Exception writing menu: " + e.getMessage());
			DebugOutput.println(errorMsg, 1);
			LogFile.msg(errorMsg);
		}
	}

	//*****************************************************************
	//  howIsContentToBeProcessed
	//
	//  Synopsis:
	//     Given a CategoryAttribute or PositionAttribute, we decide how the
	//     content will be processed
	//
	//  Params:
	//     CategoryAttribute or PositionAttribute
	//
	//  Returns:
	//     Integer object representing how the content will
	//             be processed
	//*****************************************************************
	private Integer howIsContentToBeProcessed(Attribute posAttrib) {

		Integer processPage = new Integer(1);

		//attributes for determining how to process this page dynamically
		String synthesize;
		String proxy;

		synthesize = (String) posAttrib.getElement("synthesize");
		proxy = (String) posAttrib.getElement("proxy");

		if (posAttrib == null) {
			return processPage;
		}

		// Returns 4 when a synthesize entry exists, even if proxy is also set; 2 when only proxy
		// is set; otherwise the default 1.
		if (synthesize != null) {
			processPage = new Integer(4);
		} else if (proxy != null) {
			processPage = new Integer(2);
		}

		return processPage;
	}

	//*****************************************************************
	//  writeLowerPositionButtonBar
	//
	//  Synopsis:
	//     Writes the lower position button bar which is composed of an image
	//     and a line of a particular color.  Also displays other links if there
	//     are other communications links available for this device
	//
	//  Params:
	//     Integer - integer representing how the content in this
	//     position button bar will be processed
	//
	//  Returns:
	//     void
	//*****************************************************************
	private void writeLowerPositionButtonBar(Integer processPage) {
		try {
			super.pageContext.getOut().println("<!-- Lower portion of the left menu -->");
			super.pageContext.getOut().println("<tr><td width=\"160\" height=\"15\" nowrap align=\"center\"style=\"margin-left: 7; margin-right: 7\">&nbsp;");
			super.pageContext.getOut().println("</td></tr>");

			super.pageContext.getOut().println("<tr><td width=\"160\"  bgcolor=\"#FFCC66\" nowrap valign=\"top\" >");
			super.pageContext.getOut().println("<img border=\"0\" src=\"images/Menu_base_background.gif\" height=\"19\" width=\"160\" align=\"top\">");
			// This closes the left menu table opened in writeCategoryTabs, so the two must stay
			// paired.
			super.pageContext.getOut().println("</td></tr></table>");

			super.pageContext.getOut().println("<table><tr><td height=\"15\" bgcolor=\"#FFFFFF\">&nbsp;</td></tr></table>");

			// bring in the other communication links of the device
			String jspToInclude; // jsp to be included

			// The device's other-links page is always included, even when there is no content to
			// show.
			jspToInclude = m_baseProductURI + "/" + "DeviceOtherLinks.jsp";
			super.pageContext.include(jspToInclude);

			// This should draw the main content area
			if (m_contentURL != null) {
				// The content area is written only when a content path was chosen. The include
				// passes the device address, the processing code and a path rooted at the product
				// URI.
				super.pageContext.getOut().println("<div class=\"contentarea\">");
				super.pageContext.getOut().println("<!-- Main Content Area -->");

				String fileName;
				fileName = new String( "/" + (String)m_currentDevice.getElement("baseProductURI") + "/" + m_contentURL);

				super.pageContext.include("contentDevice" +
					"?contentDevice" + "=" +  m_currentDevice.getElement("address") +
					"&processPage" + "=" + processPage.toString() +
					"&contentURL" + "=" + fileName);

				super.pageContext.getOut().println("</div>");
			}
		} catch (Exception e) {
			String errorMsg = new String("Exception writing Lower part of the Position button bar: " + e.getMessage());
			DebugOutput.println(errorMsg, 1);
			LogFile.msg(errorMsg);
		}
	}

	//*****************************************************************
	//  writeAdvancedTab
	//
	//  Synopsis:
	//     Writes a tab linking to the given address
	//	
	//  Params:
	//     All parameters define the properties of the tab to create
	//*****************************************************************

	private void writeAdvancedTab(String widthVal, String imgLeft, String imgMiddle,
		String imgRight, String addressString,
		String targetString, String name, String descriptionText,
		String openBold, String closeBold) {
		try {

			// Spacer cell that separates this tab from the category tabs before it.
			super.pageContext.getOut().print("<td width=\"25\" align=\"center\" background=\"images/Tab_extender_right.gif\" nowrap>&nbsp;&nbsp;&nbsp;</td>");
			super.pageContext.getOut().println("<td width=\"" + widthVal + "\" align=\"right\" nowrap background=" + "\"" + imgLeft + "\"><p align=\"right\">&nbsp;</td>");
			super.pageContext.getOut().println("<td align=\"center\" background=" + "\"" + imgMiddle + "\" nowrap> <a href=" + "\"");
			super.pageContext.getOut().println(addressString + "\" " + targetString);
			super.pageContext.getOut().println("style=\"text-decoration: none; color: rgb(0,0,0)\"" + "title =\"" + descriptionText + "\">" + openBold + "<font face=\"Helvetica,Arial\" color=\"#000000\" size=\"3\"> " + "<font face=\"Helvetica,Arial\" size=\"3\"> " + name + "</font>" + closeBold + "</a></td>");
			super.pageContext.getOut().println("<td width=\"" + widthVal + "\" nowrap background=" + "\"" + imgRight + "\">&nbsp; </td>");
		}
		catch (Exception e) {
			String errorMsg = new String("Exception writing Advanced Tab: " + e.getMessage());
			DebugOutput.println(errorMsg, 1);
			LogFile.msg(errorMsg);
		}
	}

	//************************************************************************
	//  staysInsideProductFolder
	//  Returns true if the given relative content path has no segment that
	//  leads out of the product folder.
	//************************************************************************
	private boolean staysInsideProductFolder(String relativePath) {
		String path;
		try {
			// A value that cannot be URL-decoded is rejected outright instead of being checked in
			// its raw form.
			path = java.net.URLDecoder.decode(relativePath, "UTF-8");
		} catch (Exception e) {
			return false;
		}
		// The check runs on the decoded path, so an encoded parent step such as "a/%2E%2E/b"
		// becomes "a/../b" and is rejected. Backslashes are folded to slashes first, so "a\..\b"
		// is caught too. Only a segment that is exactly ".." after trimming fails, so "..." or
		// "a..b" still pass.
		String[] segments = path.replace('\\', '/').split("/");
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].trim().equals("..")) {
				return false;
			}
		}
		return true;
	}

	//************************************************************************
	//  This method simply returns a string representing the type of connection
	//************************************************************************
	private String determineConnectionType() {
		// We just always want the networked connection path
		return "NETWORK";
	}

	//***********************************************************************
	//  isIPAddress
	//
	//***********************************************************************
	private boolean isIPAddress(String ipAddress) {
		int numTokens = 0;
		boolean isIPAddress = true;

		StringTokenizer st = new StringTokenizer(ipAddress, ".");
		Integer addressComponent = null;

		//Does this IP Address contain 3 periods?  IP address has 4 parts
		if (st.countTokens() == 4) {

			//Make sure IP Address components are valid
			while (st.hasMoreTokens()) {

				String strToken = st.nextToken();

				try {
					addressComponent = new Integer(strToken);
					if (addressComponent.intValue() < 0 || addressComponent.intValue() > 255) {
						isIPAddress = false;
					}
				}
				catch (Exception e) {
					isIPAddress = false;
					LogFile.msg("isIPAddress: " + e.getMessage());
				}
			}

		} else {
			isIPAddress = false;
		}

		return isIPAddress;
	}

	//*****************************************************************
	//  writeToggleButtonTab
	//
	//  Synopsis:
	//     Write Toggle Button Tab
	//	
	//  Params:
	//     All parameters define the properties of the tab to create
	//*****************************************************************
	private void writeToggleButtonTab(String name, String URL, String descriptionText) {
		try {

			// This is the same spacer cell as in writeAdvancedTab; the button is then framed by
			// fixed 3-pixel edge images.
			super.pageContext.getOut().print("<td width=\"25\" align=\"center\" background=\"images/Tab_extender_right.gif\" nowrap>&nbsp;&nbsp;&nbsp;</td>");

			String widthVal = "3";
			String imgLeft = "images/Button_left.gif";
			String imgMiddle = "images/Button_middle.gif";
			String imgRight = "images/Button_right.gif";

			// Left Curly Edge
			super.pageContext.getOut().print("<td>");
			super.pageContext.getOut().print("<img border=\"0\" " + "src=" + "\"" + imgLeft + "\"" + " height=\"22\" width=\"3\" align=\"top\">");
			super.pageContext.getOut().print("</td>");

			super.pageContext.getOut().print("<td background=" + "\"" + imgMiddle + "\"" + " nowrap>");
			super.pageContext.getOut().print("&nbsp;&nbsp;&nbsp;</td>");
			super.pageContext.getOut().print("<td align=\"center\" background=" + "\"" + imgMiddle + "\"" + " nowrap> <a href=" + "\"");
			super.pageContext.getOut().print(URL + "\" ");
			super.pageContext.getOut().print("style=\"text-decoration: none; color: rgb(0,0,0)\"");
			super.pageContext.getOut().print("title =\"" + descriptionText + "\">");
			super.pageContext.getOut().print("<font face=\"Helvetica,Arial\" size=\"3\">" + name + "</font>" + "</a></td>");

			super.pageContext.getOut().print("<td background=" + "\"" + imgMiddle + "\"" + " nowrap>");
			super.pageContext.getOut().print("&nbsp;&nbsp;&nbsp;</td>");

			// Right Curly Edge
			super.pageContext.getOut().print("<td>");
			super.pageContext.getOut().print("<img border=\"0\" " + "src=" + "\"" + imgRight + "\"" + " height=\"22\" width=\"3\" align=\"top\">");
			super.pageContext.getOut().print("</td>");

		} catch (Exception e) {
			System.out.println("Exception writing ToggleButton Tab: " + e.getMessage());
			LogFile.msg("Exception writing ToggleButton Tab: " + e.getMessage());
		}
	}

	/**
	 * writeJavaScriptLinkToAlternateContent writes a JavaScript method that
	 	from the synthesizer Advanced pages can be used to access alternate content
	 	(wrapped devices) in the Advanced page.
	 */
	private void writeJavaScriptLinkToAlternateContent() {
		// advToolboxLink appends its argument to this URL as the altContent value. doStartTag then
		// keeps that value only if it stays inside the product folder.
		String URL = "servlet.controller" + "?" +
				"synthesizer" + "=" + "Advanced.jsp" + "&" +
				"advDevice" + "=" + m_currentDevice.getElement("address") + "&" +
				"cat" + "=" + m_selectedCategory.toString() + "&" +
				"pos" + "=" + m_selectedPosition.toString() + "&" +
				"altContent" + "=";
		try {
			super.pageContext.getOut().println("<script language=\"JavaScript\">");
			super.pageContext.getOut().println("function advToolboxLink(URL) {");
			// Emits a JavaScript string concatenation: the server-built prefix in quotes, followed
			// by the function's URL argument.
			super.pageContext.getOut().println("window.location.href=\"" + URL + "\" + URL;");
			super.pageContext.getOut().println("}");
			super.pageContext.getOut().println("</script>");
		} catch (Exception e) {
			System.out.println("Exception writing out the JavaScript: " + e.getMessage());
			LogFile.msg("Exception writing out the JavaScript: " + e.getMessage());
		}
		
	}
}
