package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base class for managers that manage devices.
 * This manager is the device supervisor. It keeps track of the collection of
 * DeviceManagers for the devices and starts running the correct content manager
 * for the situation.
 */
public class BaseDeviceManager extends Manager {

  protected StatusClientServer m_statusClientServer;
  protected StatusClientMonitor m_statusClientMonitor;

  protected DeviceManager m_devMgr; //The device enumerator

  protected Map m_allDevMgs; //the map of all device managers

  /**
   * Server and monitor are created only when the context has no "StatClientMonitor"; otherwise
   * m_statusClientServer stays null. The persistence path is the web application root.
   */
  public BaseDeviceManager(ServletContext context) {
    super(context);

    //Create client server and client monitor.
    m_statusClientMonitor = (StatusClientMonitor)context.getAttribute("StatClientMonitor");
    if (m_statusClientMonitor == null) {
   	  PersistenceManager.SetPath(context.getRealPath("/"));
	  m_statusClientServer = new StatusClientServer(context);
      m_statusClientMonitor = new StatusClientMonitor(m_statusClientServer, context);
      EnumerationData enumerationDataObject = new EnumerationData(context);
      context.setAttribute("enumerationDataObject", enumerationDataObject);
      m_statusClientServer.setIsListeningOnPort(true);
    }

    try {
      //get ip address
      InetAddress intetAddr = InetAddress.getByName (null);
      //Get the server manifest information
      Map manifest = (Map)context.getAttribute("manifest");
      String docPath = (String)context.getAttribute("DocumentPath");

      //create a device manager for the device and add it to the main device manager map
      //Initialize the DeviceManager.
      m_devMgr = new DeviceManager(intetAddr.getHostAddress(), docPath, context);

      //Get the list of all deviceManagers and add the new manager to the list
      m_allDevMgs = (Map)context.getAttribute("deviceManagerContainer");
      m_allDevMgs.put("theDevManager", m_devMgr);

      //Enumerate the Devices
      try {
        // Enumeration failures are ignored; the manager is still registered with whatever devices
        // were found.
        m_devMgr.Enumerate(null);
      } catch (EnumerationException e) {
      }
      context.setAttribute("DeviceManager", this);
    } catch (Exception e) {
      // A manager that could not be set up is not left registered to serve requests.
      if (context.getAttribute("theManager") == this)
        context.removeAttribute("theManager");
      throw new RuntimeException("BaseDeviceManager: " + e.toString(), e);
    }
  }

  /**
   * Chooses the forward target by device count: an error page for none, the device's own servlet
   * for one, and DeviceSelect.jsp for several.
   */
  public void doRequest(HttpServletRequest request,
                   HttpServletResponse response)
	           throws IOException, ServletException, EnumerationException
  {
    String refresh = null;

    //See if a refresh is requested here so as not to have to be within
    //the loop below. This only should get done once.
    if (null != request.getQueryString()) {
        refresh = request.getParameter("refresh");

	    if (null != refresh) {
		  if (refresh.equalsIgnoreCase("true")) {
	        try {
		      //Enumerate the Devices
              DebugOutput.println("ReEnumerating.",3);
		      m_devMgr.ReEnumerate(null);
			} catch (EnumerationException e) {
			  DebugOutput.println("Error ReEnumerating Devices.",1);
        	}
		  }
		}
    }

    if (0 == m_devMgr.getDevCount()) {
      // Deleting up to capacity clears the whole buffer, because StringBuffer.delete limits the
      // end index to the current length.
      m_forwardPath.delete(0, m_forwardPath.capacity());
      m_forwardPath.append("/ErrorPage.jsp").append("?").append("param").append("=").append("nouse").append("&")
                   .append("message").append("=").append("res_err_no_device").append("&").append("addRefreshLink")
                   .append("=").append("true");

    } else if (1 == m_devMgr.getDevCount()) {
      //If there is only one device, then forward to that device's servlet
      Iterator iter = m_devMgr.Enumerate(null);
      // With exactly one device, the first ID from the iterator is the only one.
      String devID = (String)iter.next();

      Device dev = m_devMgr.getDevice(devID);

      String ctxtPath = m_request.getContextPath();
      m_forwardPath.delete(0, m_forwardPath.capacity());
      m_forwardPath.append(ctxtPath).append("/").append("servlet")
                   .append(dev.getElement("ServletString"));
      DebugOutput.println("forward path = " + m_forwardPath.toString(),3);
      m_returnType = 2;
    } else {
      m_forwardPath.delete(0, m_forwardPath.capacity());
      m_forwardPath.append("DeviceSelect.jsp");
    }
  }

  
  //Gets the device enumerator for this channel/interface with the passed in ID
  //Since we'll only have one device manager, we'll just ignore the ID and return
  //that device manager.
  public DeviceEnumerator getDeviceManager(String ID)
  {
    // The ID is ignored; this always returns the single manager stored under "theDevManager" in
    // the constructor.
    return (DeviceManager)m_allDevMgs.get("theDevManager");
  }
}
