package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

/**
 * Builds the link to a device's HP Instant Support page, the page InstantSupport.htm that the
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
		isURL.append(trimSlashes((String)currentDevice.getElement("baseProductURI")))
			.append("/").append("InstantSupport.htm");

		DebugOutput.println("InstantSupportLink = " + isURL.toString(), 5);
		return isURL.toString();
	}

	/** "/products/x/" gives "products/x" */
	private static String trimSlashes(String path)
	{
		if (path == null)
			return "";
		int begin = 0, end = path.length();
		while (begin < end && path.charAt(begin) == '/')
			begin++;
		while (end > begin && path.charAt(end - 1) == '/')
			end--;
		return path.substring(begin, end);
	}
}
