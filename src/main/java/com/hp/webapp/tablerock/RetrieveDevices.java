/*
 * Makes sure the session has a device enumerator and records on the inherited forward path that
 * devices were retrieved. doRequest captures the session, servlet context and remote host, then
 * retrieveAndStoreDevices reads the session's DeviceManager, or includes the client manager
 * controller to create a client when there is none. When enumeration reports exactly one device,
 * activateCurrentView adds that device's address and a layout to the forward path. The
 * devicesRetrieved flag is appended whenever the method reaches its end.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RetrieveDevices extends ComboDispatchee
	implements IToolBoxConstants
{

	private ServletContext	m_servletContext;
	private String m_remoteHost = null;
	private HttpSession m_sessionContext = null;

	public RetrieveDevices()
	{
		m_servletContext = null;
	}

	/*
	 * The method that handles the HTTP requests from the browser.
	 */
	public void doRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException, EnumerationException
	{
		// initialize servlet context
		m_servletContext = request.getSession().getServletContext();
		m_sessionContext = request.getSession();
		// The remote host must be stored before retrieveAndStoreDevices runs, because that method
		// passes it to the client manager as the clientAddress request attribute.
		m_remoteHost = request.getRemoteHost();
		retrieveAndStoreDevices(request, response);
	}

	public void retrieveAndStoreDevices(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException, EnumerationException
	{
		DeviceEnumerator clientEnumerator =
			(DeviceEnumerator)request.getSession().getAttribute("DeviceManager");
		if (clientEnumerator == null)
		{
			// no device manager in the session yet

			try
			{
				// Do a controller include to create a new client
				request.setAttribute("clientAddress", m_remoteHost);
				// The include runs the client manager within this request, so attributes it sets
				// on the request or session are visible as soon as it returns. Servlet and I/O
				// failures are logged and rethrown.
				request.getRequestDispatcher("controller/clientMgr/servlet.controller?clientMgr=getClient").
					include(request, response);
			}
			catch (ServletException se)
			{
				LogFile.msg("RetrieveDevices retrieveAndStoreDevices(): ServletException: "
					+ se.toString());
				throw se;
			}
			catch (IOException ioe)
			{
				LogFile.msg("RetrieveDevices retrieveAndStoreDevices(): IOException: "
					+ ioe.toString());
				throw ioe;
			}
			// After the include, the enumerator is taken from the session attribute clientAddress,
			// cast to Client, but only when the request attribute clientAddress is still set.
			if ((String)request.getAttribute("clientAddress") != null)
			{
				clientEnumerator =
					(Client)request.getSession().getAttribute("clientAddress");
			}
		}

		try
		{
			Iterator deviceIterator = clientEnumerator.Enumerate(null);
			// A view is selected only for a single-device result, using the first device name from
			// the iterator and layout 0,0. Zero or several devices add nothing here.
			if (clientEnumerator.getDevCount() == 1) {
				Device currentDevice = getDevice((String)deviceIterator.next());
				activateCurrentView(currentDevice, "0", "0");
			}
		}
		catch (EnumerationException ee)
		{
			// Enumeration failures are logged and swallowed, so the flag below is still appended.
			LogFile.msg("RetrieveDevices: " + ee.toString());
		}

		m_forwardPath.append("&").append("devicesRetrieved").append("=")
			.append("true");
	}

	private void activateCurrentView(Device currentDevice, String layoutX, String layoutY)
	throws ServletException, IOException
	{
		m_forwardPath.append("&").append("device").append("=")
			.append(currentDevice.getElement("address"));

		// Both values null gives layout 0,0; only layoutX set gives layoutX,0; both set gives
		// layoutX,layoutY; only layoutY set appends no layout. With "0" and "0" the path gains
		// &device=<address>&layout=0,0.
		if(layoutX == null && layoutY == null)
		{
			// Set default value for the layout
			m_forwardPath.append("&").append("layout").append("=")
				.append("0").append(",").append("0");
		}
		else
		{
			if(layoutX != null)
			{
				if(layoutY == null)
				{
					m_forwardPath.append("&").append("layout").append("=")
						.append(layoutX).append(",").append("0");
				}
				else
				{
					m_forwardPath.append("&").append("layout").append("=")
						.append(layoutX).append(",").append(layoutY);
				}
			}
		}
	}

}
