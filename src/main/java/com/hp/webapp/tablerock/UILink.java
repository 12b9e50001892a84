package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;

/**
 * Static helpers that turn a named entry or explicit parameters into a Toolbox URL string. Every
 * path returns a non-null string.
 */
public class UILink
implements IHWEPConstants, IDevKitConstants, IAlertsConstants
{

	/*
	 * Builds the link for a named navigation entry of the device's UI configuration.
	 * Falls back to a toolbox link when the configuration or the entry is missing.
	 */
	public static String getUILink(String namedLink, Device device)
	{
		String baseUri = null, address = null, linkType = null;
		String linkURL = null;

		String linkCategory = null, linkPosition = null, linkAltID = null;
		String linkBaseJSP = null, linkServletName = null;
		String servletContext = null;

		// With no device every argument stays null, giving the plain ToolBox.jsp link under the
		// absolute root.
		if (device != null)
		{
			baseUri = (String)device.getElement("baseDeviceURI");
			address = (String)device.getElement("address");

			// Look up the named entry in the device's UI configuration
			UIConfig myUIConfig = null;
			Object aconfig = device.getElement("UIConfigurationAttribute");
			if (aconfig != null) 
			{
				// The attribute must be a UIConfig; any other type throws ClassCastException.
				myUIConfig = (UIConfig)aconfig;
				UIConfigNavEntry aNavEntry = myUIConfig.getNavigationEntry(namedLink);
				if (aNavEntry != null)
				{
					// Craft the link string based on the UIConfigNavEntry object fields
					linkType = aNavEntry.m_type;
					linkCategory = aNavEntry.m_category;
					linkPosition = aNavEntry.m_position;
					linkAltID = aNavEntry.m_content;
					linkServletName = aNavEntry.m_servlet;
					linkBaseJSP = aNavEntry.m_baseJSP;
					servletContext = aNavEntry.m_servletContext;

					// A Servlet value takes precedence, and the entry's Type is then ignored.
					if (linkServletName != null)
					{
						linkURL = buildServletLink(linkServletName, linkBaseJSP, address, linkCategory, linkPosition, linkAltID);
					}
					else
					{
						linkURL = buildSimpleLink(baseUri, address, linkType, linkCategory, linkPosition, linkAltID, servletContext);
					}
				}
				else // namedLink did not find UIConfigNavEntry
				{
					linkType = "toolbox";
					linkURL = buildSimpleLink(baseUri, address, linkType, linkCategory, linkPosition, linkAltID, servletContext);
					DebugOutput.println("UILink: Requested named link not defined.", 5);
				}
			}
			else // aconfig == null
			{
				DebugOutput.println("UILink: UIConfig Object not available.", 5);
				// No configuration available - default to the toolbox
				linkType = "toolbox";
				linkURL = buildSimpleLink(baseUri, address, linkType, linkCategory, linkPosition, linkAltID, servletContext);
			}
		}
		else // device == null
		{
			DebugOutput.println("UILink: Device object is null.", 5);
			linkURL = buildSimpleLink(baseUri, address, linkType, linkCategory, linkPosition, linkAltID, servletContext);
		}

		DebugOutput.println("UILink: linkName = "+namedLink+" --> "+linkURL, 5);

		return linkURL;
	}

	/*
	 * Builds a link of the given request type (default "toolbox") for the device,
	 * optionally pointing at a category, position and alternate content.
	 */
	public static String getUILink(Device device, String requestType, String cat, String pos, String altID) 
	{  
		String baseUri = null, address = null;
		String linkURL = null;
		String linkType = "toolbox";

		if (device != null) 
		{
			// pull the necessary information from the device object
			baseUri = (String)device.getElement("baseDeviceURI");
			address = (String)device.getElement("address");

			if (requestType != null)
				linkType = requestType;

			linkURL = buildSimpleLink(baseUri, address, linkType, cat, pos, altID, null);
		}
		else
		{
			linkURL = buildSimpleLink(null, null, null, null, null, null, null);
		}
		return linkURL;
	} // end of method

	/**
	 * This method is overloaded; builds a link without alternate content.
	 *
	 * @param device
	 * @param requestType
	 * @param cat
	 * @param pos
	 * @return the link
	 */
	public static String getUILink(Device device, String requestType, String cat, String pos )
	{
		String result = null;
		String altContent = null;
		result = getUILink(device, requestType, cat, pos, altContent);
		return result;
	}

	/**
	 * This method is overloaded; builds a link of the given request type.
	 *
	 * @param device
	 * @param requestType
	 * @return the link
	 */
	public static String getUILink(Device device, String requestType)
	{
		String result = null;
		String cat = null;
		String pos = null;
		result = getUILink(device, requestType, cat, pos, null);
		return result;
	}


	/**
	 * This method is overloaded; builds the default toolbox link.
	 *
	 * @param device
	 * @return the link
	 */
	public static String getUILink(Device device) 
	{
		String result = null;
		String requestType = "toolbox";
		String cat = null;
		String pos = null;
		result = getUILink(device, requestType, cat, pos, null);
		return result;
	}


	// Builds a link to one of the Toolbox pages selected by linkType
	private static String buildSimpleLink(String baseUri, String address, String linkType, 
		String linkCategory, String linkPosition, String linkAltID, String servletContext)
	{
		StringBuffer sbbLink = null;
		String ToolboxRoot;

		ToolboxRoot = null;
		// With a servlet context the link is relative, otherwise it goes to the local server
		if (servletContext != null)
		{
			ToolboxRoot = "/Toolbox/";
		}
		else
		{
			ToolboxRoot = "http://localhost:5225/Toolbox/";
		}

		sbbLink = new StringBuffer();

		sbbLink.append(ToolboxRoot);

		if (baseUri != null)
		{
			// Link types are matched ignoring case.
			if (linkType.equalsIgnoreCase("toolbox"))
			{
				// baseUri/DeviceContent.jsp?param=nouse&device=DEVICE_ADDRESS&cat=CAT&pos=POS&altContent=ID
				sbbLink.append(baseUri).append("/DeviceContent.jsp?param=nouse");
				sbbLink.append("&").append("device").append("=");
				// The device parameter falls back to baseUri when there is no address.
				if ( address != null )
				{
					sbbLink.append(address);
				}
				else 
				{
					sbbLink.append(baseUri);
				}
				// Category and position are added only as a pair, and the text "null" in any case
				// counts as absent. altContent is added only along with them. Example: with a
				// servletContext, baseUri "B", address "A", cat "2" and pos "3", the link is
				// "/Toolbox/B/DeviceContent.jsp?param=nouse&device=A&cat=2&pos=3".
				if ( ((linkCategory != null ) && (linkPosition != null)) && ((!linkCategory.equalsIgnoreCase("null")) && (!linkPosition.equalsIgnoreCase("null"))) )
				{
					sbbLink.append("&").append("cat").append("=").append(linkCategory).append("&").append("pos").append("=").append(linkPosition);
					if ( (linkAltID != null) && (!linkAltID.equalsIgnoreCase("null")) )
					{
						sbbLink.append("&").append("altContent").append("=").append(linkAltID);
					}
				}
			}

			else if (linkType.equalsIgnoreCase("SingleContent"))
			{
				// baseUri/DeviceTextMap.jsp?param=nouse&device=DEVICE_ADDRESS&cat=CAT&pos=POS&altContent=ID
				sbbLink.append(baseUri).append("/DeviceTextMap.jsp?param=nouse");
				sbbLink.append("&").append("device").append("=");
				if ( address != null )
				{
					sbbLink.append(address);
				}
				else 
				{
					sbbLink.append(baseUri);
				}
				// Same parameter rules as the toolbox branch; only the page differs.
				if ( ((linkCategory != null ) && (linkPosition != null)) && ((!linkCategory.equalsIgnoreCase("null")) && (!linkPosition.equalsIgnoreCase("null"))) )
				{
					sbbLink.append("&").append("cat").append("=").append(linkCategory).append("&").append("pos").append("=").append(linkPosition);
					if ( (linkAltID != null) && (!linkAltID.equalsIgnoreCase("null")) )
					{
						sbbLink.append("&").append("altContent").append("=").append(linkAltID);
					}
				}
			}

			else if (linkType.equalsIgnoreCase("StaticRelative"))
			{
				// Treats content as a path below baseUri and ignores category and position.
				// Example: baseUri "B" and content "help.htm" give the root followed by
				// "B/help.htm".
				sbbLink.append(baseUri);
				if ( (linkAltID != null) && (!linkAltID.equalsIgnoreCase("null")) )
				{
					sbbLink.append("/").append(linkAltID);
				} 
			}

			else if (linkType.equalsIgnoreCase("advanced"))
			{  // controller/synthesizer/ADDRESS/servlet.controller?synthesizer=Advanced.jsp&advDevice=ADDRESS&cat=CAT&pos=POS&altContent=ID
				// Only this branch leaves baseUri out of the path and routes through the
				// controller.
				sbbLink.append("controller").append("/").append("synthesizer").append("/").append(address).append("/");
				sbbLink.append("servlet.controller").append("?").append("synthesizer").append("=").append("Advanced.jsp").append("&");
				sbbLink.append("advDevice").append("=");
				if ( address != null )
				{
					sbbLink.append(address);
				}
				else 
				{
					sbbLink.append(baseUri);
				}
				if ( ((linkCategory != null ) && (linkPosition != null)) && ((!linkCategory.equalsIgnoreCase("null")) && (!linkPosition.equalsIgnoreCase("null"))) )
				{
					sbbLink.append("&").append("cat").append("=").append(linkCategory).append("&").append("pos").append("=").append(linkPosition);
					if ( (linkAltID != null) && (!linkAltID.equalsIgnoreCase("null")) )
					{
						sbbLink.append("&").append("altContent").append("=").append(linkAltID);
					}
				}
			}
			else // linkType is not defined, so go to Toolbox
			{
				// An unrecognised type drops category, position and content.
				sbbLink.append("/ToolBox.jsp?param=nouse");
			}
		} // end of if (baseUri != null)
		else
		{
			sbbLink.append("/ToolBox.jsp?param=nouse");
		}

		return sbbLink.toString();
	}


	// Builds a link through the controller servlet: /Toolbox/controller/servletName/address/baseJSP?device=...
	private static String buildServletLink(String servletName, String baseJSP, String address,
			String linkCategory, String linkPosition, String linkAltID)
	{
		StringBuffer sbbLink = null;
		String servletPrefix, ToolboxRoot;

		ToolboxRoot = "/Toolbox/";
		servletPrefix = "controller";

		sbbLink = new StringBuffer();
		sbbLink.append(ToolboxRoot);

		// Without both servlet name and address the result is only "/Toolbox/". Without baseJSP it
		// ends after the address segment.
		if ( (servletName != null) && (address != null) )
		{ // controller/servletName/address/baseJSP?stuff
			sbbLink.append(servletPrefix).append("/");
			sbbLink.append(servletName).append("/");
			sbbLink.append(address).append("/");
			if ( baseJSP != null )
			{
				StringBuffer sbbBase = new StringBuffer(baseJSP);
				// baseJSP may carry percent-encoded characters, and it is decoded before the query
				// is added. An encoded '?' decides whether device= is joined with '&' or '?'.
				// Example: "page.jsp%3Fa%3D1" becomes "page.jsp?a=1&device=A".
				boolean gotQueryString = convertSpecialCharacters(sbbBase);
				if ( gotQueryString == true )
					sbbBase.append("&");
				else
					 sbbBase.append("?");
				sbbLink.append(sbbBase.toString());
				sbbLink.append("device").append("=");
				sbbLink.append(address);
				if ( ((linkCategory != null ) && (linkPosition != null)) && ((!linkCategory.equalsIgnoreCase("null")) && (!linkPosition.equalsIgnoreCase("null"))) )
				{
					sbbLink.append("&").append("cat").append("=").append(linkCategory).append("&").append("pos").append("=").append(linkPosition);
					if ( (linkAltID != null) && (!linkAltID.equalsIgnoreCase("null")) )
					{
						sbbLink.append("&").append("altContent").append("=").append(linkAltID);
					}
				}
			}
		}

		return sbbLink.toString();
	}


	// Decodes %25, %26, %3F and %3D in place; returns true if the input contained an encoded '?'
	private static boolean convertSpecialCharacters(StringBuffer urlEncodedStr) 
	{
		boolean gotQueryString = false;
		String strInput = urlEncodedStr.toString();

		// Only the upper-case forms %3F and %3D are matched. Each check looks at the text as it
		// was before any replacement.
		if (strInput.indexOf("%26") != -1)
		{
			replaceString(urlEncodedStr, "%26", "&" );
		}
		if (strInput.indexOf("%3F") != -1)
		{
			replaceString(urlEncodedStr, "%3F", "?" );
			gotQueryString = true;
		}
		if (strInput.indexOf("%3D") != -1)
		{
			replaceString(urlEncodedStr, "%3D", "=" );
		}
		if (strInput.indexOf("%25") != -1)
		{
			replaceString(urlEncodedStr, "%25", "%" );
		}
		return gotQueryString;
	}


	// Replaces every occurrence of string1 in s with string2
	private static void replaceString( StringBuffer s, String string1, String string2)
	{
		// Scanning restarts from the start after each replacement, so text a replacement produces
		// can itself be replaced again.
		int index = s.toString().indexOf(string1);
		while ( index != -1 )
		{
			s.replace(index, index+string1.length(), string2);
			index = s.toString().indexOf(string1);
		}
	}
}
