package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

/**
 * Builds the link to the text-only view of a device (DeviceTextMap.jsp in the device's folder),
 * the same link the interface link tag writes.
 */
public class TextOnlyLink
{
	/**
	 * Example: baseServerURI "/Toolbox", baseDeviceURI "products/x" and address "a" give
	 * /Toolbox/products/x/DeviceTextMap.jsp?device=a&textMap=true. A null baseServerURI is taken
	 * as "/Toolbox"; a null device gives null.
	 */
	public static String getTextOnlyURL(String baseServerURI, Device device)
	{
		if (device == null)
			return null;
		if (baseServerURI == null)
			baseServerURI = "/Toolbox";

		StringBuffer sb = new StringBuffer(baseServerURI);
		sb.append("/").append(device.getElement("baseDeviceURI"))
			.append("/").append("DeviceTextMap.jsp")
			.append("?").append("device").append("=").append(device.getElement("address"))
			.append("&").append("textMap").append("=").append("true");

		DebugOutput.println("TextOnlyLink = " + sb.toString(), 5);
		return sb.toString();
	}
}
