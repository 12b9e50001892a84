/*
 * Renders one table row with an order-supplies link that opens in a new window, and only for
 * devices whose Connection element contains "DIRECT" in any letter case. doStartTag resolves the
 * requested device through the session's DeviceManager, caches its Connection value and builds an
 * absolute link through OrderSuppliesLink. These fields carry state into writeOrderSuppliesLink,
 * so the writer depends on doStartTag having run first. Display text comes from the session's
 * GlobalStrings factory, and the body is always included.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

public class OrderSuppliesLinkTag extends TagSupport 
										implements IToolBoxConstants, IHWEPConstants, IDevKitConstants{

	private StringFactory m_sf;
	private String m_baseServerURI = null;
	private Device m_currentDevice = null;
	private String m_connection = null;
	private String m_orderSuppliesLink;
	
	public int doStartTag() {

		
		// Get the string factory
		m_sf = (StringFactory) (super.pageContext.getSession().getAttribute("GlobalStrings"));
		
		// Get baseServerURI
		try
		{
			// baseServerURI is read from request attributes, so an earlier stage of the request
			// has to set it.
			m_baseServerURI = (String)(super.pageContext.getRequest().getAttribute("baseServerURI"));
			String requestedDevice = super.pageContext.getRequest().getParameter("device");
			
			// advDevice is consulted only when the device parameter is absent.
			if(requestedDevice==null) {
				requestedDevice = super.pageContext.getRequest().getParameter("advDevice");
			}
	
			final DeviceEnumerator theMgr = (DeviceEnumerator)super.pageContext.getSession().getAttribute("DeviceManager");
			m_currentDevice = theMgr.getDevice(requestedDevice);
			// Connection is read only for a device that was found.
			if (m_currentDevice != null)
				m_connection = (String)m_currentDevice.getElement("Connection");
			
		} catch (EnumerationException dme) {
			// On an enumeration failure an error fragment is included in the output, and any
			// failure of that include is swallowed.
			LogFile.msg("OrderSuppliesLinkTag: " + dme.toString() );
			try{
				super.pageContext.include("/"+"/ErrorPageInclude.jsp?param=nouse" + "&" + "message" + "=" + "res_err_v1");
			} catch (Exception sub_e) {}
		}
		
		
		// Get the order supplies link
		if (m_currentDevice != null)
			m_orderSuppliesLink = OrderSuppliesLink.getOrderSuppliesLink(m_currentDevice, Boolean.TRUE, m_baseServerURI);
				
		// The device check runs first, so the connection is tested only for a found device. The
		// match ignores case: "Direct USB" qualifies, while "Network" does not.
		if(m_currentDevice!=null&&m_connection.toUpperCase().indexOf("DIRECT")>=0) {
			
			// write out the link
			writeOrderSuppliesLink();
		}
		
		return EVAL_BODY_INCLUDE;
	}

	private void writeOrderSuppliesLink() {
		String linkText = m_sf.getString("res_Order_Supplies");
		String titleAtt = m_sf.getString("res_Order_supplies_for");
		try {
			super.pageContext.getOut().println(spacer("8")+"<tr>");
			super.pageContext.getOut().println(spacer("10")+"<td width=\"100%\" height=\"16\" style=\"padding-left: 5px\"> " +
					"<font " + "class=\"olf\">");
			// target="_blank" opens the order page in a new window; the link is inserted as built.
			super.pageContext.getOut().println(spacer("12") + "<a href=\"" + m_orderSuppliesLink + "\" " +
				// add text alternative
				"title=\"" + titleAtt + "\" " +
				"target=\"_blank\"" +
				"> " + linkText);
			super.pageContext.getOut().println(spacer("12")+"</a><br>");
			super.pageContext.getOut().println(spacer("10")+"</td>");
			super.pageContext.getOut().println(spacer("8")+"</tr>");
		}
		catch (Exception e) {
			// A write failure is logged here and not rethrown, so a partially written row may
			// remain.
			System.out.println("Exception writing Order Supplies Link Tag: " + e.getMessage());
			LogFile.msg("Exception writing Order Supplies Link Tag: " + e.getMessage());
		}
	}
		
	/**
	 * Returns numberOfSpaces spaces for indentation, e.g. "10" gives ten. Non-numeric input throws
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
