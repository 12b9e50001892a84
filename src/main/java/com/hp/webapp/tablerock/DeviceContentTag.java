/*
 * JSP tag that renders a device page: a row of category tabs, a left menu of positions for the
 * chosen category, and a main content area filled from a static file or an included request.
 * doStartTag finds the device through the session's DeviceManager and reads the selection from a
 * "layout" parameter or from "cat"/"pos"/"menu". It stores both in fields, then calls
 * writeCategoryTabs, which drives the rest through writePositionButtons or
 * writeLowerPositionButtonBar. The content URL is handed between these writers through
 * m_contentURL. Each writer catches its own exceptions and only logs them, so a failure leaves the
 * page with the HTML written up to that point.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders the category tabs, the position menu and the content area for a device.
 */

public class DeviceContentTag extends TagSupport implements IHWEPConstants, IDevKitConstants
{
  private String m_model;
  private String m_address;
  private String m_baseProductURI;
  private String m_baseDeviceURI;
  private String m_baseServerURI;
  /**
   * Device picked by the "device" request value; every URL below takes its "address" element from
   * it.
   */
  private Device m_currentDevice;
  /**
   * Category and position tree of the device; categories and positions are looked up by their
   * index as a decimal string, such as "0", "1".
   */
  private LayoutAttribute m_layoutAttrib;
  private String m_layout;
  /**
   * Indices parsed from the layout string; all three stay null when doStartTag returns before
   * parsing.
   */
  private Integer m_selectedCategory = null;
  private Integer m_selectedPosition = null;
  private Integer m_selectedMenu = null;
  /**
   * Content shown in the main area: either a path ending in an htm-like extension, read from disk,
   * or a value passed on to the contentDevice include. Set by writeCategoryTabs or
   * writePositionButtons before writeLowerPositionButtonBar reads it.
   */
  private String m_contentURL;
  /**
   * "altContent" request value; when present it replaces the content URL of the selected category
   * or position.
   */
  private String m_altContentURLParam = null;
  /**
   * Session string table used for translated titles and for the language and country that choose
   * row heights and alignment.
   */
  private StringFactory m_sf; 
  private String m_language;
  
  /**
   * Returns EVAL_BODY_INCLUDE, so the tag body is shown instead, when there is no device, no
   * selection, an unparsable index or an enumeration failure. Returns SKIP_BODY once the layout is
   * found, and also when the device has no LayoutAttribute, in which case nothing is written.
   */
  public int doStartTag()
  {
    // A request attribute can supply the device when the query string does not, for example when
    // another page forwards here.
    String address = super.pageContext.getRequest().getParameter("device");
    if (address == null)
    {
      address = (String) super.pageContext.getRequest().getAttribute("device");
    }
    
    try{
      // getDevice can throw EnumerationException, handled at the end of this method.
      m_currentDevice = ((DeviceEnumerator)super.pageContext.getSession().getAttribute("DeviceManager")).getDevice(address);
      String layoutString = super.pageContext.getRequest().getParameter("layout");
      // An explicit "layout" value wins; otherwise one is built from the separate parameters. For
      // example cat=2 and pos=1 with no menu give "2,1,0". When only one of cat and pos is given,
      // no layout is built and the body is shown.
      if (layoutString == null) {
        String cat = super.pageContext.getRequest().getParameter("cat");
        String pos = super.pageContext.getRequest().getParameter("pos");
        String menu = super.pageContext.getRequest().getParameter("menu");
        if (menu == null) {
        	menu = "0";
        }
            
        if ((cat != null) && (pos != null)) {        
          layoutString = new StringBuffer().append(cat).append(",").append(pos).append(",").append(menu).toString();
        }
        
      }
      
      // Read before the early return so the field is also set when the body is included instead.
      m_altContentURLParam = super.pageContext.getRequest().getParameter("altContent");
        
      if ((m_currentDevice == null) || (layoutString == null))
      {
        return EVAL_BODY_INCLUDE;
      }

      m_sf = (StringFactory)super.pageContext.getSession().getAttribute("GlobalStrings");
      m_layoutAttrib = ((LayoutAttribute)m_currentDevice.getElement("LayoutAttribute"));
 
      m_language = m_sf.getLanguage();
  	  if (m_layoutAttrib != null)
  		{
  			m_baseProductURI = ((String)m_currentDevice.getElement("baseProductURI"));
  			// The layout string is taken as three comma-separated tokens in the order category,
  			// position, menu.
  			StringTokenizer st = new StringTokenizer(layoutString, ",");
  			String cat = st.nextToken();
  			String pos = st.nextToken();
  			String menu = st.nextToken();

  			try
  			{
  				// A non-numeric token such as "a,1,0" ends here with the body included and nothing
  				// rendered.
  				m_selectedCategory = new Integer(cat);
  				m_selectedPosition = new Integer(pos);
  				m_selectedMenu = new Integer(menu);
  			}
  			catch (Exception e)
  			{
  				System.out.println(new StringBuffer().append("Exception processing category & position: ").append(e.getMessage()).toString());
  				return EVAL_BODY_INCLUDE;
  			}
  			// The two fields read by the writers must be set before the calls below: the
  			// JavaScript link uses the selected indices, and the tabs use the server base URI.
  			m_baseServerURI = ((String)super.pageContext.getRequest().getAttribute("baseServerURI"));
  			writeJavaScriptLinkToAlternateContent("documentation");
  			writeCategoryTabs();
  		}
      return SKIP_BODY;
    }
    catch (EnumerationException e) {
      LogFile.msg(new StringBuffer().append("DeviceContentTag: ").append(e.toString()).toString());
      try {
        super.pageContext.include(new StringBuffer("/").append("/ErrorPageInclude.jsp?param=nouse").append("&").append("message").append("=").append("res_err_v1").toString());
      }
      catch (Exception ej2) {
      }
    }

    return EVAL_BODY_INCLUDE;
  }

