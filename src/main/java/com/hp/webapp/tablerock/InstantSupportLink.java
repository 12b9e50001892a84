package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

/**
 * Builds the link to a device's instant support page, the page InstantSupport.htm that the
 * product ships in its product folder (baseProductURI). Like OrderSuppliesLink, the link is
 * relative unless it is asked to be absolute.
 */
public class InstantSupportLink
{
	/**
	 * Example: baseProductURI "/products/x/" gives products/x/InstantSupport.htm, prefixed with
	 * baseServerURI and "/" when isLinkAbsolute is true. A null device gives null (the tag then
	 * writes nothing); a null isLinkAbsolute counts as false.
	 */
	public static String getInstantSupportLink(Device currentDevice, Boolean isLinkAbsolute, String baseServerURI)
	{
		if (currentDevice == null)
			return null;

		StringBuffer isURL = new StringBuffer();
		if (isLinkAbsolute != null && isLinkAbsolute.booleanValue())
			isURL.append(baseServerURI).append("/");
		isURL.append(((String)currentDevice.getElement("baseProductURI")).substring(1))
			.append("InstantSupport.htm");

		DebugOutput.println("InstantSupportLink = " + isURL.toString(), 5);
		return isURL.toString();
	}
}
