package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag Library handler class to put a button bar at the bottom of a current table.
 * The button bar includes all of the necessary "apply" and "cancel" buttons necessary
 * to complete the set up task at hand.  The tag also closes up the apply/cancel button table.
 * ie. you usually have to put this custom tag at the bottom of a jsp set up screen
 */
public class ApplyCancelButtonTag extends TagSupport implements IHWEPConstants {

  /**
   * Only the exact value "true" (case-sensitive) adds the blue-line header row; the default is
   * "false".
   */
  String blueLineHeader = "false";
  private StringFactory m_sf;

  public ApplyCancelButtonTag() {
  }

  // This tag sets up the stuff so that when the setter is called, what we'll get is something
  // the matches the setter called from the tag in the JSP...
  public void setBlueLineHeader(String in) {
    blueLineHeader = in;
  }

  /**
   * Writes the spacer rows, the optional header and the button cell. It returns EVAL_BODY_INCLUDE,
   * so the tag body is written after the buttons.
   */
  public int doStartTag() {

	//Get the StringFactory for the current local
    m_sf = (StringFactory) super.pageContext.getSession().getAttribute("GlobalStrings");    
	String applyBtn = m_sf.getString("res_Button_Apply");
	String cancelBtn = m_sf.getString("res_Button_Cancel");
			
    try {
      super.pageContext.getOut().println("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" valign=\"top\">");
      super.pageContext.getOut().println("<tr>");          
      super.pageContext.getOut().println("        <td height=\"15\"></td>");      
      super.pageContext.getOut().println("</tr>");
      if (blueLineHeader.compareTo("true") == 0) {
		super.pageContext.getOut().println("<tr align=\"left\" >");
		super.pageContext.getOut().println("         <td nowrap colspan=\"2\" height=\"40\" valign=\"top\" align=\"left\"  "
		                                          + " background=\"images/Blue_line_header.gif\">");
		super.pageContext.getOut().println("         <font class=\"hf\"> &nbsp; </font>");
		super.pageContext.getOut().println("         </td>");
		super.pageContext.getOut().println("</tr>");
      }  
      super.pageContext.getOut().println("<tr>");          
      super.pageContext.getOut().println("      <td height=\"7\"></td>");      
      super.pageContext.getOut().println("</tr>");
      // Apply submits the enclosing form with a parameter named Apply. Cancel reloads the page
      // from the server, discarding edits not yet submitted.
      super.pageContext.getOut().println("<td width=\"640\" align=\"right\">");      	 	  	      
	  super.pageContext.getOut().println(new StringBuffer()
	      .append("<input type=\"submit\" value=\"").append(applyBtn)
	      .append("\" name=\"Apply\" accesskey=\"a\">").toString());
	  super.pageContext.getOut().println("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");	    
	  super.pageContext.getOut().println(new StringBuffer().append("<input type=button onClick=\"window.location.reload(true)\" ")
	      .append("value=\"").append(cancelBtn)
	      .append("\" name=Cancel accesskey=\"c\" />").toString());
	  super.pageContext.getOut().println("</td>");
      super.pageContext.getOut().println("<td>");
      super.pageContext.getOut().println("        &nbsp;");	  
      super.pageContext.getOut().println("</td>");
      super.pageContext.getOut().println("</table>");
    } catch (Exception e) {
	    System.out.println(new StringBuffer().append("Exception writing the Apply/Cancel buttons: ")
				.append(e.getMessage()).toString());
        LogFile.msg(new StringBuffer().append("Exception writing the Apply/Cancel buttons: ")
				.append(e.getMessage()).toString());
	}  
    return EVAL_BODY_INCLUDE;
  }
}