  /**
   * Writes the tab row, then opens the menu table for the selected category and hands off to
   * writePositionButtons or writeLowerPositionButtonBar. Both paths close that table, so any new
   * branch must end the same way.
   */
  private void writeCategoryTabs()
  {
    m_layoutAttrib.getNameIterator(null);
    Integer numCategories = m_layoutAttrib.getNumCategories();
    String tabNameHighlightColor = "";
    String tabNameColor = "";
    String tabBGColor = "";
    String tabTextColor = "";
    String tabFGColor = "";
    String tabURLColor = "";
    String translatedTitle = null;
    String translatedDescription = null;
    
	StringBuffer jsURLSB = new StringBuffer();
    try {
      super.pageContext.getOut().println("<!-- Category Tabs -->");
      super.pageContext.getOut().println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"22\"><tr bgcolor=\"#CCCCFF\">");

      // One tab per category, with indices 0 to numCategories - 1, in that order.
      for (int i = 0; i < numCategories.intValue(); ++i) {
    	// Clears the reused buffer; StringBuffer.delete treats an end past the length as the
    	// length, so capacity() removes everything.
    	jsURLSB.delete(0, jsURLSB.capacity());
        Integer ii = new Integer(i);
        Attribute attrib = (CategoryAttribute)m_layoutAttrib.getElement(ii.toString());
          
        String title = (String)attrib.getElement("title");
        String description = (String)attrib.getElement("description");
        
        if(m_sf != null) {
        	translatedTitle = m_sf.getString(title);
        	translatedDescription = m_sf.getString(description);
        }
        String tabOption = (String)attrib.getElement("tabType");
        // A missing title gets a fixed placeholder and an empty tooltip; a translation found for
        // it still takes precedence below.
        if (title == null) {
          title = "No Category Title Provided";
          description = "";
        }
        
        if(translatedTitle != null)
          title = translatedTitle.toString();
        if(translatedDescription != null)
          description = translatedDescription.toString();
        
        String servletName = (String)attrib.getElement("servlet");
        StringBuffer jspStringBuffer = new StringBuffer((String)attrib.getElement("JSP"));
        // Decodes escaped characters in the configured JSP path and reports whether it now holds a
        // '?'. For example "page.jsp%3Fmode%3D1" becomes "page.jsp?mode=1" and returns true, so
        // the next parameters join with '&' rather than a second '?'.
        boolean jspContainsQuery = convertSpecialCharacters(jspStringBuffer);
        if(jspContainsQuery)
          jspStringBuffer.append("&");
        else
          jspStringBuffer.append("?");
        
        // With base "/srv", servlet "S", address "A" and JSP "page.jsp", tab 2 links to
        // "/srv/controller/S/A/page.jsp?device=A&cat=2&pos=0"; a tab link always opens the first
        // position.
        jsURLSB.append(m_baseServerURI).
        append("/").append("controller").
        append("/").append(servletName).
        append("/").append(m_currentDevice.getElement("address")).
        append("/").append(jspStringBuffer.toString()).
        append("device").append("=").append(m_currentDevice.getElement("address")).
        append("&").append("cat").append("=").append(i).
        append("&").append("pos").append("=").append("0");
        
        String idName = "";
        String cellPadding = "6";
        String cellWidth  = "6";
        String imageLeft;
        String imageMiddle;
        String imageRight;
        String addURLBegin;
        String addURLEnd;
        
        // The selected tab differs only in its images and a bold title; the advanced branch still
        // uses the selected style's bold tags but its own images.
        if(i == m_selectedCategory.intValue()) {
      	  imageLeft = "images/Selected_tab_left.gif";
          imageMiddle = "images/Selected_tab_middle.gif";
          imageRight = "images/Selected_tab_right.gif";
          addURLBegin = "<strong>";
          addURLEnd = "</strong>"; 
	    } else {
	      imageLeft = "images/Unselected_tab_left.gif";
          imageMiddle = "images/Unselected_tab_middle.gif";
          imageRight = "images/Unselected_tab_right.gif";
          addURLBegin = "";
          addURLEnd = "";
	    }
        if(tabOption != null) {
          // An "advanced" tab links to its own contentURL under the controller path, opening in a
          // new window with a fixed width of 80. A leading '/' is added only if the URL lacks one.
          if(tabOption.equals("advanced")) {
    	    StringBuffer catContentString = new StringBuffer(m_baseServerURI).append("/").append("controller");
            String advContentURL = (String)((CategoryAttribute)m_layoutAttrib.getElement(ii.toString())).getElement("contentURL");
            if(!advContentURL.startsWith("/"))
              catContentString.append("/");
            catContentString.append(advContentURL);
            Attribute deviceLanguageAttr = (Attribute)m_currentDevice.getElement("DeviceLanguageAttribute");
            // The "$$ThisDevice$$" placeholder is replaced by the device address and the escapes
            // decoded only when the device has a DeviceLanguageAttribute; otherwise the URL is
            // used as configured.
            if (deviceLanguageAttr != null) {
              replaceString(catContentString, "$$ThisDevice$$", (String)m_currentDevice.getElement("address"));
              convertSpecialCharacters(catContentString);
        	}
            // The advanced tab always gets its own images, so a selected advanced tab shows only
            // as bold text.
            writeAdvancedTab("80", "images/Advanced_tab_left.gif", "images/Advanced_tab_middle.gif", "images/Advanced_tab_right.gif", catContentString.toString(), idName, title, description, addURLBegin, addURLEnd);
          } else {
    	    writeDefaultTab(cellWidth, imageLeft, imageMiddle, imageRight, jsURLSB.toString(), idName, title, description, addURLBegin, addURLEnd);
          }
        } else {
          // Any other tabType and a missing one both get the default tab; the two width variables
          // hold the same value "6".
          writeDefaultTab(cellPadding, imageLeft, imageMiddle, imageRight, jsURLSB.toString(), idName, title, description, addURLBegin, addURLEnd);
        }
      }

      // The script writes the cell that fills the rest of the tab row, 92% wide when the browser
      // reports X11 and not Linux, else 60%. The next line closes that cell's row and table.
      super.pageContext.getOut().println(new StringBuffer().append("<script language=\"JavaScript\"> " + " if ((navigator.appVersion.indexOf(\"(X11\") != -1) && ").append(" (navigator.userAgent.indexOf(\"Linux\") == -1)) ").append(" {document.writeln('<td width=\"92%\" background=\"").append("images/Tab_extender_right.gif").append("\">');} ").append(" else ").append(" {document.writeln('<td width=\"60%\" background=\"").append("images/Tab_extender_right.gif").append("\">');}").append("</script>").toString());

      super.pageContext.getOut().println("&nbsp; </tr></table>");
      super.pageContext.getOut().println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" height=\"20\"><tr><td width=\"171\" nowrap bgcolor=\"#CCCCFF\" background=\"images/Tab_base1.gif\">&nbsp; </td><td nowrap bgcolor=\"#CCCCFF\" background=\"images/Tab_base2.gif\">&nbsp; </td></tr></table>");

