/*
 * Writes the opening HTML of a page for a JSP custom tag: the head with stylesheet and script
 * links, then a banner table with titles, optional device friendly names, an optional toggle
 * button and a link row. doStartTag takes the current device id from request parameters and looks
 * it up through the session's DeviceEnumerator. When that device enables UI configuration, it
 * picks which button to show and prunes the device's two layouts once each through pruneLayout.
 * getToggleButtonLink reads the fields that doStartTag has just set (m_synthesizeParam, m_uic,
 * m_baseServerURI), so it has to run after them. Text placed into script strings or HTML content
 * goes through escapeScriptString or escapeHtml, and the tag always returns EVAL_BODY_INCLUDE so
 * its body follows the header.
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

public class ToolBoxJSPHeaderTag extends TagSupport implements IHWEPConstants,IDevKitConstants
{


    /**
     * Tag attribute values kept as strings; includeGlobal, showBack and noLink are compared with
     * equals against exact lowercase "true" or "false", so a value such as "TRUE" counts as
     * neither.
     */
    String title1 = "Title One";
    /**
     * Empty by default, so the title line shows only title1 unless setSecondTitle1 was called.
     */
    String secondTitle1 = "";
    String title2 = "Title Two";
    String includeGlobal = "false";
    String showBack = "false";
    String noLink = "false";
    /**
     * Read from a request attribute in doStartTag and used as the prefix of every stylesheet,
     * script, image and navigation URL the tag writes.
     */
    private String m_baseServerURI;
    
    private String 	m_characterEncoding = "";
    private StringFactory 	m_sf;
    private String 	m_contentLanguage;
    private String 	m_contentCountry;
    /**
     * Each of these parameter fields is null when the matching request parameter is absent, and
     * all four are refreshed on every doStartTag call.
     */
    private String m_textOnlyParam  = null;
    private String m_deviceParam    = null;
    private String m_synthesizeParam  = null;
    private String m_orderSuppliesParam  = null;
    private Device m_currentDevice;
    /**
     * True only when the device id came from "device" or "advDevice"; an id from "osDev" leaves it
     * false, so no toggle button is drawn.
     */
    private boolean m_devicePage;
    private UIConfig m_uic = null;

    /**
     * Empty constructor for instantiating the Tag via the Web Server.
     */
    public ToolBoxJSPHeaderTag()
    {
    }

    /* Set the top title (attribute).        */
    public void setTitle1(String t)
    {
        title1 = t;
    }

    /* Set the bottom title (attribute).     */
    public void setTitle2(String t)
    {
        title2 = t;

        return;
    }

    /* Include Global String (as text).      */
    public void setIncludeGlobal(String g)
    {
        includeGlobal = g;
    }

    /* Instruct to use a "Go back" link.     */
    public void setShowBack(String g)
    {
        showBack = g;
    }

    /* Suppress the "About Toolbox" / "Go back" link.     */
    public void setNoLink(String g)
    {
        noLink = g;
    }

    /* The second top title					  */
    public void setSecondTitle1(String g)
    {
        // The separator is stored along with the value so that the title line can append it
        // straight after title1; for example "Status" is stored as "&nbsp;-&nbsp;Status".
        secondTitle1 = "&nbsp;-&nbsp;" + g;
    }

    public int doStartTag()
    {
        String textOnlyURL = null;
        boolean prototypeUI = false;
        boolean advancedUI  = false;

        LayoutAttribute tb;
        LayoutAttribute sb;

        String toggleButtonLabel = null;

        m_baseServerURI = (String)pageContext.getRequest().getAttribute("baseServerURI"); 
        
        //
        //      Retrieve User Preferences data from Session Data...
        //
        m_sf = (StringFactory)pageContext.getSession().getAttribute("GlobalStrings");

        m_contentLanguage = m_sf.getLanguage();
        m_contentCountry  = m_sf.getCountry();

        // Builds the Content-Language value; for example language "en" with country "US" gives
        // "en-US", while an empty country leaves just "en".
        String http_locale = m_contentLanguage;

        if ((m_contentCountry).compareTo("") != 0)
            http_locale += ("-" + m_contentCountry);

        // Reset before each use, because a container may reuse one tag handler instance and a
        // device flag or UIConfig from an earlier page must not carry over.
        m_devicePage = false;
        m_uic = null;

        // The device id is looked up in priority order "device", then "advDevice", then "osDev";
        // only the first two mark the request as a device page.
        String deviceID = pageContext.getRequest().getParameter("device");

        if (deviceID != null)
            {
                m_devicePage = true;
            }
        else if (deviceID == null)
            {
                deviceID = pageContext.getRequest().getParameter("advDevice");
                if (deviceID != null) m_devicePage = true;
            }

        if (deviceID == null)
            {
                deviceID = pageContext.getRequest().getParameter("osDev");
            }

        m_deviceParam    = deviceID;

        m_textOnlyParam    = pageContext.getRequest().getParameter("textMap");
        m_synthesizeParam  = pageContext.getRequest().getParameter("synthesizer");
        m_orderSuppliesParam  = pageContext.getRequest().getParameter("orderSupplies");

        DeviceEnumerator de = (DeviceEnumerator) pageContext.getSession().getAttribute("DeviceManager");

        try
            {
                // If enumeration fails, the error page is included and m_currentDevice stays null,
                // so the whole device-specific block is skipped but the header is still written.
                m_currentDevice = de.getDevice(deviceID);
            }
        catch ( com.hp.webapp.tablerock.devkit.EnumerationException e )
            {
                LogFile.msg("DeviceContentTag: " + e.toString());
                m_currentDevice = null;

                //  Show the error page.
                try
                    {
                        pageContext.include("//ErrorPageInclude.jsp?param=nouse&message=res_err_v1");
                    }
                catch (Exception ex) { ; }
            }

        if (m_currentDevice != null)
            {
                // Also handed to pruneLayout later; when it is null there, every prunable entry is
                // treated as unsupported and removed.
                Attribute a = (Attribute) m_currentDevice.getElement("DeviceInformationAttribute");
                if (a != null)
                    {
                        // When the static device data reports an error, one "Complete" update is
                        // tried and the result is only logged; rendering goes on either way.
                        if (a.getLastError() != null)
                            {
                                DebugOutput.println("ToolBoxJSPHeaderTag:  Error in Static XML Data.  Updating the attribute...", 5);
                                a.update("Complete", a.m_updateTarget);

                                if (a.getLastError() != null)
                                    DebugOutput.println("ToolBoxJSPHeaderTag::  Error in Static XML Data after update.  The update didn't work.", 5);
                                else
                                    DebugOutput.println("ToolBoxJSPHeaderTag::  SUCCESS: Static XML Data has been updated.", 5);
                            }
                    }

                textOnlyURL = TextOnlyLink.getTextOnlyURL(m_baseServerURI , m_currentDevice);

                Boolean prototypeBool = (Boolean) m_currentDevice.getElement("prototypeUI");
                Boolean useUIC		 = (Boolean) m_currentDevice.getElement("useUIConfig");

                // UIConfig is read only when the device's "useUIConfig" flag is present and true.
                // Otherwise m_uic stays null, so no button is drawn, no pruning runs, and
                // getToggleButtonLink falls back to cat 1, pos 0.
                if (useUIC != null && useUIC.booleanValue() == true)
                    m_uic = (UIConfig) m_currentDevice.getElement("UIConfigurationAttribute");

                if (m_uic != null)
                    {
                        prototypeUI = m_uic.getConfigurationValue("useContextToggleButton", true);
                        advancedUI  = m_uic.getConfigurationValue("useContextLaunchButton",	true);

                        String toolbox = m_uic.getConfigurationValue("toolboxTitle");

                        String advanced   = m_uic.getConfigurationValue("advancedTitle");

                        // The launch button takes precedence and is labelled with the
                        // advancedTitle string. For the toggle button, the label is
                        // "res_to_toolbox" when already on the synthesizer page and the advanced
                        // title otherwise.
                        if (advancedUI)  toggleButtonLabel = m_sf.getString(advanced);
                        else if (prototypeUI)
                            {
                                if (m_synthesizeParam != null)
                                    {
                                        toggleButtonLabel = m_sf.getString("res_to_toolbox");
                                    }
                                else toggleButtonLabel = m_sf.getString(advanced);
                            }

                        // An orderSupplies request turns both buttons off after the label has been
                        // chosen, so the label is computed but never printed.
                        String order = pageContext.getRequest().getParameter("orderSupplies");
                        if (order != null) prototypeUI = false;
                        if (order != null) advancedUI = false;

                        //  Remove the layout entries the device doesn't support.

                        tb = (LayoutAttribute) m_currentDevice.getElement("LayoutAttribute");

                        // The scanned flag is kept on the device's own layout object, so each
                        // layout is pruned only once, not on every request.
                        if (!tb.getScannedForRemoval())
                            pruneLayout(tb, "Toolbox", m_uic, a);

                        sb = (LayoutAttribute) m_currentDevice.getElement("SynthesizerAttribute");

                        if (!sb.getScannedForRemoval())
                            pruneLayout(sb, "Advanced", m_uic, a);
                    }
            }

        //
        //  Set the response content type and read back its character encoding
        //

        try
            {
                // The content type is set first and the encoding then read back, so the meta tag
                // written later states whatever encoding the container actually reports.
                pageContext.getResponse().setContentType("text/html; charset=UTF-8");
                m_characterEncoding = pageContext.getResponse().getCharacterEncoding();

                DebugOutput.println("ToolBoxJSPHeaderTag.java:", 4);
                DebugOutput.println("  HTTP Response:  Character Encoding = " + m_characterEncoding,4);
                DebugOutput.println("                  Locale = " + pageContext.getResponse().getLocale(),4);
                DebugOutput.println("  String factory: Language = \"" + m_contentLanguage + "\"",4);
                DebugOutput.println("                  Country = " + m_contentCountry,4);
            }
        catch (Exception ex)
            {
                DebugOutput.println("Exception setting Response Content Type: " + ex.getMessage(),1);
            }

        //
        //      Write the table HEADER.
        //

        String aboutLink 			= m_baseServerURI+ "/controller/about/AboutToolbox.jsp?about=true";
        String backLink  			= "JavaScript:goBack();";
        String link				= "";
        String linkTxt				= "";
        String linkTitle			= "";
        String itb				= "";
        String res_hp_web_site			= m_sf.getString("res_hp_web_site");
        String res_About			= m_sf.getString("res_About_Toolbox");
        String res_Displays_the_software	= m_sf.getString("res_Displays_the_software");
        String res_back				= m_sf.getString("res_back");
        String res_back_descr			= m_sf.getString("res_back_descr");
        String res_textmap_descr_map		= m_sf.getString("res_Text_only_page");

        // Built for every request, even when no button is printed; it depends on m_synthesizeParam
        // and m_uic as set above.
        itb = getToggleButtonLink(deviceID);

        // With noLink other than "false", link stays empty and the link cell is written without an
        // anchor. Otherwise showBack "true" picks the JavaScript back link and anything else picks
        // the About page.
        if (noLink.equals("false"))
            {
                if (showBack.equals("true"))
                    {
                        link	 = backLink;
                        linkTxt	 = res_back;
                        linkTitle= res_back_descr;
                    }
                else
                    {
                        link	 = aboutLink;
                        linkTxt	 = res_About;
                        linkTitle= res_Displays_the_software;
                    }
            }
        try
            {
                pageContext.getOut().println("<html>");
                pageContext.getOut().println("<head>");
                pageContext.getOut().println("<!--  ");
                pageContext.getOut().println("  acme Toolbox: Copyright (c) 2002 - Acme Devices Company.");
                pageContext.getOut().println("  All rights reserved.");
                pageContext.getOut().println("-->");
                pageContext.getOut().println("<title>acme " + title2 + " - " + title1 + "</title>");
                pageContext.getOut().println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + m_characterEncoding + "\">");
                pageContext.getOut().println("<meta http-equiv=\"Content-Language\" content=\"" + http_locale + "\">");
                pageContext.getOut().println("<script language=\"JavaScript\">");

                // Browsers whose appVersion contains "X11" get the stylesheets with media
                // "screen"; all others get media "all".
                pageContext.getOut().println("  if (navigator.appVersion.indexOf(\"X11\") != -1)");
                pageContext.getOut().println("    {");
                pageContext.getOut().println("      document.writeln('<LINK REL=StyleSheet HREF=\"" +m_baseServerURI +"/jsfiles/formatting.css\" TYPE=\"text/css\" MEDIA=screen>');");
                pageContext.getOut().println("      document.writeln('<LINK REL=StyleSheet HREF=\"" +m_baseServerURI+ "/jsfiles/styles.css\" TYPE=\"text/css\" MEDIA=screen>');");
                pageContext.getOut().println("    }");
                pageContext.getOut().println("  else ");
                pageContext.getOut().println("    {");
                pageContext.getOut().println("      document.writeln('<LINK REL=StyleSheet HREF=\"" + m_baseServerURI+ "/jsfiles/formatting.css\" TYPE=\"text/css\" MEDIA=all>');");
                pageContext.getOut().println("      document.writeln('<LINK REL=StyleSheet HREF=\"" + m_baseServerURI+ "/jsfiles/styles.css\" TYPE=\"text/css\" MEDIA=all>');");
                pageContext.getOut().println("    }");

                pageContext.getOut().println("</script>");

                pageContext.getOut().println("<script language=\"JavaScript\" charset=\"ISO-8859-1\" src=\"" + m_baseServerURI+ "/jsfiles/toolbox.js\" type=\"text/javascript\"></script>");

                pageContext.getOut().println("</head>");
                pageContext.getOut().println("<body>");

                // A "textMap" parameter suppresses the whole banner, leaving only the head and the
                // opening body tag.
                if (m_textOnlyParam == null) 
                {
                    pageContext.getOut().println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"57\">");
                    pageContext.getOut().println("  <tr> ");
                    pageContext.getOut().println("    <td width=\"160\" height=\"5\">&nbsp; </td>");
                    pageContext.getOut().println("    <td height=\"5\">&nbsp;</td>");
                    pageContext.getOut().println("    <td height=\"5\">&nbsp;</td>");
                    pageContext.getOut().println("    <td height=\"5\">&nbsp;</td>");
                    pageContext.getOut().println("  </tr>");
                    pageContext.getOut().println("  <tr> ");
                    pageContext.getOut().println("    <td width=\"160\" align=\"center\" valign=\"middle\">");
                    pageContext.getOut().println("      <a href=\"http://www.acme.example\" target=\"_blank\" title=\"" + res_hp_web_site + "\"> ");
                    pageContext.getOut().print  ("        <img border=\"0\" src=\"");
                    pageContext.getOut().print  (m_baseServerURI);
                    pageContext.getOut().println(  "/images/hp_invent_logo.gif\" width=\"160\" height=\"52\" alt=\"" + res_hp_web_site + "\"> ");
                    pageContext.getOut().println("      </a>");
                    pageContext.getOut().println("    </td>");
                    pageContext.getOut().println("    <td valign=\"middle\" nowrap bgcolor=\"#3366CC\" style=\"margin-left: 5; margin-right: 5\"> ");
                    pageContext.getOut().println("      <p style=\"margin-left: 5; margin-right: 5\"> <font face=\"Arial,Helvetica\" color=\"#FFFFFF\"  size=\"2\">"); 
                    pageContext.getOut().print  ("          " + title1 + secondTitle1);

                    // Friendly names are printed on the same line as the titles, each after its
                    // own separator.
                    if (deviceID != null) printOutFriendlyNames(deviceID);

                    pageContext.getOut().println(  "        <br>");
                    pageContext.getOut().println(  "        </font><font face=\"Arial,Helvetica\" color=\"#FFFFFF\"  size=\"5\">");
                    pageContext.getOut().println(  "          " + title2);
                    pageContext.getOut().println(  "        </font></p>");
                    pageContext.getOut().println(  "    </td>");
                    pageContext.getOut().println("    <td align=\"right\" valign=\"middle\" bgcolor=\"#3366CC\" style=\"margin-left: 5; margin-right: 5\"> ");

                    // The button needs a device page, plus either the toggle setting or the launch
                    // setting away from the synthesizer page. For example, with advancedUI and a
                    // "synthesizer" parameter nothing is drawn, while with prototypeUI and that
                    // parameter the button reads "res_to_toolbox" and links back to device
                    // content.
                    if (m_devicePage) if (prototypeUI || (advancedUI && m_synthesizeParam == null))
                                          {
                                              pageContext.getOut().println(  "      <form>");
                                              pageContext.getOut().print(    "        <input type=\"button\" value=\"" + toggleButtonLabel + "\" ");

                                              // Launch opens the target via launchNew and the
                                              // toggle navigates via buttonLink; the URL is
                                              // escaped because it sits in a quoted script string
                                              // inside an HTML attribute.
                                              if (advancedUI)
                                                  pageContext.getOut().println("onClick=\"JavaScript:launchNew('" + escapeScriptString(itb) + "')\" >");
                                              else if (prototypeUI)
                                                  pageContext.getOut().println("onClick=\"JavaScript:buttonLink('" + escapeScriptString(itb) + "')\" >");

                                              pageContext.getOut().println(  "      </form>");
                                          }

                    pageContext.getOut().println(  "    </td>");
                    pageContext.getOut().println(  "    <td bgcolor=\"#3366CC\">&nbsp;</td>");
                    pageContext.getOut().println(  "  </tr>");
                    pageContext.getOut().println(  "</table>");
                    pageContext.getOut().println(  "<table border=\"0\" cellspacing=\"0\" width=\"100%\" height=\"28\">");
                    pageContext.getOut().println(  "  <tr> ");
                    pageContext.getOut().println(  "    <td width=\"140\" valign=\"top\" align=\"center\" style=\"margin-left: 5; margin-right: 5\"> ");

                    //      Include the link if we have one.  If we don't, then
                    //      we don't want a link.

                    if (link.compareToIgnoreCase("") != 0) 
                    {
                        pageContext.getOut().println("        <a href=\"" +link+"\" title=\""+linkTitle+"\">");
                        pageContext.getOut().println("        <font face=\"Helvetica,Arial\" style=\"font-size: 11px\">" +linkTxt);
                        pageContext.getOut().println("        </font></a>");
                    }

                    pageContext.getOut().println(  "    </td>");
                    pageContext.getOut().println(  "    <td valign=\"top\">");

                    // The text-only link needs some device id (an "osDev" id counts too) and none
                    // of textMap, synthesizer or orderSupplies present.
                    if (m_deviceParam != null && m_textOnlyParam == null  && m_synthesizeParam == null && m_orderSuppliesParam == null) 
                    {
                        DebugOutput.println("Text Only URL = " + textOnlyURL, 5);

                        pageContext.getOut().println("      <a href=\"" +textOnlyURL+ "\" class=\"hidden\"><font class=\"hlf\">" + res_textmap_descr_map + "</font></a>");
                    }

                    pageContext.getOut().println("    &nbsp;</td>");
                    pageContext.getOut().println("  </tr>");
                    pageContext.getOut().println("</table>");
                } 
            }
        catch (Exception e)
            {
                // A write failure is only logged; any part of the header already written stays in
                // the output and the tag still returns EVAL_BODY_INCLUDE.
                DebugOutput.println("Exception writing ToolBox JSP header table: " + e.getMessage(),1);

                LogFile.msg("Exception writing ToolBox JSP header table: " + e.getMessage());
            }

        return EVAL_BODY_INCLUDE;
    }
    // -----------------------------------------------

    //
    //  printOutFriendlyNames():
    //
    //  Just writes out the friendly names
    //  Normally written out in the line beneath the title tags, but that varies in
    //  the User Preferences screens.
    //
    private boolean printOutFriendlyNames(String devID)
    {
        String 	friendlyName;
        Iterator fn = null;

        // On an enumeration failure this includes the error page and returns false; doStartTag
        // ignores the return value and keeps writing the banner.
        DeviceEnumerator de = (DeviceEnumerator) pageContext.getSession().getAttribute("DeviceManager");

        try
            {
                fn = de.getFriendlyNames (devID);
            }
        catch ( com.hp.webapp.tablerock.devkit.EnumerationException e )
            {
                LogFile.msg("ToolBoxJSPHeaderTag: printOutFriendlyNames: " + e.toString());

                //  Show the error page.
                try
                    {
                        pageContext.include("//ErrorPageInclude.jsp?param=nouse&message=res_err_v1");
                    }
                catch (Exception ex) { ; }

                return false;
            }

        // Each name is written HTML-escaped on its own line as " - name "; for example names
        // "Lobby" and "Floor 2" produce " - Lobby " and " - Floor 2 ".
        while (fn.hasNext())
            {
                friendlyName = fn.next().toString();

                try
                    {
                        pageContext.getOut().println(" - " + escapeHtml(friendlyName) + " ");
                    }
                catch (Exception e)
                    {
                        DebugOutput.println("Exception writing the Friendly Names: " + e.getMessage(),1);
                    }
            }

        return true;
    }

    /**
     *  Escapes text for use inside a single- or double-quoted JavaScript string
     *  literal that is itself placed inside an HTML attribute.
     */
    private static String escapeScriptString(String s)
    {
        // Null becomes an empty string, so the onClick call then receives an empty URL.
        if (s == null) return "";

        StringBuffer sb = new StringBuffer(s.length() + 16);

        for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);

                // These characters could end the JavaScript string, close the HTML attribute or
                // tag, or begin an entity; U+2028 and U+2029 are line terminators in JavaScript.
                // Control characters below 0x20 are caught as well.
                if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029')
                    {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        // A Java char is at most 0xFFFF, so the hex string never exceeds four
                        // digits and only needs left zero-padding.
                        for (int j = hex.length(); j < 4; j++) sb.append('0');
                        sb.append(hex);
                    }
                else sb.append(c);
            }

        return sb.toString();
    }

    /**
     *  Encodes plain text for output as HTML content.
     */
    private static String escapeHtml(String s)
    {
        // Null yields an empty string, so a missing friendly name prints as a bare separator.
        if (s == null) return "";

        StringBuffer sb = new StringBuffer(s.length() + 16);

        for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);

                // The five characters that are significant in HTML text and quoted attributes
                // become entities; for example "A&B <x>" becomes "A&amp;B &lt;x&gt;".
                switch (c)
                    {
                    case '&':  sb.append("&amp;");  break;
                    case '<':  sb.append("&lt;");   break;
                    case '>':  sb.append("&gt;");   break;
                    case '"':  sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;");  break;
                    default:   sb.append(c);
                    }
            }

        return sb.toString();
    }

    /**
     *    getToggleButtonLink()
     *
     *	Package visibility only.
     */
    String getToggleButtonLink(String deviceID)
    {
        String itb 	= "";
        UIConfigNavEntry uic;

        // Default category and position for the Advanced screen, used when there is no UIConfig or
        // it has no "AdvancedDefault" navigation entry.
        String cat = "1";
        String pos = "0";

        String toggleButtonLink = null;

        //      Check for the "synthesizer" parameter.  On the Advanced
        //      screen the toggle button links back to the device content
        //      page; otherwise it links to the Advanced screen.

        if (m_synthesizeParam != null) 
            {
                // On the synthesizer page the button returns to device content. For example, with
                // base "/tb" and device "d1" the result is
                // "/tb/controller/device/d1/DeviceContent.jsp?param=nouse&device=d1&cat=0&pos=0".
                toggleButtonLink = m_baseServerURI + "/" + "controller" + "/" + "device" + "/" + deviceID + "/DeviceContent.jsp?param=nouse";
                itb += toggleButtonLink 
                    + '&' + "device" + '=' + deviceID
                    + '&' + "cat" + '=' + "0"
                    + "&pos=0";
            }
        else 
            {
                if (m_uic != null) 
                    {
                        uic =  m_uic.getNavigationEntry("AdvancedDefault");

                        if (uic != null) 
                            {
                                cat = uic.m_category;
                                pos = uic.m_position;
                            }
                    }

                // Otherwise it targets the Advanced screen. For example, with base "/tb", device
                // "d1" and the defaults, the result is
                // "/tb/controller/synthesizer/d1/Advanced.jsp?param=nouse&synthesizer=Advanced.jsp&advDevice=d1&cat=1&pos=0".
                // The "advDevice" parameter makes the next request a device page.
                itb  = m_baseServerURI + "/" + "controller" + "/" + "synthesizer" + "/" + deviceID + "/Advanced.jsp?param=nouse" 
                    + '&' + "synthesizer"  + '=' + "Advanced.jsp"
                    + '&' + "advDevice" + '=' + deviceID
                    + '&' + "cat" + '=' + cat
                    + "&pos=" + pos;
            }

        return itb;
    }


    /**
     *   Check to see if there is a "PruneName" entry in the specified <navEntry> and the
     *   corresponding entry in the device's XML file has a value of "true".
     *   Entries without such a value are removed from the layout, which is then
     *   marked as scanned.
     */
    private void pruneLayout(LayoutAttribute layout, String type, UIConfig uic, Attribute id)
    {
        String tabKey;

        Iterator iter = uic.getNavEntryIterator();
        UIConfigNavEntry t;

        String tabValue;


        // The removal arrays are sized from the layout, allowing at most numCats whole-category
        // removals and numCats times numPos single-position removals; more matching entries than
        // that throw ArrayIndexOutOfBoundsException.
        int numCats = layout.getNumCategories();
        int numPos	= layout.getCategories().getNumPositions();

        Integer newCat;
        Integer newPos;


        Integer tabCat[]  = new Integer[numCats];
        // Unfilled trailing slots stay null, and the full arrays, nulls included, are passed to
        // removeItems.
        Pair tabPair[] = new Pair[numPos * numCats];
        Pair	  p;


        int tabCatIndex = 0;
        int tabPairIndex	= 0;


        while (iter.hasNext())
            {
                t = (UIConfigNavEntry) iter.next();

                // Only entries whose type matches the layout type ("Toolbox" or "Advanced", case
                // ignored) and that name a prune key are considered.
                if (type.compareToIgnoreCase(t.m_type) == 0 && t.m_prune != null)
                    {
                        tabKey = t.m_prune;

                        // The prune key names an element of the device information attribute; a
                        // missing attribute or element counts as unsupported.
                        tabValue = (id == null) ? null : (String) id.getElement(tabKey);

                        // Only a value of "true", in any letter case, keeps the entry; "false",
                        // any other text, or no value at all causes removal.
                        if (tabValue != null && tabValue.compareToIgnoreCase("true") == 0)
                            {
                                continue;
                            }
                        else
                            {
                                DebugOutput.println("Pruning " + type + " entry: " + t.m_name, 5);

                                // Category and position strings are parsed as integers, so
                                // non-numeric text throws NumberFormatException out of doStartTag.
                                newCat = Integer.valueOf(t.m_category);
                                // An entry with a position removes just that slot, and one without
                                // removes the whole category; for example category "2" with
                                // position "3" adds Pair(2,3), while category "4" alone adds 4 to
                                // tabCat.
                                if (t.m_position != null)
                                    {
                                        newPos = Integer.valueOf(t.m_position);

                                        p = new Pair(newCat.intValue(), newPos.intValue());
                                        tabPair[tabPairIndex++] = p;
                                    }
                                else tabCat[tabCatIndex++] = new Integer(newCat.intValue());
                            }
                    }
            }

        //  Got a list...
        //  Need to prune out the entries.

        if (tabPairIndex > 0) layout.removeItems(tabPair);
        // Each removeItems call is made only when at least one matching entry was collected for
        // it.
        if (tabCatIndex > 0)
            {
                layout.removeItems(tabCat);
            }

        // Marked even when nothing was removed, so doStartTag skips this layout on later requests.
        layout.setScannedForRemoval();

    }


}
