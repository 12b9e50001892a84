/*
 * When the request parameter showteam equals exactly "true" (case-sensitive), writes a complete
 * standalone HTML page showing a single centred image ahead of the tag body; for any other value,
 * or none, the tag writes nothing itself. The body is included either way, and a write failure is
 * logged to the debug output and log file instead of being thrown.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

public class HpbttpTag extends TagSupport 
							implements IHWEPConstants{

	public int doStartTag(){
		try{
			String showToolboxTeam = super.pageContext.getRequest().getParameter("showteam" );

			if (showToolboxTeam != null && showToolboxTeam.compareTo("true")==0){
				super.pageContext.getOut().println("<html><head><title>Untitled Document</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"></head>");
				super.pageContext.getOut().println("<body bgcolor=\"#FFFFFF\" text=\"#000000\"><div align=\"center\"><img src=\"../images/hptt.jpg\" width=\"667\" height=\"500\" align=\"absmiddle\"></div>");
				super.pageContext.getOut().println("</body></html>");
			}
		}catch (Exception e) {
			DebugOutput.println("Exception writing the Toolbox Team page: " + e.getMessage(), 5);
			LogFile.msg("Exception writing the Toolbox Team page: " + e.getMessage());
		}
					
		// The body is included whether or not the page above was written.
		return (this.EVAL_BODY_INCLUDE);		
	}
	
	public int doAfterBody()
	{
		// This value is not EVAL_BODY_AGAIN, so the container evaluates the body only once.
		return (this.EVAL_BODY_INCLUDE);
	}
	
}