      // Looks up the category named by the "cat" index; the position menu that follows belongs to
      // this category only.
      CategoryAttribute catAttribute = (CategoryAttribute)m_layoutAttrib.getElement(m_selectedCategory.toString());
      
      // This table is left open here; writeLowerPositionButtonBar writes its last row and closes
      // it.
      super.pageContext.getOut().println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"160\" bgcolor=\"#CCCCFF\" summary=\"Information category menu options\">");

      // A category without positions supplies its own content URL and processing mode, so the menu
      // holds only the lower bar.
      if (catAttribute.getNumPositions().intValue() <= 0){
          
          if(m_altContentURLParam != null) {
            m_contentURL = m_altContentURLParam;
          } else {
            m_contentURL = (String)catAttribute.getElement("contentURL");
          }

          
          Integer processPage = howIsContentToBeProcessed(catAttribute);
          writeLowerPositionButtonBar(processPage);

      } else {
          writePositionButtons(catAttribute);
      }
      
    } catch (Exception e) {
    	System.out.println(new StringBuffer().append("Exception writing Device Content category tabs: ").append(e.getMessage()).toString());
    	LogFile.msg(new StringBuffer().append("Exception writing Device Content category tabs: ").append(e.getMessage()).toString());
    }
  }
  
  /**
   * Replaces every occurrence, rescanning from the start after each replacement. The new text must
   * not contain the old text, or the search keeps finding it.
   */
  private void replaceString(StringBuffer sb, String oldString, String newString) {
    int fndx = sb.toString().indexOf(oldString);
    while (fndx != -1)
    {
      sb.replace(fndx, fndx + oldString.length(), newString);
      fndx = sb.toString().indexOf(oldString);
    }
    return;

  }

  /**
   * Decodes four percent escapes in place and returns true only if "%3F" was found. Each test runs
   * on the string taken before any replacement, so "a%2526b" becomes "a%26b" and stays there,
   * because the original had no "%26".
   */
  private boolean convertSpecialCharacters(StringBuffer urlSB) {
    boolean isQueryString = false;
    String urlString = urlSB.toString();
    if (urlString.indexOf("%25") != -1) 
      replaceString(urlSB, "%25", "%");
    if (urlString.indexOf("%26") != -1) 
      replaceString(urlSB, "%26", "&");
    if (urlString.indexOf("%3F") != -1) {
      replaceString(urlSB, "%3F", "?");
      isQueryString = true;
    }
    if (urlString.indexOf("%3D") != -1) 
      replaceString(urlSB, "%3D", "=");
    return isQueryString;
  }

  /**
   * Maps the content's "synthesize" and "proxy" settings to the processPage number sent to
   * contentDevice. "synthesize" is checked first: GET_ONLY gives 12, POST_ONLY 20, and any other
   * value 28. Otherwise a "proxy" setting gives 2, and the default is 1.
   */
  private Integer howIsContentToBeProcessed(Attribute attrib)
  {
	Integer p = new Integer(1);
	String synthesis = (String)attrib.getElement("synthesize");
	String proxy = (String)attrib.getElement("proxy");
    
    if (attrib == null) {
      return p;
    }

    if (synthesis != null) {
      if (synthesis.equalsIgnoreCase("GET_ONLY"))
        p = new Integer(12);
      else if (synthesis.equalsIgnoreCase("POST_ONLY"))
        p = new Integer(20);
      else {
        p = new Integer(28);
      }
    }
    else if (proxy != null) {
      p = new Integer(2);
    }
    
    return p;
  }

  /**
   * Writes one menu row per position of the given category, then the lower bar. It records the
   * content URL and processing mode of the row whose index equals the selected position.
   */
  private void writePositionButtons(CategoryAttribute attrib)
  {
    m_layoutAttrib.getNameIterator(null);
    Integer numPositions = attrib.getNumPositions();
    String tabColor = "";
    String heightString = "21";
    String translatedTitle = null;
    String translatedDescription = null;    
    
	StringBuffer jsURLSB = new StringBuffer();
    int titleLength = 0; 
    
    // Per-language title lengths that decide whether a menu row needs one, two or three lines of
    // height.
    int strLength1 = LanguageConstants.getSingleLineStringLength(m_language);
    int strLength2 = LanguageConstants.getDoubleLineStringLength(m_language);
    
    try
    {
      super.pageContext.getOut().println("<!-- Position Buttons -->");

      int selectedPositionProcessPage = 1;
      String selectedPositionContentURL = "";
      int processPage = 1;
      // If no index matches the selected position, the content URL stays "" and processPage stays
      // 1 unless altContent is given.
      for (int i = 0; i < numPositions.intValue(); ++i) {
    	jsURLSB.delete(0, jsURLSB.capacity());
        // Positions are looked up by decimal index inside the category, as categories are in the
        // layout.
        Attribute attrib2 = (PositionAttribute)attrib.getElement(new Integer(i).toString());
        String title = (String)attrib2.getElement("title");
        String description = (String)attrib2.getElement("description");
        
        if(m_sf != null) { 
        	translatedTitle = m_sf.getString(title);
        	translatedDescription = m_sf.getString(description);
        }
        
        if (title == null) {
          title = "No Position Title Provided";
          description = "";
        }
        
        if(translatedTitle != null){
          title = translatedTitle.toString();
          titleLength = title.length();
        }
        if(translatedDescription != null)
          description = translatedDescription.toString();
        
        String servletName = (String)attrib2.getElement("servlet");
        StringBuffer jspStringBuffer = new StringBuffer((String)attrib2.getElement("JSP"));
        
        boolean jspContainsQuery = convertSpecialCharacters(jspStringBuffer);
        if(jspContainsQuery)
          jspStringBuffer.append("&");
        else
          jspStringBuffer.append("?");
        
        // The link keeps the selected category and sets pos to this row's index, such as
        // "...&cat=2&pos=3" for the fourth row.
        jsURLSB.append(m_baseServerURI).
        append("/").append("controller").
        append("/").append(servletName).
        append("/").append(m_currentDevice.getElement("address")).
        append("/").append(jspStringBuffer.toString()).
        append("device").append("=").append(m_currentDevice.getElement("address")).
        append("&").append("cat").append("=").append(m_selectedCategory.toString()).
        append("&").append("pos").append("=").append(i);

        // The selected row gets the highlighted header images; both branches pick the same
        // heights.
        if (i == m_selectedPosition.intValue())
        {
          
          // Height follows the title length. If the limits were 20 and 40, a 30-character title
          // would get the two-line image and height 42, and a 45-character one the three-line
          // image and 63.
          if(titleLength <= strLength1) {
            tabColor = "images/Menu_header_selected.gif";
            heightString = "21";
          } else if(titleLength > strLength1 && titleLength <= strLength2) {
            tabColor = "images/Menu_header_selected_2line.gif";
            heightString = "42";
          } else {
            tabColor = "images/Menu_header_selected_3line.gif";
            heightString = "63";
          }

          // Only the selected position supplies the content and its processing mode.
          selectedPositionContentURL = (String)attrib2.getElement("contentURL");

          selectedPositionProcessPage = howIsContentToBeProcessed(attrib2).intValue();
          processPage = selectedPositionProcessPage;
          
        } else {
          if(titleLength <= strLength1) {
            tabColor = "images/Menu_header.gif";
            heightString = "21";
          } else if(titleLength > strLength1 && titleLength <= strLength2) {
            tabColor = "images/Menu_header_2line.gif";
            heightString = "42";
          } else {
            tabColor = "images/Menu_header_3line.gif";
            heightString = "63";
          }
        }
        
        String align = "middle";
        // Korean, and Chinese with country CN, align the menu text to the bottom of the cell; all
        // other locales center it.
        if (m_sf.getLanguage().compareToIgnoreCase("ko") == 0 || 
            (m_sf.getLanguage().compareToIgnoreCase("zh") == 0 && m_sf.getCountry().compareToIgnoreCase("cn") == 0))  
           	align = "bottom";   
        // Each position is one table row of the menu table opened by writeCategoryTabs.
        super.pageContext.getOut().println(new StringBuffer().append("<tr>").append("<td width=\"160\" height=\"").append(heightString).append("\"").append(" valign=\"").append(align).append("\" ").append("background=\"").append(tabColor).append("\" >").toString());

        super.pageContext.getOut().println(new StringBuffer().append("<p style=\"margin-left: 18\"><a href=\"").append(jsURLSB.toString()).append("\"").toString());

        super.pageContext.getOut().println(new StringBuffer().append("style=\"text-decoration: none;\"").append(" title=\"").append(description).append("\">").toString());

        super.pageContext.getOut().println(new StringBuffer().append("<font class=\"mif\" >").append(title).append("</font></a>").toString());

        super.pageContext.getOut().println("</td></tr>");
      }
      
      // As with categories, altContent overrides the selected position's own content URL.
      if(m_altContentURLParam != null) {
		m_contentURL = m_altContentURLParam;
      } else {
    	m_contentURL = selectedPositionContentURL;
      }
      // Must run after the loop, since it closes the menu table the rows were written into.
      writeLowerPositionButtonBar(processPage);
    }
    catch (Exception e) {
      System.out.println(new StringBuffer().append("Exception writing Position buttons: ").append(e.getMessage()).toString());
      LogFile.msg(new StringBuffer().append("Exception writing Position buttons: ").append(e.getMessage()).toString());
    }
  }

  /**
   * Finishes the left menu, writes the product's extra links, then fills the content area.
   * Requires m_contentURL to be set, since isStaticHTML reads it.
   */
  private void writeLowerPositionButtonBar(Integer processPage) {
    try {
      super.pageContext.getOut().println("<!-- Lower portion of the left menu -->");
      super.pageContext.getOut().println("<tr><td width=\"160\" height=\"15\" nowrap align=\"center\"style=\"margin-left: 7; margin-right: 7\">&nbsp;");

      super.pageContext.include("/LeftNavLinks.jsp");
      super.pageContext.getOut().println("</td></tr>");
          
      super.pageContext.getOut().println("<tr><td width=\"160\"  bgcolor=\"#CCCCFF\" nowrap valign=\"top\" >");
      super.pageContext.getOut().println("<img border=\"0\" src=\"images/Menu_base_background.gif\" height=\"19\" width=\"160\" align=\"top\">");
      // This closing tag ends the menu table opened in writeCategoryTabs.
      super.pageContext.getOut().println("</td></tr></table>");

      super.pageContext.getOut().println("<table><tr><td height=\"15\" bgcolor=\"#FFFFFF\">&nbsp;</td></tr></table>");
      // Each product directory provides its own DeviceOtherLinks.jsp under m_baseProductURI.
      super.pageContext.include(new StringBuffer().append(m_baseProductURI).append("/DeviceOtherLinks.jsp").toString());
      super.pageContext.getOut().println("<div class=\"contentarea\">");
      super.pageContext.getOut().println("<!-- Main Content Area -->");

      // Files with an htm-like extension are read from disk; anything else is passed to the
      // contentDevice request with the processing mode, content URL and selection.
      if (isStaticHTML(m_contentURL)) {
        writeStaticHTMLToBrowser();
      } else {
        try {
          // The relative "contentDevice" path gets the device address, processPage, content URL,
          // category and position as query parameters, with the values appended as they are.
          super.pageContext.include(new StringBuffer().append("contentDevice").append("?").append("contentDevice").append("=").append(m_currentDevice.getElement("address")).append("&").append("processPage").append("=").append(processPage.toString()).append("&").append("contentURL").append("=").append(m_contentURL).append("&").append("cat").append("=").append(m_selectedCategory).append("&").append("pos").append("=").append(m_selectedPosition).toString()); 
        }
        catch (Exception e) {
          System.out.println(new StringBuffer().append("Exception doing pageContext.include: ").append(m_contentURL).append(" ").append(e.getMessage()).toString());
          LogFile.msg(new StringBuffer().append("Exception doing pageContext.include: ").append(m_contentURL).append(" ").append(e.getMessage()).toString());
        }
      }
      // Reached even when the include fails, because its failure is caught above, so the content
      // area is always closed.
      super.pageContext.getOut().println("</div>");
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("Exception writing Lower part of the Position button bar: ").append(e.getMessage()).toString());
      LogFile.msg(new StringBuffer().append("Exception writing Lower part of the Position button bar: ").append(e.getMessage()).toString());
    }
  }

  /**
   * Writes a tab as three cells: left and right cap images of the given width and a middle cell
   * with the linked title. "id" is inserted as raw attribute text after the link.
   */
  private void writeDefaultTab(String width, String imageLeft, String imageMiddle, String imageRight, String URL, String id, String title, String description, String addURLBegin, String addURLEnd)
  {
    try
    {
      super.pageContext.getOut().print(new StringBuffer().append("<td width=\"").append(width).append("\" align=\"right\" nowrap background=\"").append(imageLeft).append("\"><p align=\"right\">&nbsp;</td>").toString());

      super.pageContext.getOut().print(new StringBuffer().append("<td align=\"center\" background=\"").append(imageMiddle).append("\" nowrap> <a href=\"").toString());

      // The trailing space separates the href from the id text and the style attribute that
      // follows.
      super.pageContext.getOut().print(new StringBuffer().append(URL).append("\" ").append(id).toString());

      super.pageContext.getOut().print("style=\"text-decoration: none; color: rgb(0,0,0)\"");

      // Three non-breaking spaces on each side pad the title inside the middle image.
      String titleStringWithMargin = new StringBuffer().append("&nbsp;&nbsp;&nbsp;").append(title.toString()).append("&nbsp;&nbsp;&nbsp;").toString();

      super.pageContext.getOut().print(new StringBuffer().append("title =\"").append(description).append("\">").append(addURLBegin).append("<font face=\"Helvetica,Arial\" size=\"3\">").append(titleStringWithMargin).append("</font>").append(addURLEnd).append("</a></td>").toString());

      super.pageContext.getOut().println(new StringBuffer().append("<td width=\"").append(width).append("\" nowrap background=\"").append(imageRight).append("\">&nbsp; </td>").toString());
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer().append("Exception writing Default Tab: ").append(e.getMessage()).toString());
      LogFile.msg(new StringBuffer().append("Exception writing writing Default Tab: ").append(e.getMessage()).toString());
    }
  }

  /**
   * Same three-cell layout as writeDefaultTab, except the link opens in a new window and the title
   * is not padded or restyled.
   */
  private void writeAdvancedTab(String width, String imageLeft, String imageMiddle, String imageRight, String URL, String id, String title, String description, String addURLBegin, String addURLEnd)
  {
    
    try
    {
      super.pageContext.getOut().print(new StringBuffer().append("<td width=\"").append(width).append("\" align=\"right\" nowrap background=\"").append(imageLeft).append("\"><p align=\"right\">&nbsp;</td>").toString());

      super.pageContext.getOut().print(new StringBuffer().append("<td align=\"center\" background=\"").append(imageMiddle).append("\" nowrap> <a href=\"").toString());

      super.pageContext.getOut().print(new StringBuffer().append(URL).append("\"").toString());

      super.pageContext.getOut().print(" target=\"_blank\" ");

      super.pageContext.getOut().print(" ");

      super.pageContext.getOut().print(new StringBuffer().append("title =\"").append(description).append("\">").append(addURLBegin).append("<font face=\"Helvetica,Arial\" size=\"3\">").append(title).append("</font>").append(addURLEnd).append("</a></td>").toString());

      super.pageContext.getOut().println(new StringBuffer().append("<td width=\"").append(width).append("\" nowrap background=\"").append(imageRight).append("\">&nbsp; </td>").toString());
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer().append("Exception writing Advanced Tab: ").append(e.getMessage()).toString());
      LogFile.msg(new StringBuffer().append("Exception writing Advanced Tab: ").append(e.getMessage()).toString());
    }
  }

  /**
   * Writes a spacer cell and a button of five cells: 3-pixel cap images on both sides, padding
   * cells, and the linked title in the middle.
   */
  private void writeButtonTab(String title, String URL, String description)
  {
    try
    {
      // The 25-wide spacer separates the button from whatever precedes it in the row.
      super.pageContext.getOut().print("<td width=\"25\" align=\"center\" background=\"images/Tab_spacer.gif\" nowrap>&nbsp;&nbsp;&nbsp;</td>");

      String width = "3";
      
      String imageLeft = "images/Button_left.gif";
      String imageMiddle = "images/Button_middle.gif";
      String imageRight = "images/Button_right.gif";

      super.pageContext.getOut().print(new StringBuffer().append("<td><img border=\"0\" src=\"").append(imageLeft).append("\" height=\"22\" width=\"3\" align=\"top\"></td>").toString());

      super.pageContext.getOut().print(new StringBuffer().append("<td background=\"").append(imageMiddle).append("\" nowrap>").toString());

      super.pageContext.getOut().print("&nbsp;&nbsp;&nbsp;</td>");

      super.pageContext.getOut().print(new StringBuffer().append("<td align=\"center\" background=\"").append(imageMiddle).append("\" nowrap> <a href=\"").toString());

      super.pageContext.getOut().print(new StringBuffer().append(URL).append("\" ").toString());

      super.pageContext.getOut().print("style=\"text-decoration: none; color: rgb(0,0,0)\"");
      
      super.pageContext.getOut().print(new StringBuffer().append("title =\"").append(description).append("\">").append("<font face=\"Helvetica,Arial\" size=\"3\">").append(title).append("</font>").append("</a></td>").toString());
      
      super.pageContext.getOut().print(new StringBuffer().append("<td background=\"").append(imageMiddle).append("\" nowrap>").toString());

      super.pageContext.getOut().print("&nbsp;&nbsp;&nbsp;</td>");

      super.pageContext.getOut().print(new StringBuffer().append("<td><img border=\"0\" src=\"").append(imageRight).append("\" height=\"22\" width=\"3\" align=\"top\"></td>").toString());
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer().append("Exception writing ToggleButton Tab: ").append(e.getMessage()).toString());
      LogFile.msg(new StringBuffer().append("Exception writing ToggleButton Tab: ").append(e.getMessage()).toString());
    }
  }

  /**
   * Emits a toolboxLink(URL) script function that reloads this page with the current device and
   * selection and with altContent set to linkName plus "/" plus URL.
   */
  private void writeJavaScriptLinkToAlternateContent(String linkName)
  {
    // With linkName "documentation", toolboxLink("guide.htm") requests
    // altContent=documentation/guide.htm. doStartTag reads it back, it replaces the content URL,
    // and since it ends in ".htm" it is read from the product directory.
    String linkURLBase = new StringBuffer("DeviceContent.jsp").append("?").append("device").append("=").append(m_currentDevice.getElement("address")).append("&").append("cat").append("=").append(m_selectedCategory.toString()).append("&").append("pos").append("=").append(m_selectedPosition.toString()).append("&").append("altContent").append("=").append(linkName).append("/").toString();

    try
    {
      super.pageContext.getOut().println("<script language=\"JavaScript\">");
      super.pageContext.getOut().println("function toolboxLink(URL) {");
      super.pageContext.getOut().println(new StringBuffer().append("window.location.href=\"").append(linkURLBase).append("\" + URL;").toString());
      super.pageContext.getOut().println("}");
      super.pageContext.getOut().println("</script>");
    }
    catch (Exception e) {
      System.out.println(new StringBuffer().append("Exception writing out the JavaScript: ").append(e.getMessage()).toString());
      LogFile.msg(new StringBuffer().append("Exception writing out the JavaScript: ").append(e.getMessage()).toString());
    }
  }

  /**
   * Reads the content file as UTF-8 and writes it whole into the content area. Any failure is
   * logged and the file-not-found error page is included instead.
   */
  private void writeStaticHTMLToBrowser() {
    File contentFile = null;
    String htmlFromFile = null;

    try
    {
      // The file lives under the HomePath preference plus the product base URI, plus the content
      // URL.
      String baseDirString = new StringBuffer().append(Preferences.getValue("HomePath")).append(m_baseProductURI).toString();
      String filePathString = new StringBuffer().append(baseDirString).append("/").append(m_contentURL.toString()).toString();

      contentFile = new File(filePathString);
      // Canonical paths are compared, so a content URL that leads outside the product directory,
      // for example through "..", is treated as not found.
      if (!isInsideFolder(new File(baseDirString), contentFile)) {
        throw new FileNotFoundException(filePathString);
      }
      FileInputStream fis = new FileInputStream(contentFile);
      String inputLine = null;
      // Lines are read as UTF-8 and a "\n" is added after each, so line breaks come out as "\n"
      // whatever the file used.
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
      StringBuffer inputHTML = new StringBuffer();

      while ((inputLine = bufferedReader.readLine()) != null) {
        inputHTML.append(inputLine).append("\n");
      }
      bufferedReader.close();

      super.pageContext.getOut().print(inputHTML.toString());
    }
    catch (Exception e) {
      System.out.println(new StringBuffer().append("Exception writing Static HTML to browser: ").append(e.getMessage()).toString());
      LogFile.msg(new StringBuffer().append("Exception writing Static HTML to browser: ").append(e.getMessage()).toString());
           
      // The failing path goes to the error page through the "additionalInfo" request attribute;
      // any failure of this include is ignored.
      try{       
        super.pageContext.getRequest().setAttribute("additionalInfo", contentFile.toString());
        super.pageContext.include(new StringBuffer("/").append("/ErrorPageInclude.jsp?param=nouse").append("&").append("message").append("=").append("res_err_file_not_found").toString());
      } catch (Exception ej) {}
      
      return;
    }
    return;
  }

  /**
   * True only if the file's canonical path starts with the base directory's canonical path plus a
   * separator. The separator keeps "/home/prod" from matching "/home/product/x".
   */
  private boolean isInsideFolder(File baseDir, File file) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    return file.getCanonicalPath().startsWith(basePath);
  }

  /**
   * Takes the text after the last '.' and tests whether it starts with "htm" in any case.
   * "a/page.HTML" and "page.htm?x=1" qualify and "page.jsp" does not; a string without a dot is
   * tested whole.
   */
  private boolean isStaticHTML(String contentURL)
  {
    boolean isStaticHTML = false;
    String extension = null;
    StringTokenizer st = new StringTokenizer(contentURL, ".");
    while (st.hasMoreTokens()) {
      extension = st.nextToken();
    }

    if (extension.toLowerCase().startsWith("htm")) {
      isStaticHTML = true;
    }

    return isStaticHTML;
  }
}
