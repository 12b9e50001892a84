package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.Iterator;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * JSP tag that enumerates the session's devices and sets page attributes that tell the body
 * whether zero, one or several devices were found.
 */
public class HandleDevicesTag extends TagSupport 
	implements IHWEPConstants, IDevKitConstants {

	public int doStartTag(){
		Iterator iterMgr=null;
		try{

			DeviceEnumerator theMgr = (DeviceEnumerator)super.pageContext.getSession().getAttribute("DeviceManager");
			
			// Check whether the request asks for the client manager together with a refresh; if so, re-enumerate
			// the devices instead of using the current enumeration.
			String requestedMgrStr = super.pageContext.getRequest().getParameter("clientMgr");
			String isReEnumStr = super.pageContext.getRequest().getParameter("refresh" );
			// Only the exact string "true" triggers a refresh. Any other value, or no value, keeps
			// the current enumeration.
			boolean ReEnum = (isReEnumStr!=null) && (isReEnumStr.equals("true"));


			// Re-enumerates only when "clientMgr" is "getClient" and a refresh was asked for.
			// Otherwise the current enumeration is read.
			if (requestedMgrStr !=null && requestedMgrStr.equals("getClient")
			    && ReEnum){{
				// ReEnum and Use requested Mgr base
					
				iterMgr = theMgr.ReEnumerate(null);
			}}

			else{
				iterMgr=theMgr.Enumerate(null);
			}

			 // With more than one device the body is shown without any single-device attributes.
			 if (theMgr.getDevCount()>1){
				return (EVAL_BODY_INCLUDE);
			}

			 else if (theMgr.getDevCount()!=1){
				// Reached for a count of zero or below, so the body can show the no-device
				// message.
				super.pageContext.setAttribute("NoDevice", "true");
				return (EVAL_BODY_INCLUDE);	// be sure to display the message for not finding a device
			}
			
			// else....
			super.pageContext.setAttribute("SingleDevice", "true");


			// Exactly one device exists here, so the first key from the iterator names it.
			Device theDevice = theMgr.getDevice((String)iterMgr.next());
			


			if (theDevice != null){	// is the requested device still up and running?
			
				// Get the model, address, baseProductURI, and baseDeviceURI from the current Device
			
				String dispModel = (String)theDevice.getElement("Model");
				String dispAddress = (String)theDevice.getElement("address");
				String baseProductURI = (String)theDevice.getElement("baseProductURI");
				String baseDeviceURI = (String)theDevice.getElement("baseDeviceURI");
				
				super.pageContext.setAttribute("Controller",  "servlet.controller");	// Controller is always servlet.controller
	
				super.pageContext.setAttribute("address", dispAddress);
				super.pageContext.setAttribute("baseProductURI", baseProductURI);
				super.pageContext.setAttribute("baseDeviceURI", baseDeviceURI);
				super.pageContext.setAttribute("baseServerURI",(String)super.pageContext.getSession().getAttribute("baseServerURI") );
			
				return (EVAL_BODY_INCLUDE);
			} // if theDevice != null
			
		}catch (EnumerationException dme) {
			LogFile.msg("HandleDevicesTag: " + dme.toString() );
			try{
				super.pageContext.include("/"+"/ErrorPageInclude.jsp?param=nouse" + "&" + "message" + "=" + "res_err_v1");
			} catch (Exception sub_e) {}
		}
		// Reached after an enumeration failure, or when the single device is no longer found. The
		// body is then skipped.
		return (SKIP_BODY);
	} // doStartTag
} // HandleDevicesTag
