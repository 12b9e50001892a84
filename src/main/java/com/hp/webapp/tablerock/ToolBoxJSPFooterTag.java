/*
 * JSP tag that writes a footer table containing at most one link. The link is chosen from the
 * noLink and showBack attributes, and its text is localized through the session's GlobalStrings
 * StringFactory. The About target is built from the request attribute baseServerURI.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

/*	Class: 	ToolBoxJSPFooterTag - This Tag writes out the footer table at the
 * 		bottom of the ToolBoxJSP pages and closes the body and html
 * 		elements of the page.
 */
public class ToolBoxJSPFooterTag extends TagSupport implements IHWEPConstants 
{
	String showBack = "false";
	String noLink = "false";
	private String m_baseServerURI;

	public void setShowBack(String back){
		showBack = back;
 	}

	public void setNoLink(String nolink){
		noLink = nolink;
 	}
	
	private StringFactory m_sf;

	public int doStartTag() {
		// If the request has no baseServerURI attribute, the string concatenation below turns the
		// null into the text "null", giving "null/controller/about/AboutToolbox.jsp?about=true".
		m_baseServerURI = (String)pageContext.getRequest().getAttribute("baseServerURI");
		// get the StringFactory instance for localization
		m_sf = (StringFactory) pageContext.getSession().getAttribute("GlobalStrings");

	
		// by default link to About
		String url = m_baseServerURI;
		url = url +"/controller/about/AboutToolbox.jsp?about=true";
		String linkText = "JavaScript:goBack();";
		String captionText = "";
		String statusMsg = "";
		String description = "";
		String caption = m_sf.getString("res_About_Toolbox");
	    String textAboutPrinterDescription = m_sf.getString("res_Displays_the_software");
		String backButton = m_sf.getString("res_back");
	    String backButtonDescription = m_sf.getString("res_back_descr");
	    String link = "";
	    String linkCaption = "";
	    String linkDescription = "";
	    
	    // Only the exact string "false" allows a link; for any other value, link stays empty and
	    // no anchor is printed.
	    if (noLink.equals("false"))
	    {
			// A showBack of exactly "true" gives a JavaScript goBack() link with the back caption;
			// any other value links to the About page.
			if (showBack.equals("true"))
			{
				link = linkText;
				linkCaption = backButton;
				linkDescription = backButtonDescription; 
			}
			else
			{
				link = url;
				linkCaption = caption;
				linkDescription = textAboutPrinterDescription;
			}
	    }

		try {
			pageContext.getOut().println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"57\">");						
			pageContext.getOut().println("  <tr> ");
            pageContext.getOut().println("    <td width=\"100%\"></td>");
			pageContext.getOut().println("  </tr>");
			pageContext.getOut().println("  <tr> ");			
			pageContext.getOut().println("    <td width=\"140\" >&nbsp");
			if (link.length() > 0)
				pageContext.getOut().println("        <a href=\"" + link + "\" title=\"" + linkDescription + "\">" + linkCaption + "</a>");
			pageContext.getOut().println("    </td>");
			pageContext.getOut().println("    <td width=\"640\" height=\"5\">&nbsp; </td>");
			pageContext.getOut().println("    <td>&nbsp; </td>");
			pageContext.getOut().println("  </tr>");			
			pageContext.getOut().println("</table>");

			
			//Close out the page contents.
			pageContext.getOut().println("</body>");
			pageContext.getOut().println("</html>");
		}
		catch ( Exception e ) {
			System.out.println("Exception writing ToolBox JSP footer table: " + e.getMessage());
			LogFile.msg("Exception writing ToolBox JSP footer table: " + e.getMessage());
		}
		return EVAL_BODY_INCLUDE;
	} 
}
