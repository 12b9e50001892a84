/*
 * A JSP tag that writes an HTML select list of consecutive integers from rangeBegin to rangeEnd
 * and marks one of them as selected. Before writing, doStartTag needs a device name from the
 * request. With no name it writes nothing and skips the body. Otherwise it looks the device up
 * through the session's device manager and writes the list whether or not that lookup succeeds.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

public class RangeSelectListBoxTag
	extends TagSupport
	implements IHWEPConstants, IDevKitConstants
{
	// Initialization
	String selectedItem = "DefaultSelected";
	/**
	 * The range and selection attributes are kept as strings and parsed with Integer only when the
	 * tag runs, so they must hold decimal integers. The range defaults give options 0 through 255.
	 */
	String rangeBegin   = "0";
	String rangeEnd     = "255";
	String selectName   = "DefaultName";
	String selectId     = "DefaultId";
	String selectAccesskey = "DefaultAccesskey";
	private Device m_currentDevice;

	private StringFactory m_sf;

	public void setSelectedItem(String selectedItem)
	{
		this.selectedItem = selectedItem;
	}

	public void setRangeBegin(String rangeBegin)
	{
		this.rangeBegin = rangeBegin;
	}

	public void setRangeEnd(String rangeEnd)
	{
		this.rangeEnd = rangeEnd;
	}

	public void setSelectName(String selectName)
	{
		this.selectName = selectName;
	}

	public void setSelectId(String selectId)
	{
		this.selectId = selectId;
	}

	public void setSelectAccesskey(String selectAccesskey)
	{
		this.selectAccesskey = selectAccesskey;
	}

	public int doStartTag()
	{
		String deviceName = (String)super.pageContext.getRequest().
			getAttribute("device");

		// The request attribute takes precedence, and the advDevice parameter is read only when
		// that attribute is absent.
		if (deviceName == null) {
			deviceName = super.pageContext.getRequest().
				getParameter("advDevice");			
		} 
		
		// Without any device name the tag emits no markup at all and its body is skipped.
		if (deviceName == null)
		{
			return SKIP_BODY;
		}
		else
		{
			try
			{
				// get specific device from enumerated list of devices
				DeviceEnumerator deviceManager =
					(DeviceEnumerator)super.pageContext.getSession().
					getAttribute("DeviceManager");
				m_currentDevice = deviceManager.getDevice(deviceName);
			}
			catch (Exception ee)
			{
				// Any exception from the lookup, including one caused by a missing DeviceManager
				// session attribute, is logged and answered by including an error page; the select
				// list is still written afterwards.
				LogFile.msg("RangeSelectListBoxTag: doStartTag: " + ee.toString());
				try
				{
					StringBuffer errorBuffer =
						new StringBuffer("/")
						.append("/ErrorPageInclude.jsp?param=nouse")
						.append("&").append("message").append("=")
						.append("res_err_v1");
					super.pageContext.include(errorBuffer.toString());
				}
				catch (Exception ee2) {}
			}
		}
		try
		{

			super.pageContext.getOut().println("<select id=\"" + selectId +
						"\" name=\"" + selectName + "\" accesskey=\"" +
						selectAccesskey + "\" >");
			// Show the choices.
			int begin = new Integer(rangeBegin).intValue();
			int end   = new Integer(rangeEnd).intValue();
			// A null selection falls back to option 1.
			if(selectedItem == null)
			{
				selectedItem = "1";
			}
			int selectedChoice = new Integer(selectedItem).intValue();
			// Both ends are inclusive: rangeBegin 1, rangeEnd 3 and selectedItem 2 give options 1,
			// 2 and 3 with 2 marked selected. If begin exceeds end, the select is written with no
			// options.
			for(int i = begin; i <= end; i++)
			{
				super.pageContext.getOut().print("  <option value="+i);
				if(i==selectedChoice)
				{
					super.pageContext.getOut().print(" selected");
				}
				super.pageContext.getOut().println(">" + i + "</option>");
			}
			super.pageContext.getOut().println("</select>");
		}
		catch(Exception e)
		{
			System.out.println("Exception writing RangeSelectListBoxTag: "
						+ e.getMessage());
		}

		return EVAL_BODY_INCLUDE;
	}
}
