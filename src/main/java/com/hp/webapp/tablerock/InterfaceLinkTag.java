/*
 * Writes a single link that toggles between the graphical and text-only views of a device's pages.
 * The device name comes from the device parameter or, failing that, a request attribute, and is
 * looked up in the session's DeviceManager. The link is built from the request's baseServerURI and
 * the device's baseDeviceURI and address. When textMap is "true" it links back to the graphical
 * page, unless a stored per-device, per-client preference forces text only. Otherwise it links to
 * the text map. Nothing is written when no device is found, and any exception is logged.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import javax.servlet.jsp.tagext.TagSupport;

public class InterfaceLinkTag extends TagSupport 
						      implements IHWEPConstants, IDevKitConstants {
							      
	public int doStartTag()
	{		
		// get the query string
		String device  = super.pageContext.getRequest().getParameter("device");
		// A forwarding page can supply the device as a request attribute when the query string has
		// none.
		if (device == null)
			device  = (String)super.pageContext.getRequest().getAttribute("device");

		String textMap = super.pageContext.getRequest().getParameter("textMap");	
		super.pageContext.getRequest().getParameter("cat");
		super.pageContext.getRequest().getParameter("pos");	
		
		// Get the string factory
		final StringFactory sf = (StringFactory) (super.pageContext.getSession().getAttribute("GlobalStrings"));

		
		// Setup strings for link text and link text description
					
		final String textOnlyGraphics = sf.getString("res_Text_only_page");
		final String textOnlyGraphicsAltText = sf.getString("res_Click_on_this_link_to");
		final String graphicsTextOnly = sf.getString("res_Graphics_page");
		final String graphicsTextOnlyAltText = sf.getString("res_Returns_to_view_the");
		
		
		// These pieces assemble the anchor; the span parts are empty, so the link text appears
		// without a wrapper. For example, I_LINK + url + '"' + TERM_CODE yields <a href="url">.
		final String I_LINK = "<a href=" + '"';
		final String TERM_CODE = ">";
		final String SPAN_TERM_CODE = "";
		final String E_LINK = "</a>";
		final String E_SPAN = "";

		// Get baseServerURI
		final String baseServerURI = (String)super.pageContext.getRequest().getAttribute("baseServerURI");
		String	baseDeviceURI = 	""; 	
		String theDevAddress = 	"";
		
		try
		{
			if (device != null)
			{			
				// Attempt to get the device
				final DeviceEnumerator theMgr = (DeviceEnumerator)super.pageContext.getSession().getAttribute("DeviceManager");
				// The client's remote address is one of the keys under which the alwaysTextOnly
				// preference is stored.
				final String theIP    = super.pageContext.getRequest().getRemoteAddr();
				final Device theDevice = theMgr.getDevice(device);
				
				// Only continue if device was found
				if (theDevice != null){
					theDevAddress = (String)theDevice.getElement("address");
					String baseProductURI = (String)theDevice.getElement("baseProductURI");
					baseDeviceURI = (String)theDevice.getElement("baseDeviceURI");
					if (textMap !=null && (textMap.equals("true"))){
						// The preference is keyed by its name, the device address and the client
						// address, so each client can keep its own setting per device.
						String alwaysTextOnly =(String)PersistenceManager.GetObject("alwaysTextOnly",theDevAddress,theIP);
						// Null (never stored) and "false" both allow the return-to-graphics link;
						// any other value, such as "true", suppresses it, and nothing is written.
						if (alwaysTextOnly == null || alwaysTextOnly.compareTo("false")==0){
							// Yields
							// baseServerURI/baseDeviceURI/DeviceContent.jsp?device=<address>&cat=0&pos=0,
							// which opens the graphical page at category 0, position 0.
							super.pageContext.getOut().println(I_LINK + baseServerURI+"/" + baseDeviceURI + "/" + "DeviceContent.jsp" + "?" + "device" + "=" + theDevice.getElement("address") + "&cat=0&pos=0" + '"' 
							+ " " + "title=\"" + graphicsTextOnlyAltText + '"' + TERM_CODE + SPAN_TERM_CODE + graphicsTextOnly + E_SPAN + E_LINK);
						}
					}
					else {
						// textMap is absent or not "true", so this links to the text map and
						// passes textMap=true, making that page offer the graphics link instead.
						super.pageContext.getOut().println(I_LINK + baseServerURI+"/" + baseDeviceURI + "/" + "DeviceTextMap.jsp" + "?" + "device" + "=" + theDevice.getElement("address") + "&textMap=true" + '"' 
						+ " " + "title=\"" + textOnlyGraphicsAltText + '"' + TERM_CODE + SPAN_TERM_CODE + textOnlyGraphics + E_SPAN + E_LINK);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Write and lookup failures are logged here and not rethrown, so the page keeps
			// rendering without the link.
			System.out.println("Exception writing out interface link: " + e.getMessage());
			LogFile.msg("Exception writing out interface link: " + e.getMessage());
		}
									
		// The tag's body is never evaluated.
		return (SKIP_BODY);
	}
}
