/*
 * JSP tag that writes a one-row title bar table holding the title and optional help and print
 * links. The container sets the four String fields through the setters before doStartTag runs.
 * doStartTag reads localized labels from the StringFactory stored in the session under
 * GlobalStrings, then prints the table to the page's JspWriter. Output failures are logged and
 * swallowed, and the body is still evaluated.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

public class TitleBarTag extends TagSupport implements IHWEPConstants {
	
	/**
	 * These defaults apply when the page omits an attribute; showPrint and showHelp enable their
	 * links only when they are exactly "true", case included.
	 */
	String title = "title";
	String showPrint = "false"; 
	String showHelp = "false"; 
	String helpURL ="helpLinkURL";

	
	public void setTitle(String label) {
		title = label ;
 	}


	public void setShowPrint(String print) {
		showPrint = print;
	}

	public void setShowHelp(String helpEnabled) {
		showHelp = helpEnabled ;
 	}

	public void setHelpURL(String helpServerUrl) {
		helpURL = helpServerUrl ;
 	}

	private StringFactory m_sf;

	/**
	 * The StringFactory lookups run before the try block, so only errors raised while writing the
	 * output reach the catch below.
	 */
	public int doStartTag() {
		//get the StringFactory instance for localization
		m_sf = (StringFactory) pageContext.getSession().getAttribute("GlobalStrings");

		//Get the Help label, etc. from the StringFactory
		String helpLabel = m_sf.getString("res_help_Link");
		String helpText = m_sf.getString("res_help_Link_Hover");
		String printLabel = m_sf.getString("res_print_Link_Caption");
		String printText = m_sf.getString("res_print_Link_Hover");

		try {
			//Begin with the table and the first return column, the
			//task label
			pageContext.getOut().println("<table width=100% border=\"0\" cellpadding=\"0\" cellspacing=\"0\" valign=\"top\">");						

			//Open the first row, and write out the task label
			pageContext.getOut().println("    <tr align=\"left\">");
			pageContext.getOut().println("        <td nowrap width=\"520\" height=\"40\" valign=\"top\" align=\"left\" background=\"images/Blue_line_header.gif\">");
			pageContext.getOut().println("        <font class=\"hf\">" + title + "</font> </td>");
			
			//Write out the 'help' icon if requested
			if ( showHelp.compareTo("true") == 0 ) { 
				// The help label and the help icon both open helpURL in a 500x500 pop-up window
				// whose name argument is built from the hover text.
				pageContext.getOut().println("<td nowrap width=\"60\" height=\"40\" align=\"right\" background=\"images/Blue_line_header.gif\"><a href=\"javascript:void window.open(' " + helpURL + " ',' "+ helpText + " ','width=500,height=500,resizable=yes,scrollbars=yes,status=no,menubar=no,toolbar=no');\" ><font class=\"ilf\">" + helpLabel + "</font></a>");
				pageContext.getOut().println("&nbsp<a href=\"javascript:void window.open(' " + helpURL + " ',' "+ helpText + " ','width=500,height=500,resizable=yes,scrollbars=yes,status=no,menubar=no,toolbar=no');\"><img src=\"images/help.gif\" border=0 align=top></a></td>");
			}
			else 
			{
				// An empty 60-pixel cell keeps the same column layout when the link is hidden; the
				// print branch below does the same.
				pageContext.getOut().println("<td width=\"60\" height=\"40\" align=\"right\" background=\"images/Blue_line_header.gif\">&nbsp;" + "</td>");
			}

			//Write out the 'print' icon if requested
			if ( showPrint.compareTo("true") == 0 ) { 
				pageContext.getOut().println("<td width=\"60\" height=\"40\" align=\"right\" background=\"images/Blue_line_header.gif\"><a href=\"javascript: window.print();\" title=\"" + printText + "\" ><font class=\"ilf\">" + printLabel + "</font><img src=\"images/print_icon.gif\" border=0 align=center></a></td>");
			}
			else 
			{
				pageContext.getOut().println("<td width=\"60\" height=\"40\" align=\"right\" background=\"images/Blue_line_header.gif\">&nbsp;" + "</td>");
			}

			//Close the row, and close the table
			pageContext.getOut().println("<td height=\"40\" background=\"images/Blue_line_header.gif\">&nbsp;" + "</td>");
			pageContext.getOut().println("</tr>");
			pageContext.getOut().println("</table>");						
		}
		catch ( Exception e ) {
			System.out.println("Exception writing the Title Bar contents: " + e.getMessage());
			LogFile.msg("Exception writing the Title Bar contents: " + e.getMessage());
		}

		// EVAL_BODY_INCLUDE makes the container process the tag body after the bar, including
		// after a caught exception.
		return EVAL_BODY_INCLUDE;
	} 

}
