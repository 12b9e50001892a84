/*
 * Renders one table row holding a link that opens the instant support URL through the page's
 * launchNew script function. doStartTag resolves the requested device through the session's
 * DeviceManager and asks InstantSupportLink for an absolute link. It writes the row only when a
 * device was found. The fields carry that state from doStartTag into writeInstantSupportLink, so
 * the writer depends on doStartTag having run first. Display text comes from the session's
 * GlobalStrings factory, and the body is always included.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

public class InstantSupportLinkTag extends TagSupport 
										implements IToolBoxConstants, IHWEPConstants, IDevKitConstants{

	private StringFactory m_sf;
	private String m_baseServerURI = null;
	private Device m_currentDevice = null;
	private String m_instantSupportLink;
	
	public int doStartTag() {

		
		// Get the string factory
		m_sf = (StringFactory) (super.pageContext.getSession().getAttribute("GlobalStrings"));
		
		// Get baseServerURI
		try
		{
			// baseServerURI is a request attribute, not a parameter, so an earlier stage of the
			// request has to set it.
			m_baseServerURI = (String)(super.pageContext.getRequest().getAttribute("baseServerURI"));
			String requestedDevice = super.pageContext.getRequest().getParameter("device");
			
			// The device parameter wins; advDevice is read only when device is absent.
			if(requestedDevice==null) {
				requestedDevice = super.pageContext.getRequest().getParameter("advDevice");
			}
	
			final DeviceEnumerator theMgr = (DeviceEnumerator)super.pageContext.getSession().getAttribute("DeviceManager");
			m_currentDevice = theMgr.getDevice(requestedDevice);
			
		} catch (EnumerationException dme) {
			LogFile.msg("InstantSupportLinkTag: " + dme.toString() );
			m_currentDevice = null;
			try{
				super.pageContext.include("/"+"/ErrorPageInclude.jsp?param=nouse" + "&" + "message" + "=" + "res_err_v1");
			} catch (Exception sub_e) {}
		}
		
		
		// Get the instant support link
		m_instantSupportLink = InstantSupportLink.getInstantSupportLink(m_currentDevice, Boolean.TRUE, m_baseServerURI);
				
		// The link is requested before this check, but the row is written only for a device that
		// was found.
		if(m_currentDevice!=null) {
			
			// write out the link
			writeInstantSupportLink();
		}
		
		return EVAL_BODY_INCLUDE;
	}

	private void writeInstantSupportLink() {
		// The same resource string serves as both the visible link text and the title attribute.
		String linkText = m_sf.getString("res_hpInstantSupport");
		String titleAtt = m_sf.getString("res_hpInstantSupport");
		try {
			super.pageContext.getOut().println(spacer("8")+"<tr>");
			super.pageContext.getOut().println(spacer("10")+"<td width=\"100%\" height=\"16\" style=\"padding-left: 5px\"> " +
					"<font " + "class=\"olf\">");
			// The href is a JavaScript call that passes the link as a single-quoted argument,
			// rather than a direct navigation target.
			super.pageContext.getOut().println(spacer("12") + "<a href=\"Javascript:launchNew('"+m_instantSupportLink+"');\" " +
				// add text alternative
				"title=\"" + titleAtt + "\" " +
				">" + " " + linkText);
			super.pageContext.getOut().println(spacer("12")+"</a><br>");
			super.pageContext.getOut().println(spacer("10")+"</td>");
			super.pageContext.getOut().println(spacer("8")+"</tr>");
		}
		catch (Exception e) {
			System.out.println("Exception writing Instant Support Link Tag: " + e.getMessage());
			LogFile.msg("Exception writing Instant Support Link Tag: " + e.getMessage());
		}
	}
		
	/**
	 * Returns a run of spaces used to indent the generated HTML, e.g. "8" gives eight spaces. The
	 * count is parsed with Integer.valueOf, so a non-numeric argument throws
	 * NumberFormatException, and zero or a negative count gives an empty string.
	 */
	private String spacer(String numberOfSpaces)
	{
		String temp = "";
		int numberToAdd = Integer.valueOf(numberOfSpaces).intValue();
		for(int i=0; i<numberToAdd; i++)
		{
			temp += " ";
		}
		return temp;
	}
	
}
