package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * The per-client object that is responsible for tracking all of the alerts for
 * a single client.
 */

public class ClientAlerts
    implements IAlertsConstants, IHWEPConstants{
    
    
    ////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////
    /** Maximum Alert ID */
    private final int MAX_ID = 65535;
    
    /** Beginning Alert ID */
    private final int BEGINNING_ID = 5;

    /** ID used for all paused spoolers */
    private final int PAUSED_SPOOLER_ID = 1;

    /** Queue Status:  Idle */
    private final String QUEUE_IDLE     = "IDLE";

    /** Queue Status:  printing */
    private final String QUEUE_PRINTING = "PRINTING";

    /** Queue Status:  paused */
    private final String QUEUE_PAUSED   = "PAUSED";

    /** 
     * The name a device uses for its DeviceAlertsHandler object in its
     * Attribute list.
     */
    public final String DEVICE_ALERTS_HANDLER = new String("DeviceAlertsHandler");

    /** Attribute that a device uses to indicate it supports alerts */
    public final String SUPPORTS_ALERTS = new String("supportsAlerts");

    /**
     * Known devices that support alerts, keyed by device address.  Each
     * device is represented by an instance of ClientAlertsDevice, which
     * tracks the alerts for that device.
     */
    private Map m_devices;
    
    /**
     * When a queue is paused, the queue is added to this map together with
     * the alert describing the paused queue.  The key is the queue name.
     */
    private Map m_pausedSpoolers;

    /** 
     * Reference to the StatusClientMonitor.
     * The ClientAlerts object reports alerts (and listener status) to the
     * StatusClientMonitor and listens to it for queue status changes.
     */
    private StatusClientMonitor m_monitor;

    /**
     * Listens for changes in the alerts settings (e.g. turning alerts on or
     * off, turning each alert type on or off, or changing the method of
     * communication).
     */
    private AlertsSettingsListener m_settingsListener;

    /**
     * Listens for changes in the alerts reported by devices (e.g. an error is
     * added or cleared on a device)
     */
    private DeviceAlertsListener m_deviceListener;

    /**
     * Listens for changes in the devices status as reported by the 
     * StatusClientMonitor.  This is primarily used to signal when a device
     * becomes printing/not-printing.
     */
    private ClientMonitorListener m_clientMonitorListener;

    /** Next Available Alert ID */
    private int m_alertId;

    /** Client Address */
    private String m_clientAddress;

    /** Alerts settings attribute */
    private AlertsSettingsAttribute m_settingsAttribute;
    
    /** Map of queue status information.  Key is queue name */
    private Map m_queueStatus;

    ///////////////////////////////////////////////////////
    //
    // Constructor
    //
    ///////////////////////////////////////////////////////
    
    
    /**
     * Manages alerts for a client.  The client must support the following
     * elements:  
     *      ClientName              (contains name of client)
     *      AlertsSettingsAttrib    (contains client alerts configuration)
     *
     * The constructor registers for queue status changes of the client with
     * the StatusClientMonitor and enumerates the devices of the client.
     *  
     * @param client    The client for whom this ClientAlerts object is tracking
     *                  events.
     * @param contextWrapper   Provides access to the servlet context
     */
        public ClientAlerts(Client client, ContextWrapper contextWrapper){
        DebugOutput.println(toString() + " - Entering constructor", 
        		    1);
        // first validate the input parameters
        if (null == client || null == contextWrapper){
            DebugOutput.println("Invalid input parameters for ClientAlerts!!", 
        	    		  1);
            LogFile.msg("ClientAlerts: "
        	        + "either client or contextWrapper is null.");
            throw new NullPointerException("Client or contextWrapper is null!");
        }
        m_servletContext = contextWrapper.getContext();
        m_devices   = Collections.synchronizedMap(new HashMap());
        m_pausedSpoolers = Collections.synchronizedMap(new HashMap());
        m_queueStatus    = Collections.synchronizedMap(new HashMap());
        m_settingsListener = new AlertsSettingsListener();
        m_deviceListener   = new DeviceAlertsListener();
        m_clientMonitorListener = new ClientMonitorListener();
        // The first generated ID is therefore 6.
        m_alertId = BEGINNING_ID;
        m_client = client;

        m_settingsAttribute 
        = (AlertsSettingsAttribute) client.getElement("AlertsSettingsAttrib");
            
        // If this context attribute is missing, m_monitor is null. The NullPointerException below
        // is then caught, leaving the object with no devices and no queue-status listener.
        m_monitor  
            = (StatusClientMonitor) m_servletContext.getAttribute("StatClientMonitor");

        m_clientAddress 
    		= (String) m_client.getElement("ClientName");

        try{
    		Set clientName = new HashSet();
    		clientName.add(m_clientAddress);
            
            // Listen for changes in the StatusClient's reported status.  This
            // allows us to find out when the Spooler moves to printing, paused,
            // and idle.  This information is used to generate the appropriate
            // alerts.
            m_monitor.addElementChangeListener(
            	    m_clientMonitorListener, clientName);
            // Devices are enumerated after the queue-status listener is registered, so an
            // ENUMERATION_CHANGED report can re-run this at any time afterwards.
            enumerateDevices();	
            
        } catch(ElementChangeListenerException e) {
            DebugOutput.println("ElementChangeListenerException caught in "
    			    	+ "ClientAlerts Constructor", 1);
    		DebugOutput.println(e.getMessage(), 1);
    		DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in "
    			    	+ "ClientAlerts Constructor", 1);
    		DebugOutput.println(e.getMessage(), 1);
    		DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
    		DebugOutput.println(toString() + " - Exiting constructor",
    				    1);

        }
    }
    
    ////////////////////////////////////////////////////////
    //
    // Alert tracking
    //
    ////////////////////////////////////////////////////////
    
    /**
     * Get all the devices and determine which support alerts.
     *
     * Assuming that device enumeration generates a new view into the devices
     * attached to the client, we can take this new view and determine the
     * following:
     *  - devices that support alerts that we do not know about which need to 
     *    be created and added to our list of known devices.
     *  - devices that we know about that we can remove from our list.
     */
     private void enumerateDevices(){
        DebugOutput.println(toString()+" - Entering enumerateDevices()",
               		    1);

        try{
            Set enumeratedDevices = new HashSet();
            Iterator itor = m_client.Enumerate(null);
            while(itor.hasNext()){
               String devAddress = (String)itor.next();
               enumeratedDevices.add(devAddress);
               // Devices already known are skipped, so their ClientAlertsDevice, cached alerts and
               // printing state survive a re-enumeration.
               if (!m_devices.containsKey(devAddress)){
                    
                  // create a new ClientAlertsDevice object and add it
		  // only if the device has alerts support
           	  Device dev = m_client.getDevice(devAddress);
                  // A device without this attribute yields null, and the resulting
                  // NullPointerException ends the whole enumeration, including the removal pass
                  // below.
                  Boolean supportsAlerts
                    = (Boolean) dev.getElement(SUPPORTS_ALERTS);
            		if (supportsAlerts.booleanValue() == true){
            		    DeviceAlertsHandler handler
            	   		= (DeviceAlertsHandler) dev.getElement(DEVICE_ALERTS_HANDLER);
            		    if (handler != null){
							
            			ClientAlertsDevice caDev 
                               = new ClientAlertsDevice(handler, devAddress,
                                                        m_clientAddress);
				
                        m_devices.put(devAddress, caDev);

                        // register for alert settings changes for this device
                        Set elemNames = new HashSet();
                        elemNames.add(devAddress);
                        // The settings listener is registered per device, with the device address
                        // as the element name. AlertsSettingsListener relies on this to look the
                        // device up.
                        m_settingsAttribute.addElementChangeListener(
                       		        m_settingsListener, elemNames);

                        // apply the current alert settings for this device
                        Map settings = (Map)m_settingsAttribute.getElement(devAddress);
                        // Without stored settings the device is added anyway, and jobStarted
                        // fetches them later.
                        if (settings != null)
                            caDev.setAlertsSettings(settings);

            		    }

            		}
               }
            }

            // remove all devices that aren't in the enumeration
            Iterator keyItor = m_devices.keySet().iterator();
            while(keyItor.hasNext()){
                String key = (String)keyItor.next();
                // Devices missing from this enumeration lose their settings listener before their
                // entry is dropped.
                if (!enumeratedDevices.contains(key)){

                    // unregister for alert settings changes for this device
                    Set elemNames = new HashSet();
                    elemNames.add(key);
                    m_settingsAttribute.removeElementChangeListener(
                                    m_settingsListener, elemNames);
                    keyItor.remove();
                                        
                }
            }
	       
        } catch(EnumerationException e) {
            DebugOutput.println("EnumerationException caught in "
    			    	+ "enumerateDevices()", 1);
    		DebugOutput.println(e.getMessage(), 1);
    		DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } catch(ElementChangeListenerException e) {
            DebugOutput.println("ElementChangeListenerException caught in "
    			    	+ "enumerateDevices()", 1);
    		DebugOutput.println(e.getMessage(), 1);
    		DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in "
    			    	+ "enumerateDevices()", 1);
    		DebugOutput.println(e.getMessage(), 1);
    		DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
            DebugOutput.println(toString()+" - "
                        + "Exiting enumerateDevices()", 1);
        }
    }

    /**
     * Determine if spooler is empty for a particular device
     */
    private boolean isSpoolerEmpty(String devAddress){
        DebugOutput.println(toString()+" - "
			    + "Entering isSpoolerEmpty(String devAddress)",
			    1);
        // check each queue ("friendly name") of this device
        boolean isEmpty = true;
        try{

            // A device with no queue names counts as empty.
            Iterator itor = m_client.getFriendlyNames(devAddress);
            while(itor.hasNext()){

                // get the spooler status for this "path" (e.g. queue)
                String queue   = itor.next().toString();
                // A queue the monitor has never reported has no entry here, and the resulting
                // exception leaves the result as it stands in the finally block.
                String status  = (String)m_queueStatus.get(queue);

                // if the queue status is not "IDLE" then we can't say the
                // spooler is empty
                if (false == status.equalsIgnoreCase(QUEUE_IDLE)){
                    isEmpty = false;
                } 
                DebugOutput.println("ClientAlerts: Friendly name = " + queue + ", isSpoolerEmpty = " + isEmpty, 1);
            }
        } catch(EnumerationException e) {
            DebugOutput.println("EnumerationException caught in "
		    				+ "ClientAlerts.isSpoolerEmpty()", 1);
            DebugOutput.println(e.getMessage(), 1);
            DebugOutput.printStackTrace(e, 1);
            isEmpty = true;
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
            DebugOutput.println(toString()+" - "
        		    + "Exiting isSpoolerEmpty(String devAddress)",
        		    1);
            // any other failure yields the result determined so far
            return isEmpty;
        }
    }

    /**
     * A queue has paused so save away the information and then show
     * the alert if the device is printing and error alerts are wanted.
     *
     * @param devAddress  address of the device that experienced the spooler
     *                    queue event. 
     * @param queue   Queue that is paused.
     *
     */
    private void spoolerPaused(String devAddress, String queue){
        DebugOutput.println(toString()+" - "
			    + "Entering spoolerPaused(String devAddress, String friendlyName)",
			    1);

        // The only caller has already checked that devAddress is in m_devices. A null settings map
        // or "errorAlerts" value ends in the caller's NullPointerException handler.
        ClientAlertsDevice dev = (ClientAlertsDevice)m_devices.get(devAddress);
        Map alertsSettings  = dev.getAlertsSettings();
        AlertInfo alert     = new AlertInfo();
        alert.setId(PAUSED_SPOOLER_ID);
        alert.setLDKey("res_LD_PausedPrintQueue4");
        alert.setSDKey("res_SD_PausedPrintQueue2");
        alert.setDevAddress(devAddress);
        alert.setSeverity("ERROR");
        // Only index 0 is filled. The other four slots stay null.
        String[] queues = new String[5];
        queues[0]       = queue;
        alert.setFriendlyNames(queues);

        // associate the alert with the paused spooler so that it can be shown
        // when a job is started and cleared when the queue is unpaused
        m_pausedSpoolers.put(queue, alert);

        // get the alerts settings for this device to determine what the user
        // would like to see
        String errorAlerts = (String)alertsSettings.get("errorAlerts");

        // get the printing status and if the device is printing then we can
        // proceed with showing the alert
        if (dev.isPrinting() && errorAlerts.equalsIgnoreCase("Yes")){
            newAlert("errorAlerts", alert, dev, 
            	       "alertsNotifySysTrayPopUp");
        }	
        DebugOutput.println(toString()+" - "
             + "Exiting spoolerPaused(String devAddress, String friendlyName)",
 					    1);
    }
    
    
    /**
     * The spooler queue is unpaused so we need to get the paused spooler 
     * information from the paused spoolers map and clear the alert.
     *
     * @param devAddress  address of the device that experienced the spooler
     *                    queue event. 
     * @param queue   name of queue that is unpaused.
     */
    private void spoolerUnPaused(String devAddress, String queue){
        DebugOutput.println(toString()+" - "
    			    + "Entering spoolerUnPaused(String devAddress, "
    			    + "String friendlyName)", 1);
        // get paused alert from paused queue list
        ClientAlertsDevice dev = (ClientAlertsDevice)m_devices.get(devAddress);
        // If the queue was never recorded as paused, remove() yields null. clearedAlert then ends
        // in its own NullPointerException handler without sending anything.
        clearedAlert("errorAlerts", (AlertInfo)m_pausedSpoolers.remove(queue), dev);
        DebugOutput.println(toString()+" - "
    			    + "Exiting spoolerUnPaused(String devAddress, "
    			    + "String friendlyName)", 1); 
    }
    
    /**
     * A job has started on a queue of the device.  If the user is interested
     * in alerts, start tracking the alerts of the device (unless already
     * tracking) and check whether the queue is paused.
     */
    private void jobStarted(String devAddress, String qname){
        DebugOutput.println(toString()+" - "
    		    + "Entering jobStarted(String devAddress, String friendlyName)",
    		    1);
    	DebugOutput.println("friendlyName = "+qname+", devAddress = "+devAddress,
    			    1);
    	DebugOutput.println("m_devices is " +
    			    ((null == m_devices) ? "null" : "NOT null"),
    			    1);
    	DebugOutput.println("m_devices is " +
    			    ((m_devices.isEmpty()) ? "empty" : "NOT empty"),
    			    1);
       try{
    
        ClientAlertsDevice dev = (ClientAlertsDevice)m_devices.get(devAddress);
    	if (dev == null) {
    		DebugOutput.println(toString()+"null ClientAlertsDevice -- Unknown device",1);
    		return;
    	}
       Map alertsSettings  = dev.getAlertsSettings();
        // if we don't have the alert settings then get them from the
        // alerts settings attribute.
    	if (alertsSettings == null || alertsSettings.isEmpty()) {
    	    alertsSettings = (Map)m_settingsAttribute.getElement(devAddress);
    	    dev.setAlertsSettings(alertsSettings);
    	}
    
        String alertsOnOff  = (String)alertsSettings.get("alertsOnOff");
        String errorAlerts  = (String)alertsSettings.get("errorAlerts");
        String warningAlerts  = (String)alertsSettings.get("warningAlerts");
        String supplyAlerts  = (String)alertsSettings.get("supplyAlerts");	
    
        // A missing "alertsOnOff" throws here and is logged by the handler below. A type counts as
        // wanted when its value is present, so a value of "No" still passes this check.
        if (alertsOnOff.equalsIgnoreCase("Off") ||
    		 	(errorAlerts == null && warningAlerts == null &&
    			 supplyAlerts == null)){
        	// user is interested in no alerts - finished
    		DebugOutput.println("Alert Settings specify user not interested in alerts",
        			1);
        	return;
        }
    
        // add the friendly name and check only if the device is not already
        // sending alerts.
        dev.addPrintingFriendlyName(qname);
        if (dev.isPrinting()){
    	// the device is already printing, so we must be tracking alerts.
    	// All we really have to do now is check the paused spoolers and
    	// decide if we need to send an alert.
    	checkPausedSpooler(qname, dev);
    	DebugOutput.println("Already tracking alerts on "+devAddress,
        			1);
        	return;
        }
     
        // the device has started printing and we need to look for current
        // alerts based on the alert settings.    
        dev.setPrinting(true);
    
        startAlerts(dev);
        
        if (((String)alertsSettings.get("errorAlerts")).equalsIgnoreCase("Yes")){
        	/// if the paused spooler exists then notify user for this device
        	checkPausedSpooler(qname, dev);
        }
        } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in jobStarted()", 
        	    		  1);
        	DebugOutput.println(e.getMessage(), 1);
        	DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
           DebugOutput.println(toString()+" - "
    		    + "Exiting jobStarted(String devAddress, String friendlyName)",
    		    1);
        }
    }
        

    /**
     * Start tracking alerts for the specified device based on the settings
     * associated with the device and the state of the device.  This should only
     * be called if the device is printing.
     * 
     * @param dev  ClientAlertsDevice object representing device.
     */
    private void startAlerts(ClientAlertsDevice dev){
        DebugOutput.println(toString()+" - "
    		    + "Entering startAlerts(ClientAlertsDevice dev) ",
    		    1);

        try{
        	Map alertsSettings  = dev.getAlertsSettings();

        	String alertsOnOff  = (String)alertsSettings.get("alertsOnOff");

        	if (alertsOnOff.equalsIgnoreCase("On")){
        		Set elemNames = new HashSet();
        		// DevStatusReady is always registered along with the chosen types. The device
        		// listener needs it to end monitoring once the spooler empties, and it also keeps
        		// elemNames from ever being empty.
        		elemNames.add("DevStatusReady");
        		
        		String errorAlerts  = (String)alertsSettings.get("errorAlerts");
        		if (errorAlerts != null && errorAlerts.equalsIgnoreCase("Yes")){
        			elemNames.add("errorAlerts");
        		}
        		
        		String warningAlerts  = (String)alertsSettings.get("warningAlerts");
        		if (warningAlerts != null && warningAlerts.equalsIgnoreCase("Yes")){
        			elemNames.add("warningAlerts");
        		}
        		
        		String supplyAlerts  = (String)alertsSettings.get("supplyAlerts");
        		if (supplyAlerts != null && supplyAlerts.equalsIgnoreCase("Yes")){
        			elemNames.add("supplyAlerts");
        		}
        		
        		if (!elemNames.isEmpty()){
        			startMonitoring(elemNames, dev);
        		}
        	}

        	
            } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in startAlerts()", 
        	    		        1);
        	DebugOutput.println(e.getMessage(), 1);
        	DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
           DebugOutput.println(toString()+" - "
    		    + "Exiting startAlerts(ClientAlertsDevice dev)",
    		    1);
        }
    }
        
    /**
     * A job is starting for the particular friendly name.  If that queue is
     * paused and the paused queue alert has not yet been shown for the
     * device, then show it.
     */
    private void checkPausedSpooler(String qname, ClientAlertsDevice dev){

        DebugOutput.println(toString()+" - "
    		    + "Entering checkPausedSpooler(String friendlyName, ClientAlertsDevice dev)",
    		    1);

        if (m_pausedSpoolers.containsKey(qname)){
            AlertInfo sa    = (AlertInfo)m_pausedSpoolers.get(qname);
            boolean shown  = dev.shownAlert("errorAlerts", sa);
            if (false == shown){
                newAlert("errorAlerts", sa, dev, 
            		             "alertsNotifySysTrayPopUp");	
                dev.addAlert("errorAlerts", sa);
            }
        }
        DebugOutput.println(toString()+" - "
        	    + "Exiting checkPausedSpooler(String friendlyName, ClientAlertsDevice dev)",
        	    1);
    }

    /**
     * Start Alert Monitoring on the device.
     * @param elemNames the names of the alert elements to listen for
     * @param dev       ClientAlertsDevice object representing device.
     */
    private  void startMonitoring(Set elemNames, ClientAlertsDevice dev){
        try {
    		DebugOutput.println(toString()+" - "
              			+ "Entering startMonitoring(String elemNames, ClientAlertsDevice dev)",
              			1);
        	DebugOutput.println("ClientAlerts dev is " +
        			            ((null == dev) ? "null" : "NOT null"),
        			            1);
        	Attribute handler = dev.getDeviceAlertsHandler();
    		Map elemMap
    			= handler.addElementChangeListener(m_deviceListener, elemNames);

    		// A null map means no current alerts were returned. They arrive with the first change
    		// notification instead.
    		if (elemMap == null){
    		    DebugOutput.println("Null Map returned from DeviceAlertsHandler."+
    				    "addElementChangeListener().  Will receive alerts on "+
    				    "first notification.", 
    				    1);	    
    		    return;
    		}

    		// if an AlertsSystemState element was returned then it is not valid
    		if (null != elemMap.get("AlertsSystemState")){
    		    DebugOutput.println("AlertSystemState returned! - "+
    				    "devInfoAttribute is not valid", 1);
    		    String sysState
    				= (String)elemMap.get("AlertsSystemState");
    			    if (sysState.equalsIgnoreCase("NOT_INITIALIZED") ||
    				sysState.equalsIgnoreCase("NO_ELEMENTS")){
                DebugOutput.println("System not initialized or empty "+
                			"elemNames Set", 1);
                // Error alerts are cleared and the device is marked not printing, as if its
                // spooler had emptied.
                stopMonitoring(elemNames, dev);
                dev.setPrinting(false);
    
                // if no other printers are actively printing then we should
                // unregister for CLIENT_ACTIVE events from StatusClient
                if (false == anyPrintersPrinting()){
					
                    DebugOutput.println("No other printer is printing so break"+
                        " connection with StatusClient", 1);
                    // This is the same report the device listener makes when the last printing
                    // device stops.
                    m_monitor.reportListenerStatus(m_clientAddress,
                    	1);
                    
                }
    		    return;
    		}
    		}

    		Object[] keys = elemMap.keySet().toArray();
    		// Each key is an element name and is passed on as the alert type, and its value is the
    		// set of current alerts for that type.
    		for (int i=0; i<keys.length; i++){
    		    Set entries = (Set)elemMap.get(keys[i]);
    		    if (null != entries){
        			updateAlerts(dev, (String)keys[i], entries);
    		    }
    		}

        } catch (ElementChangeListenerException e){
            DebugOutput.println("ElementChangeListenerException caught in"+
        	    		" startMonitoring()", 1);
        	DebugOutput.println(" when registering for alerts with "+
        			    "DeviceAlertsHandler", 1);
        	DebugOutput.println(e.getMessage(), 1);
        	DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in startMonitoring()", 
    	    		            1);
        	DebugOutput.println(e.getMessage(), 1);
        	DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
            DebugOutput.println(toString()
            	    + "Exiting startMonitoring(String alertType, "
            	    + "ClientAlertsDevice dev)",
		    1);
        }
    }
    
    

    /**
     * Start Alert Monitoring on the device for a single alert type.
     * @param alertType the alert type to listen for
     * @param dev       ClientAlertsDevice object representing device.
     */
    private  void startMonitoring(String alertType, ClientAlertsDevice dev){
        try {
    		DebugOutput.println(toString()+" - "
              			+ "Entering startMonitoring(String alertType, ClientAlertsDevice dev)",
              			1);
        	Attribute handler = dev.getDeviceAlertsHandler();
        	Set elemNames = new HashSet();
        	elemNames.add(alertType);
    		Map elemMap = handler.addElementChangeListener(m_deviceListener, elemNames);

    		if (elemMap == null){
    		    DebugOutput.println("Null Map returned from DeviceAlertsHandler."+
    				    		"addElementChangeListener().  Will receive alerts on "+
    				    		"first notification.", 1); 		    
    		    return;
    		}

    		// get the set of alerts for the notified event
    		Set keys = elemMap.keySet();
    	    Set entries = null;
    		if (keys.iterator().hasNext()){
    			entries = (Set)elemMap.get(keys.iterator().next());
    		}

    		// update the alerts if the set alerts exist
    		if (null != entries){
    			updateAlerts(dev, alertType, entries);
    		}
        } catch (ElementChangeListenerException e){
            DebugOutput.println("ElementChangeListenerException caught in"+
        	    	" startMonitoring()", 1);
        	DebugOutput.println(" when registering for alerts with "+
        			    "DeviceAlertsHandler", 1);
        	DebugOutput.println(e.getMessage(), 1);
        	DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in startMonitoring()", 
        	    		1);
        	DebugOutput.println(e.getMessage(), 1);
        	DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
            DebugOutput.println(toString()
            	    	+ "Exiting startMonitoring(String alertType, "
            	    	+ "ClientAlertsDevice dev)",
		    			1);
        }
    }
    
    
    
    /**
     * Alert(s) of a particular type have been detected, now need to figure out
     * if they are already detected or if they need to cleared.
     * @param dev   ClientAlertsDevice object of device that alerts pertain to.
     * @param alertType the alert type (i.e., errorAlerts, supplyAlerts, etc).
     * @param alerts Set of alerts that have occurred most recently.
     */
    private void updateAlerts(ClientAlertsDevice dev, String alertType, Set alerts){
        DebugOutput.println(toString()+" - "
    		+ "Entering updateAlerts(ClientAlertsDevice dev, String alertType, "
    		+ "Set currentAlerts)", 1);
	if (null != dev)
	    DebugOutput.println("ClientAlertsDevice address: "+dev.getDeviceAddress(), 1);
	else
	    DebugOutput.println("ClientAlertsDevice dev is null!", 1);
    
        try{
	    // Create a temp set of alerts that need to be set and cleared
	    Set newAlerts = Collections.synchronizedSet(new HashSet());
	    Set clearedAlerts = Collections.synchronizedSet(new HashSet());
	    
        // first go through the list of reported alerts collecting
        // the ones that have not been shown yet
	    Iterator existingAlerts = alerts.iterator();
	    while (existingAlerts.hasNext()) {
           	Object tmp = existingAlerts.next();
	    	if (null != tmp) {
	    	    AlertInfo existingAlert = (AlertInfo)tmp;
	    	    // This check ignores the alert type, so an alert already shown under another type
	    	    // is not treated as new.
	    	    boolean stillSet = dev.shownAlert(existingAlert);
	    	    if (false == stillSet)
	    	        newAlerts.add(existingAlert);
	    	}

	    }
	    existingAlerts = null;
	    
	    // now go through the list of alerts that are set on the device
	    // checking whether they still need to remain set
	    Iterator setAlerts = dev.getAlerts(alertType).iterator();
	    while (setAlerts.hasNext()) {
	    	AlertInfo setAlert = (AlertInfo)setAlerts.next();
    	    // An alert kept in m_pausedSpoolers comes from the spooler, not the device, so the
    	    // device's own alert report must not clear it. It is cleared only by spoolerUnPaused.
    	    // Both this check and contains() depend on AlertInfo equality.
    	    if (!alerts.contains(setAlert) && !m_pausedSpoolers.containsValue(setAlert)) {
	    		clearedAlerts.add(setAlert);
	    	} 
        }
	    setAlerts = null;
	    
	    // now set the new alerts on the device
	    Iterator newAlertsI = newAlerts.iterator();
	    while(newAlertsI.hasNext()) {
	    	AlertInfo newAlertItem = (AlertInfo)newAlertsI.next();
	    	newAlert(alertType, newAlertItem, dev, 
			       "alertsNotifySysTrayPopUp");
	    }
	    newAlertsI = null;
	    newAlerts = null;
	
	    // now clear alerts we need to clear on the device
	    Iterator clearedAlertsI = clearedAlerts.iterator();
	    while(clearedAlertsI.hasNext()) {
	    	AlertInfo clearedAlertItem = (AlertInfo)clearedAlertsI.next();
	    	clearedAlert(alertType, clearedAlertItem, dev, true);
	    }
	    clearedAlertsI = null;
	    clearedAlerts = null;

    	    // now cache the new alerts on the device
    	    dev.getAlerts(alertType).removeAll(alerts);
    	    dev.addAlerts(alertType, alerts);
        } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in updateAlerts()", 
    				1);
            DebugOutput.println(e.getMessage(), 1);
            DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
           DebugOutput.println(toString()+" - "
    		+ "Exiting updateAlerts(ClientAlertsDevice dev, String alertType, "
    		+ "Set currentAlerts)", 1);
        }
    }
    
    /**
     * Stop Alert Monitoring on the device.
     *
     * @param elemNames the names of the alert elements to stop listening for
     * @param dev       ClientAlertsDevice object representing device.
     */
    private  void stopMonitoring(Set elemNames, ClientAlertsDevice dev){
        DebugOutput.println(toString()+" - "
    		    + "Entering stopMonitoring(String elemNames, ClientAlertsDevice dev)",
    		    1);

        try{

            // All printing queue names are dropped, whichever alert types are being stopped.
            dev.removeAllPrintingFriendlyNames();
    
    		Attribute deviceHandler = dev.getDeviceAlertsHandler();
		DebugOutput.println("deviceHandler is " + 
				            ((null == deviceHandler) ? "null" : "not NULL"),
				            1);
		DebugOutput.println("m_deviceListener is " +
							((null == m_deviceListener) ? "null" : "not NULL"),
							1);
		
    		deviceHandler.removeElementChangeListener(m_deviceListener, elemNames);
        DebugOutput.println("after removeElementChangeListener(..)",1);
        
        Map alertsSettings = dev.getAlertsSettings();
    	DebugOutput.println("alertsSettings is "+
    			(null == alertsSettings ? "null" : "not NULL"),
    			1);
        String alertsOnOff  = (String)alertsSettings.get("alertsOnOff");
    	DebugOutput.println("alertsOnOff = "+alertsOnOff,1);
    
        // now clean out any of the alerts that were set if the alerts are off
        Iterator alertTypeItor = elemNames.iterator();
        DebugOutput.println("About to enter alertTypeItor loop .. ",1);
        while (alertTypeItor.hasNext()) {
    		String alertType = (String)alertTypeItor.next();
    		DebugOutput.println("alertType = "+alertType,1);
    	
    		// user turned off all alerts in the table or
    		// this is a automatic stop of monitoring of error alerts
    		// because the device became ready
    		if ((alertsOnOff.equalsIgnoreCase("Off")) ||
    			("errorAlerts".equalsIgnoreCase(alertType))) {
    	    	    DebugOutput.println("Clearing alerts after DevStatusReady: alertType = "+
    				    alertType,1);
    			// A copy is made so that clearedAlert can remove entries from the device's
    			// collection while this loop runs.
    			Set alerts = new HashSet(dev.getAlerts(alertType));
    			Iterator it = alerts.iterator();
    			while (it.hasNext()) {
    	    		clearedAlert(alertType, (AlertInfo)it.next(), dev);
    			}
    		}
    	
        }

        } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in stopMonitoring()", 
    	    		    1);
        	DebugOutput.println(e.getMessage(), 1);
        	DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
            DebugOutput.println(toString()+" - "
          		    	+ "Exiting stopMonitoring(String alertType, "
          		    	+ "ClientAlertsDevice dev)",
          		    	1);
        }
    }
    
    
    
    /**
     * Stop Alert Monitoring on the device for a single alert type and clear
     * the alerts of that type.
     *
     * @param alertType the alert type to stop listening for
     * @param dev       ClientAlertsDevice object representing device.
     */
    private  void stopMonitoring(String alertType, ClientAlertsDevice dev){
        DebugOutput.println(toString()+" - "
    		    + "Entering stopMonitoring(String alertType, "
    		    + "ClientAlertsDevice dev)", 1);
    
        try{
            dev.removeAllPrintingFriendlyNames();   
		
    		Attribute deviceHandler = dev.getDeviceAlertsHandler();
    		Set elemNames = new HashSet();
    		elemNames.add(alertType);
		
    		deviceHandler.removeElementChangeListener(m_deviceListener, elemNames);
    	
    		// now clean out any of the alerts that were set
    			Set alerts = new HashSet(dev.getAlerts(alertType));
    			Iterator it = alerts.iterator();
    			while (it.hasNext()) {
    	    	    		clearedAlert(alertType, (AlertInfo)it.next(), dev);
    			}
    		
        } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in stopMonitoring()", 
    	    		    1);
        	DebugOutput.println(e.getMessage(), 1);
        	DebugOutput.printStackTrace(e, 1);
            LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
            DebugOutput.println(toString()+" - "
          		    	+ "Exiting stopMonitoring(String alertType, "
          		    	+ "ClientAlertsDevice dev)",
          		    	1);
        }
    }
    
    
    
    /**
    * Post a new unique alert to the StatusClientMonitor for this ClientAlerts
    * object.  An alert that has already been shown for the device is not
    * sent again.
    *
    * @param alertType     Alert Type (considered casesensitive, string)
    * @param alert         AlertInfo object representing alert to be posted
    * @param dev           ClientAlertsDevice object representing device 
    *                        experiencing alert
    * @param notifyMethod  String indicating how to notify user - this only
    *                        comes into fore if we are showing all the alerts
    *                        for a device.
    */
    private  void newAlert(String alertType, AlertInfo alert,
                             ClientAlertsDevice dev, String notifyMethod){
       DebugOutput.println(toString()+" - Entering newAlert(String "
     	 		    + "alertType, AlertInfo alert, ClientAlertsDevice dev, "
     	 		    + "String notifyMethod)", 1);

    
        // An alert the device already has is not sent again, but it is still recorded under
        // alertType below.
        boolean unique  = dev.shownAlert(alert);
    
        // if the alert has not been shown then send it for delivery,
        // otherwise the new alert is being ignored
        if (false == unique){
            
    		// Only alerts with no ID yet (below 1) get one, so the paused-queue alert keeps ID 1
    		// and every paused queue shares it.
    		if (alert.getId() < 1){
    		    setAlertId(alert);
    		}
    
    		// get dev friendly name from collection of friendlyNames and set in alert:
    		Set devFriendlyNames = dev.getPrintingFriendlyNames();
    		// if there is at least one then get the first and put in alert object
    		if (devFriendlyNames != null && !devFriendlyNames.isEmpty()) {
    			Object devFriendlyName = devFriendlyNames.iterator().next();
    			alert.setFriendlyName((String)devFriendlyName);
    		}
    		devFriendlyNames = null;
    		
    		// Localized text and the notify method go onto a copy, so the cached alert keeps only
    		// its keys and device data. If cloning fails, the cached alert itself is changed and
    		// sent.
    		AlertInfo clonedAlert = null;
    		try {
    			clonedAlert = (AlertInfo)alert.clone();
    		}
    		catch (CloneNotSupportedException e){
                DebugOutput.println("CloneNotSupportedException caught in newAlert()", 
    				1);
                DebugOutput.println(e.getMessage(), 1);
                DebugOutput.printStackTrace(e, 1);
                LogFile.msg("ClientAlerts: " + e.toString());            	
    			clonedAlert  = alert;
    		}
    		
    		
    		// locale of the client, used to localize the alert strings
    		Locale clientLocale = 
    			(Locale)m_monitor.getStatusClientData(m_clientAddress, "-Locale");
    		
    		// Assume that there is only one GlobalStrings file that is common to 
    		// all clients
    		StringFactory globalStrings 
		    	= new StringFactory("GlobalStrings",  
				            clientLocale);
				
	    	// If the device cannot be fetched, the failure is only printed and the strings are
	    	// looked up without a device.
	    	try {
   				globalStrings.setStringFactoryDevice(m_client.getDevice(dev.getDeviceAddress()));
    		}
    		catch(EnumerationException e) {
    	    		System.out.println("Exception trying to get the Device Object in the ClientAlert class, to localize strings: " + e.getMessage());
    		}
			
			// If an alert id is known then do a lookup based on that id only.
			if (clonedAlert.isAlertKnown()){
			    clonedAlert.setLongDescription(globalStrings.getString(clonedAlert.getLDKey()));
			    clonedAlert.setShortDescription(globalStrings.getString(clonedAlert.getSDKey()));
			    clonedAlert.setHelpURLText(globalStrings.getString("res_Help"));
			    clonedAlert.setCaption(globalStrings.getString("res_HP_Device_Alert"));
				if (null!=clonedAlert.getOrderSuppliesURL())
					clonedAlert.setOrderSuppliesURLText(globalStrings.getString("res_Order_Supplies"));
				if (null!=clonedAlert.getDeviceStatusURL())
					clonedAlert.setDeviceStatusURLText(globalStrings.getString("res_Device_Status"));
				if (null!=clonedAlert.getSuppliesStatusURL())
					clonedAlert.setSuppliesStatusURLText(globalStrings.getString("res_Supplies_Status"));
				if (null!=clonedAlert.getAlertURL())
					clonedAlert.setAlertURLText(globalStrings.getString("res_Setup_Status_Alerts"));				
    		} else {
    			clonedAlert.setHelpURLText(globalStrings.getString("res_Help"));
    			clonedAlert.setCaption(globalStrings.getString("res_HP_Device_Alert"));
    			clonedAlert.setLongDescription(globalStrings.getString("res_LD_ErrorUnknownError"));
				String cpLanguage = clonedAlert.getCPLanguage();
    			// The device-supplied short description is used only when its language matches the
    			// client locale's language. For example, "en" matches a locale of en_US.
    			if (cpLanguage != null && clientLocale.getLanguage().equalsIgnoreCase(cpLanguage))
					clonedAlert.setShortDescription(clonedAlert.getCPDescription());
				else
					clonedAlert.setShortDescription(globalStrings.getString("res_SD_ErrorUnknownError"));
    		}
			// Only ERROR and WARNING get hover text. Other severities are sent without it.
			if ("ERROR".equalsIgnoreCase(clonedAlert.getSeverity()))
				clonedAlert.setSeverityText(globalStrings.getString("res_Error_Graphic_Hover"));
			else if ("WARNING".equalsIgnoreCase(clonedAlert.getSeverity()))
				clonedAlert.setSeverityText(globalStrings.getString("res_Warning_Graphic_Hover"));
	
            Map alertsSettings  = dev.getAlertsSettings();
            String alertsNotifyPopUp 
    				= (String)alertsSettings.get("alertsNotifyPopUp");
            String alertsNotifySysTrayIcon 
    				= (String)alertsSettings.get("alertsNotifySysTrayIcon");
    
            // if notification by both methods is set then send the alert
            if (alertsNotifyPopUp != null && alertsNotifySysTrayIcon != null
    		    && alertsNotifyPopUp.equalsIgnoreCase("Yes")
    		    && alertsNotifySysTrayIcon.equalsIgnoreCase("Yes")
    		    && notifyMethod.equalsIgnoreCase("alertsNotifySysTrayPopUp")){
    	    clonedAlert.setNotifyBy("POP-UP_SYSTRAY");
                m_monitor.sendAlert(m_clientAddress, clonedAlert);
            } else if (alertsNotifyPopUp != null && alertsNotifyPopUp.
    	    	    				equalsIgnoreCase("Yes") && 
    	    	       (notifyMethod.equalsIgnoreCase("alertsNotifyPopUp") ||
    			notifyMethod.equalsIgnoreCase("alertsNotifySysTrayPopUp"))){
    		clonedAlert.setNotifyBy("POP-UP");
            	m_monitor.sendAlert(m_clientAddress, clonedAlert);
            } else if (alertsNotifySysTrayIcon != null && 
    	    			    	alertsNotifySysTrayIcon.equalsIgnoreCase("Yes") && 
    	    			    	(notifyMethod.equalsIgnoreCase("alertsNotifySysTrayIcon")|| 
    			notifyMethod.equalsIgnoreCase("alertsNotifySysTrayPopUp"))){
    	    clonedAlert.setNotifyBy("TASKBAR-ICON");
            	m_monitor.sendAlert(m_clientAddress, clonedAlert);
            }
    	
    	
       }
    
       // The alert is recorded even when it was not sent, or when no notify setting let it
       // through. A later clearedAlert for this type can then still find it.
       dev.addAlert(alertType, alert);
       DebugOutput.println(toString()+" - "
    		    + "Exiting newAlert(String alertType, AlertInfo alert, "
    		    + "ClientAlertsDevice dev, String notifyMethod)",
    		    1);
    }
    
    /**
     * Clear an alert, removing it from the device storage regardless of its
     * severity.
     */
    private  void clearedAlert(String alertType, AlertInfo alert, ClientAlertsDevice dev){
       // This passes removeWarnings as true, so every shown alert of any severity is removed from
       // the device storage.
       clearedAlert(alertType, alert, dev, true);
    }
    
    /**
     * Clear an error/warning event.
     * If the alert has been shown for the given alertType, it is removed from
     * the device storage (errors always, warnings only if removeWarnings is
     * set) and, once no longer shown for the device, the cleared alert is
     * sent to the StatusClientMonitor.
     * @param alertType  Type of alert to clear.
     * @param alert AlertInfo object that describes the alert that needs to be 
     *              removed.
     * @param dev   ClientAlertsDevice object that describes device experiencing
     *              the error.
     * @param removeWarnings if true then warning alerts will be removed from the
     *              device storage when this "cleared" event occurs (to allow for 
     *              further warning alerts to be shown).  If false, then 
     *              outstanding warning alerts are left alone.
     */
    private  void clearedAlert(String alertType,AlertInfo alert, ClientAlertsDevice dev, boolean removeWarnings){
       DebugOutput.println(toString()+" - "
    		    + "Entering clearedAlert(String alertType, AlertInfo alert, "
    		    + "ClientAlertsDevice dev, boolean removeWarnings)",
    		    1);
       try{        
    		// The status is set to 0 on the passed object before any check, so even an alert that
    		// is not shown leaves this method marked cleared.
    		alert.setStatus(0);
    
    		// only alerts recorded for this alert type are cleared
    		boolean shownAlert = dev.shownAlert(alertType, alert);
    	
    		if (true == shownAlert){
    	
    		    // if warnings should be removed OR an error is being cleared
    		    // then we can remove it from device storage
    	    	    if ("ERROR".equals(alert.getSeverity()) || 
    			    	    removeWarnings){
    			dev.removeAlert(alertType, alert);
    		    }
    
    		    // The cleared notice goes out only once the alert is no longer held under any
    		    // type. A warning kept because removeWarnings is false is therefore never reported
    		    // as cleared.
    		    boolean unique  = dev.shownAlert(alert);
    	
    		    if (false == unique){
    			m_monitor.sendAlert(m_clientAddress, alert);
    		    }
    		}
    	
        } catch(NullPointerException e) {
            DebugOutput.println("NullPointerException caught in clearedAlert()", 
    	    		    1);
        	DebugOutput.println(e.getMessage(), 1);
        	DebugOutput.printStackTrace(e, 1);
    		LogFile.msg("ClientAlerts: " + e.toString());
        } finally{
            DebugOutput.println(toString()+" - "
    	 		    + "Exiting clearedAlert(String alertType, AlertInfo alert, "
    	 		    + "ClientAlertsDevice dev, boolean removeWarnings)",
    	 		    1);
        }
    }
    
    /**
     * Push out all the existing device alerts if the device alerts turned on.
     * The alerts already exist for each device but they should be sent down to
     * the client for show if the alerts were turned on.
     * @param notifyMethod the method of notification preferred by user.
     * @param dev ClientAlertsDevice for which all the alerts should be updated.
     */
    private void showAllAlerts(String notifyMethod, ClientAlertsDevice dev){
        DebugOutput.println(toString()+" - "
    		    + "Entering showAllAlerts(String notifyMethod, ClientAlertsDevice dev)",
    		    1);
    
        Iterator errItor = dev.getAlerts("errorAlerts").iterator();
        while(errItor.hasNext()){
            AlertInfo alert = (AlertInfo)errItor.next();
            // newAlert with this method restricts delivery to that one channel, as selected in
            // newAlert.
            newAlert("errorAlerts", alert, dev, notifyMethod);
        }
    
        Iterator warnItor  = dev.getAlerts("warningAlerts").iterator();
        while(warnItor.hasNext()){
            AlertInfo alert = (AlertInfo)warnItor.next();
            newAlert("warningAlerts", alert, dev, notifyMethod);
        }
    
        Iterator supItor  = dev.getAlerts("supplyAlerts").iterator();
        while(supItor.hasNext()){
            AlertInfo alert = (AlertInfo)supItor.next();
            newAlert("supplyAlerts", alert, dev, notifyMethod);
        }
        DebugOutput.println(toString()+" - "
    		    + "Exiting showAllAlerts(String notifyMethod, ClientAlertsDevice dev)",
    		    1);
    }
    
    
    /**
    * Increments alert id by one if it is less than 65535, otherwise sets the 
    * id to be 5, and assigns it to the alert.  Lower IDs are reserved for
    * special cases.
    */
    private void setAlertId(AlertInfo alert){
       DebugOutput.println(toString()+" - "
                    + "Entering setAlertId(AlertInfo alert)",
                    1);
    
        // IDs cycle 6, 7, ... 65535, then 5, 6, ... because the counter starts at BEGINNING_ID (5)
        // and is incremented before use. IDs 1 to 4 are never handed out here, so
        // PAUSED_SPOOLER_ID (1) cannot collide with a generated ID.
        if (m_alertId == MAX_ID){
            m_alertId = BEGINNING_ID;
        }
        else
            m_alertId++;
    
        alert.setId(m_alertId);
        DebugOutput.println(toString()+" - "
 			    + "Exiting setAlertId(AlertInfo alert)",
 			    1);
    }
            
    
    //////////////////////////////////////////////////////////////////////
    //
    // Device Alerts Listener
    //
    //////////////////////////////////////////////////////////////////////
    
    
    /**
     * Listening for any alerts from a particular device.  If alerts occur they
     * need to be cached for that device.  In addition, these need to be 
     * indicated as appropriate (either on the Alerts Window and/or the sys tray
     * icon).  A DevStatusReady event stops monitoring once the spooler of
     * the device is empty.
     */
    private class DeviceAlertsListener 
    	implements ElementChangeListener, IAlertsConstants{
    
        public DeviceAlertsListener(){
        }
    
        public String toString(){
            return new String("ClientAlerts:DeviceAlertsListener");
        }
    
        public  void elementChange(ElementChangeEvent event){
           	DebugOutput.println(toString()+" - "
		    			    + "Entering elementChange(ElementChangeEvent event)",
		    			    1);
            
           	try{
           	   String eleName  = event.getElemName();
			   
			   if ((event.getElemName()).equalsIgnoreCase("DevStatusReady")) {
				    DebugOutput.println("ClientAlerts: elementChange: DevStatusReady Event", 
										 1);
					AlertInfo					 
					 devStatusReadyAlert = (AlertInfo)event.getNewValue();
					// A ready event carries an AlertInfo whose device address selects the device.
					String alertDevAddress = devStatusReadyAlert.getDevAddress(); 
					ClientAlertsDevice dev = (ClientAlertsDevice)m_devices.get(alertDevAddress);
					Map alertsSettings  = dev.getAlertsSettings();
					String alertsOnOff = (String)(alertsSettings.get("alertsOnOff"));
					
					// Monitoring ends only when every queue of the device is IDLE. While any queue
					// is busy, the DevStatusReady listener stays registered and the next ready
					// event checks again.
					if (true == isSpoolerEmpty(alertDevAddress)) { 
						
						DebugOutput.println("Spooler is empty", 1);
						// Device is not printing any longer so set status
						dev.setPrinting(false);
						// Stop monitoring if alerts turned on
						if (alertsOnOff.equalsIgnoreCase("On")) {
							Set elemNames  = new HashSet();
							elemNames.add("errorAlerts");
							elemNames.add("warningAlerts");
							elemNames.add("supplyAlerts");
							
							stopMonitoring(elemNames,dev);
						} 
						/* If no device is printing any longer then
						 * report that to the StatusClientMonitor.
						 */

						if (false == anyPrintersPrinting()){
							m_monitor.reportListenerStatus(m_clientAddress,
										   1);
						}
						
						DebugOutput.println("Unregistering for Ready/Idle events",
														1);
						Attribute deviceHandler = dev.getDeviceAlertsHandler();
						Set elemNames = new HashSet();
						elemNames.add("DevStatusReady");
						// The ready listener is removed last, after the type listeners and the
						// printing state have been dealt with.
						deviceHandler.removeElementChangeListener(m_deviceListener, elemNames);
					} else
						DebugOutput.println("Spooler is not empty", 1);
					            	       
			 } else {// not a DevStatusReady alert
			 	  	
				eleName = event.getElemName();
				// For the other elements, the new value maps a device address to its current alert
				// set. Only the first address is used.
				Map elemMap = (Map)event.getNewValue();
    	    		Iterator itor = elemMap.keySet().iterator();
				String deviceAddress  = (String)itor.next();
				ClientAlertsDevice dev  = null;
        			dev = (ClientAlertsDevice)m_devices.get(deviceAddress);
			
				Set entries = (Set)elemMap.get(deviceAddress);
				updateAlerts(dev, eleName, entries);
			 }	
        	} catch(NullPointerException e) {
        		DebugOutput.println("NullPointerException caught in elementChange()", 
    	    					    1);
    			DebugOutput.println(e.getMessage(), 1);
    			DebugOutput.printStackTrace(e, 1);
        		LogFile.msg("ClientAlerts: " + e.toString());
    		} finally{
           		DebugOutput.println(toString()+" - "
    					    + "Exiting elementChange(ElementChangeEvent event)",
    					    1);
    		}
        }
    }
    
    
    
    //////////////////////////////////////////////////////////////////////
    //
    // Client Monitor Listener
    //
    //////////////////////////////////////////////////////////////////////
    
    private class ClientMonitorListener implements ElementChangeListener, 
                                                   IAlertsConstants{
        public ClientMonitorListener() {
        }
    
        public String toString(){
            return new String("ClientAlerts:ClientMonitorListener");
        }
    
        public void elementChange(ElementChangeEvent event){
            DebugOutput.println(toString()+" - "
                        + "Entering elementChange(ElementChangeEvent event)",
                        1);
    
            try{
                String alert = (String)event.getNewValue();
                // When the enumeration status changes re-enumerate the list of devices
                if (alert.equalsIgnoreCase("ENUMERATION_CHANGED")){
                    enumerateDevices();
                } else {

                    // the following code just strips out the status returned from
    		// StatusClient and stores it away... args in the StatusClient
    		// report are not used
                    String part1   = alert.substring(0, alert.indexOf('\n'));
                    String newMsg  = alert.substring(alert.indexOf('\n') + 1);
                    String part2   = newMsg.substring(0, newMsg.indexOf('\n'));
                    newMsg         = newMsg.substring(newMsg.indexOf('\n') + 1);
                    String part3   = newMsg.substring(0, newMsg.indexOf('\n'));
                    newMsg         = newMsg.substring(newMsg.indexOf('\n') + 1);
                    String part4   = newMsg.substring(0, newMsg.indexOf('\n'));
                    
                    // Each value is whatever follows the first '='. A line with no '=' gives
                    // indexOf -1, so the whole line is taken. Example:
                    // "STATUS=PAUSED\nQUEUE=q1\nARGS=\nDEV=net1:\n" yields status "PAUSED", queue
                    // "q1", argv "" and devAddress "net1:".
                    String status  = part1.substring(part1.indexOf('=') + 1);
                    String queue   = part2.substring(part2.indexOf('=') + 1);
                    String argv    = part3.substring(part3.indexOf('=') + 1);
                    String devAddress = part4.substring(part4.indexOf('=')+1);
				    // The address may arrive with a trailing ':', while the keys in m_devices have
				    // none. Without this strip, the containsKey check below would drop every such
				    // report.
				    if(devAddress.endsWith(":")) { // strip a trailing ':'
					    devAddress=devAddress.substring(0, devAddress.length()-1);
				    }
				    
                    // if the device is not known then ignore this queue status
                    if (!m_devices.containsKey(devAddress)){
                        DebugOutput.println("Unknown device - "
    		    		+ devAddress + ".  Ignoring queue status.",
    		    		1);
                        return;
                    }
    
                    // get the past queue status
                    String prevStatus  = (String)m_queueStatus.get(queue);
    
                    // since this queue may have no past history e.g. started
                    // tracking alerts after jobs on a particular queue, then
                    // we should assume that it was IDLE before
                    if (prevStatus == null)
                        prevStatus = QUEUE_IDLE; 
    
                    // now cache the current queue information 
                    m_queueStatus.put(queue, status);
    
                    // now figure out what we need to do
                    if (status.equalsIgnoreCase(QUEUE_PRINTING)){
                        // This runs on every PRINTING report, not only the first. jobStarted
                        // handles the repeat by adding the queue name and re-checking the paused
                        // spoolers.
                        jobStarted(devAddress, queue);
                    } else if (status.equalsIgnoreCase(QUEUE_PAUSED)){
                        spoolerPaused(devAddress, queue);
                    } else {
        		// was the queue paused (i.e. are we unpausing)?
        		if (prevStatus.equalsIgnoreCase(QUEUE_PAUSED)){
        		    spoolerUnPaused(devAddress, queue);
        		}
                    }
            }
    
            } catch(NullPointerException e) {
                DebugOutput.println("NullPointerException caught in elementChange()",
	    						1);
            	DebugOutput.println(e.getMessage(), 1);
            	DebugOutput.printStackTrace(e, 1);
                LogFile.msg("ClientAlerts: " + e.toString());
            } finally{
                DebugOutput.println(toString()+" - "
    	    				    + "Exiting elementChange(ElementChangeEvent event)",
    	    				    1);
            }
    		}
    	}
    	
    	
    	
    //////////////////////////////////////////////////////////////////////
    //
    // Alerts Settings Listener
    //
    //////////////////////////////////////////////////////////////////////
    
     /**
      * Listening at the device level for new alert settings that may be set
      * by a client.  The new alerts settings must be obeyed.  The settings
      * only take effect immediately if the device is currently printing;
      * otherwise they are picked up the next time the device prints.
      *
      * If all the alerts are turned on then alert tracking is started.  If the
      * user turns alerts off then the device should invoke the
      * "stopMonitoring" method, which clears all of the existing alerts, and
      * then removes the Ready/Idle listener on this device.
      *
      * If a notify type is turned on, then all of the existing alerts of the
      * device are shown again using that notification method.
      *
      * If an alert type is turned on/off then this listener enables/disables
      * the listening to the particular type of alert (based on name).
      */
     private class AlertsSettingsListener 
    	    implements ElementChangeListener, IAlertsConstants{
        public AlertsSettingsListener(){ }
            
        public String toString(){
            return new String("ClientAlerts:AlertsSettingsListener");
        }
        
        public void elementChange(ElementChangeEvent event){
            DebugOutput.println(toString()+" - "
                        + "Entering elementChange(ElementChangeEvent event)",
                        1);
            
            try{
                String devName  = event.getElemName();
    		ClientAlertsDevice dev = (ClientAlertsDevice)m_devices.get(devName);
                Map newSettings = (Map)event.getNewValue();
                
                Map oldSettings = dev.getAlertsSettings();

                // must first save away these setting for later comparisons
                dev.setAlertsSettings(newSettings);
                
                // If the device is not printing then we don't want to start
                // monitoring it using the new settings.  These will be picked
                // up next time the device is selected for printing.
                if (false == dev.isPrinting()){
                    return;
                }

                // First case is alerts turned on/off
                String newValue  = (String)newSettings.get("alertsOnOff");
                String oldValue  = (String)oldSettings.get("alertsOnOff");

                // if alerts turned on...
                if (newValue.equalsIgnoreCase("On") && 
                    oldValue.equalsIgnoreCase("Off")){
                    startAlerts(dev);
                } 
                
                // if alerts turned off ...
                if (newValue.equalsIgnoreCase("Off") && 
                    oldValue.equalsIgnoreCase("On")){
                    Set elemNames  = new HashSet();
                    elemNames.add("errorAlerts");
                    elemNames.add("warningAlerts");
                    elemNames.add("supplyAlerts");
        	    	
                    stopMonitoring(elemNames, dev);
                    DebugOutput.println("Unregistering for Ready/Idle events",
    												1);
                    Attribute deviceHandler = dev.getDeviceAlertsHandler();
                    Set elemNames1 = new HashSet();
                    elemNames1.add("DevStatusReady");

                    deviceHandler.removeElementChangeListener(m_deviceListener, elemNames1);
                }

                // if Alerts are off then can stop right here
                if (newValue.equalsIgnoreCase("Off")){
                    return;
                }

                // second case is alert type(s) turned on/off
    	        Set removeElems  = new HashSet();
    	        Set addElems     = new HashSet();
                
                String newError  = (String)newSettings.get("errorAlerts");
                String oldError  = (String)oldSettings.get("errorAlerts");

                // A type counts as turned on only when its old value was absent. For example, old
                // "No" and new "Yes" starts nothing.
                if (newError != null && newError.equalsIgnoreCase("Yes") &&
    		    oldError == null){
    		    addElems.add("errorAlerts");
                }

                String newWarning  = (String)newSettings.get("warningAlerts");
                String oldWarning  = (String)oldSettings.get("warningAlerts");

                if (newWarning != null && newWarning.equalsIgnoreCase("Yes") &&
    		    oldWarning == null){
    		    addElems.add("warningAlerts");
                }

                String newSupply  = (String)newSettings.get("supplyAlerts");
                String oldSupply  = (String)oldSettings.get("supplyAlerts");

                if (newSupply != null && newSupply.equalsIgnoreCase("Yes") &&
    		    oldSupply == null){
    		    addElems.add("supplyAlerts");
                }

                // A type counts as turned off only when its new value is absent, so a new value of
                // "No" stops nothing.
                if (newError == null && oldError != null &&
    		    oldError.equalsIgnoreCase("Yes")){
    		    removeElems.add("errorAlerts");
                }

                if (newWarning == null && oldWarning != null &&
    		    oldWarning.equalsIgnoreCase("Yes")){
    		    removeElems.add("warningAlerts");
                }

                if (newSupply == null && oldSupply != null &&
    		    oldSupply.equalsIgnoreCase("Yes")){
    		    removeElems.add("supplyAlerts");
                }
                
                if (!addElems.isEmpty()){
                    startMonitoring(addElems, dev);
                }
                
                if (!removeElems.isEmpty()){
                    // With alerts On, stopMonitoring clears only the error alerts among these
                    // types.
                    stopMonitoring(removeElems, dev);
                }

                // Third case is notification type(s) turned on
                newValue  = (String)newSettings.get("alertsNotifyPopUp");
                oldValue  = (String)oldSettings.get("alertsNotifyPopUp");

                // if notify POP-UP turned on...
                if (newValue != null && newValue.equalsIgnoreCase("Yes") &&
    		  			oldValue == null){
    		    showAllAlerts("alertsNotifyPopUp", dev);
                } 

                newValue  = (String)newSettings.get("alertsNotifySysTrayIcon");
                oldValue  = (String)oldSettings.get("alertsNotifySysTrayIcon");

                // if notify by SysTray turned on...
                if (newValue != null && newValue.equalsIgnoreCase("Yes") &&
    			oldValue == null){
    		    showAllAlerts("alertsNotifySysTrayIcon", dev);
                } 
            } catch(NullPointerException e) {
            	DebugOutput.println("NullPointerException caught in elementChange()",
                    						                  1);
            	DebugOutput.println(e.getMessage(), 1);
            	DebugOutput.printStackTrace(e, 1);
                LogFile.msg("ClientAlerts: " + e.toString());
            } finally{
        	DebugOutput.println(toString()+" - "
                	    				    + "Exiting elementChange(ElementChangeEvent event)",
                	    				    1);
    	
            }
        }
    }
    	
    /**
     * Loop through all of the devices to determine if any are printing.
     */
    private boolean anyPrintersPrinting(){
       boolean anyPrinting  = false;
       Iterator itor = m_devices.values().iterator();
    
       while (itor.hasNext()){
            ClientAlertsDevice dev = (ClientAlertsDevice)itor.next();
            if (dev.isPrinting()){
                anyPrinting = true;
                break;
            }
       }
       return anyPrinting;
    }
    	
    
    /**
     * Get a set of device addresses with alerts turned off.
     */
    public Set getDevicesWithAlertsOff(){
        Set offDevs  = new HashSet();
        Iterator itor = m_devices.values().iterator();
        while (itor.hasNext()){
            ClientAlertsDevice dev = (ClientAlertsDevice)itor.next();
    	Map alertsSettings = dev.getAlertsSettings();
    	String onoff = (String)alertsSettings.get("alertsOnOff");
    	// Devices whose settings lack "alertsOnOff" are left out of both this set and
    	// getDevicesWithAlerts.
    	if (null == onoff){
    	    continue;
    	}

    	if (onoff.equalsIgnoreCase("Off")){
    	    offDevs.add(dev.getDeviceAddress());
    	}
        }
        return offDevs;
    }
	
    /**
     * Get a set of device addresses that have an alerts on/off setting.
     */
    public Set getDevicesWithAlerts(){
        Set devices  = new HashSet();
        Iterator itor = m_devices.values().iterator();
        while (itor.hasNext()){
            ClientAlertsDevice dev = (ClientAlertsDevice)itor.next();
    	Map alertsSettings = dev.getAlertsSettings();
    	String onoff = (String)alertsSettings.get("alertsOnOff");
    	if (null == onoff){
    	    continue;
    	}

    	devices.add(dev.getDeviceAddress());
        }
        return devices;
    }
	
    	
    /**
     * Retrieves all the known alerts for any devices that are printing.
     */
    public List getAlerts(){
        DebugOutput.println(toString() + "Entering getAlerts()", 1);
    
        LinkedList result  = new LinkedList();
        Iterator itor = m_devices.values().iterator();
        // loop through all the devices ...
        while (itor.hasNext()){
            ClientAlertsDevice dev = (ClientAlertsDevice)itor.next();
            // Only devices currently printing contribute. The order follows the iteration order of
            // m_devices.
            if (dev.isPrinting()){
                Collection alerts = dev.getAlerts();
    		Iterator alertItor = alerts.iterator();
    		// then per device get all the alerts ...
    		while (alertItor.hasNext()){
    		    AlertInfo alert  = (AlertInfo)alertItor.next();
    		    AlertInfo alertClone = null;
    		    try {
            		alertClone = (AlertInfo)alert.clone();
                    }
                    catch (CloneNotSupportedException e){
                        DebugOutput.println("CloneNotSupportedException caught in getAlerts()", 
     				1);
                        DebugOutput.println(e.getMessage(), 1);
                        DebugOutput.printStackTrace(e, 1);
                        LogFile.msg("ClientAlerts: " + e.toString());            	
            		alertClone  = alert;
                    }
    		    result.addLast(alertClone);
    		    alert = null;
    		}
            }
        }
    
        DebugOutput.println(toString() + " - Exiting getAlerts()", 1);
        return result;
    }

    public String toString(){
        return new String("ClientAlerts");
    }

    /**
     * Get the ClientAlertsDevice for the given device address, or null if
     * the address is null or unknown.
     */
    public ClientAlertsDevice getClientAlertsDevice(String devAddress){
        if (devAddress == null){
            return null;
        }
        return (ClientAlertsDevice)m_devices.get(devAddress);
    }
    
    	
        
    //////////////////////////////////////////////////////
    //
    // Variables
    //
    //////////////////////////////////////////////////////
    
    private ServletContext m_servletContext;
	private Client m_client;
	
}
