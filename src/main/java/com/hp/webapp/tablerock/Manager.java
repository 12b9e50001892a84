package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.Manifest;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import javax.servlet.ServletContext;

/**
 * Base class for the managers.
 * Registers itself in the servlet context when the manifest names it as the first manager.
 */
public abstract class Manager
	extends ComboDispatchee {

	ServletContext	m_theContext;


	public Manager(ServletContext theContext){
		m_theContext = theContext;

		// The new Manifest is not kept. The static getSection below is read after it is built.
		new Manifest("manifest.txt", m_theContext.getRealPath("/"), (String)m_theContext.getAttribute("DocumentPath"));
		try{
			// Only the manager at index 0 of the "managers" section is registered as "theManager".
			// A missing entry ends in the catch and nothing is registered.
			Manifest.ManifestElement anElem = (Manifest.ManifestElement)Manifest.getSection("managers").get(new Integer(0));

			String ourName = this.getClass().getName();
			// Compared against the runtime class, so the concrete subclass name must match the
			// manifest entry.
			if (anElem.m_sValue.equals(ourName)){
				m_theContext.setAttribute("theManager", this);
			}
		} catch (Exception e) {
			DebugOutput.println("Error reading manifest: " + e.getMessage(),4);
		}
	}

	public abstract DeviceEnumerator getDeviceManager(String iOptions);

} // Manager
