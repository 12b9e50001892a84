/*
 * Builds the URL for one device's order-supplies controller: the path
 * controller/orderSupplies/<address> plus query parameters naming OrderSupplies.jsp, the device
 * address again as osDev, and a fixed osXMLFile path. The link is relative unless the caller asks
 * for an absolute one, in which case baseServerURI is prefixed. The one-argument overload supplies
 * a fixed local base and always asks for an absolute link.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;

public class OrderSuppliesLink implements IHWEPConstants, IDevKitConstants{

	/**
	 * For a device whose address is A, the relative result is
	 * controller/orderSupplies/A?orderSupplies=OrderSupplies.jsp&osDev=A&osXMLFile=/hp/device/osp.xml.
	 */
	public static String getOrderSuppliesLink(Device currentDevice, Boolean isLinkAbsolute, String baseServerURI) {
		String osURL = null;
		String brandingURI = null;
		String connection = null; 
		String os_dev = null;
		String osXmlFile = null;
		
		brandingURI = (String)currentDevice.getElement("baseDeviceURI");
		connection = (String)currentDevice.getElement("Connection");
		os_dev = (String)currentDevice.getElement("address");		
		osXmlFile = "/hp/device/osp.xml";
		
		//----- Build the OrderSupplies Link for this device ---------------------			
		osURL =  
			"controller" + "/" +
			"orderSupplies" + "/" +
			currentDevice.getElement("address") + "?" +
			"orderSupplies" + "=" + "OrderSupplies.jsp" + "&" +
			"osDev" + "=" + os_dev + "&" +
			"osXMLFile" + "=" + osXmlFile;
		
		// The Boolean is unboxed here, so passing null throws NullPointerException.
		if (isLinkAbsolute)
			osURL = baseServerURI + "/" + osURL;
		
		DebugOutput.println("OrderSuppliesLink = " + osURL,5);
		
		
		return osURL;
	}
	
	public static String getOrderSuppliesLink(Device currentDevice) {
		
		String osURL = null;
		
		// The base URI is assembled from these fixed host and port literals and a fixed path,
		// independent of the request being served.
		String SERVER_PORT = "5225";
		String SERVER_ADDR = "localhost";
		String baseServerURI = "http://" + SERVER_ADDR + ":" + SERVER_PORT + "/" + "Toolbox"; 

		osURL = getOrderSuppliesLink(currentDevice, Boolean.TRUE, baseServerURI);

		return osURL;
	}

}
