package zalmeLin;

import com.hp.webapp.tablerock.AlertInfo;
import com.hp.webapp.tablerock.DeviceAlertsHandler;
import com.hp.webapp.tablerock.EmailAlertInfo;
import com.hp.webapp.tablerock.EmailAlertsMonitor;
import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.OrderSuppliesLink;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.alertsTest.AlertsModuleTestHandlerTag;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DynXMLAttribute;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Turns the alerts page polled by the device language attribute into AlertInfo elements, one per
 * alert, keyed by the last level of its mask name. Fires "errorAlerts", "supplyAlerts",
 * "emailAlerts" and "DevStatusReady" events to its own listeners. An alert is on when its mask
 * from the device information shares a bit with the group's current value.
 */
public class XMLAlertsHandler extends DeviceAlertsHandler implements IAlertsConstants
{
    private Device devObject = null;
    private Attribute devLangAttribute = null;
    private Attribute devInfoAttribute = null;

    private Attribute maskToCodeMap = null;
    private Set alertGroups = null;

    private boolean isInitializedAlertsSystem = false;  // Have to initialize, when have masks
    private boolean isRegistered = false;

    private boolean isFirstTimeErrorAlerts = true;  // Don't have to check if changed, first time
    private boolean isFirstTimeSupplyAlerts = true;

    private boolean isNonHPBlackCartridge = false;
    private boolean isBlackCartMemError = false;
    private boolean isBlackCartMemMissing = false;

    /**
     * Group name to Boolean.TRUE when that group's on-set changed during the current pass.
     */
    private Map alertsOnSetChanged = new HashMap();
    /**
     * Group name to its live on-set; returned to listeners on registration.
     */
    private Map mapOnAlerts = new HashMap();
    private Set setPrinterOnAlerts = new HashSet();
    private Set setSPSOnAlerts = new HashSet();
    /**
     * These iterators are single-pass: each check or create loop drains the one it is given.
     * getAlertsMasks makes fresh ones from devInfoAttribute, so it must run before any pass that
     * reads them.
     */
    private Iterator printerAlertsItor = null;
    private Iterator spsTonerLowItor = null;
    private Iterator spsNonHPItor = null;
    private Iterator spsMemMissingItor = null;
    private Iterator spsMemErrorItor = null;
    private Iterator emailAlertsItor = null;
    private Iterator email1AlertsItor = null;
    private Iterator email2AlertsItor = null;

    /**
     * Starts at 1, so DevStatusReady begins on before any poll.
     */
    private int devStatusReadyVal = 1;
    private int printerAlertsVal = 0;
    private int spsAlertsVal = 0;
    private int spsBlkCartridgePercentVal = 0;  // For actual %
    private int emailAlertsVal = 0;
    private int email1AlertsEnabledVal = 0;
    private int email2AlertsEnabledVal = 0;

    private String email1Address = null;
    private String email2Address = null;
    private Locale serverLocale = null;
    private String deviceAddress = null;

    // Fields needed for alerttest module
    private Set testErrorMaskSet = new HashSet();
    private Set testTonerMaskSet = new HashSet();
    private Set testNonHPMaskSet = new HashSet();
    private Set testErrorOnAlerts = new HashSet();
    private Set testSupplyOnAlerts = new HashSet();  // toner and non-original test alerts together
    private Iterator testErrorItor = null;
    private Iterator testTonerItor = null;
    private Iterator testNonHPItor = null;
    private Attribute oldAlertsTestAttrib = null;
    private Attribute newAlertsTestAttrib = null;
    private Attribute testAlertsAttribute = null;


    private String alertsPollRate = null;
    private String aprKey = null;
    private String aprSavedSettings = null;

    //
    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------
    //

    public XMLAlertsHandler(Device devObject)
    {
        DebugOutput.println("XMLAlertsHandler constructor >",1);

        this.devObject = devObject;
        deviceAddress = (String)devObject.getElement("Address");

        this.devLangAttribute = (Attribute)devObject.getElement("DeviceLanguageAttribute");
        devInfoAttribute = (Attribute)devObject.getElement("DeviceInformationAttribute");

        // Masks may be unavailable yet; then initialization waits for the first poll in
        // elementChange.
        if(getAlertsMasks())
            initializeAlertsSystem();
        
        // The poll rate is set even when the masks are unavailable.
        setAlertsInitialPollRate();

        DebugOutput.println("XMLAlertsHandler constructor <",1);
    }


    //
    //--------------------------------------------------------------
    // New Methods for AlertsHandling
    //--------------------------------------------------------------
    //
    /**
     * Adds the listener and registers this handler with the device
     * language attribute to start polling for alerts.
     *
     * @param listener the class to notify when alert changes
     *
     * @param set the alert group names to listen for
     */
    public Map addElementChangeListener(ElementChangeListener listener,
                                                            Set set)
                    throws ElementChangeListenerException
    {
        Map mapToReturn = null;
        DebugOutput.println( "XMLAlertsHandler: addElementChangeListener - " +
                    listener.getClass().toString(),1);

        // An empty or null set registers nothing and reports NO_ELEMENTS; the listener is not
        // added.
        if(null == set || true == set.isEmpty())
        {
            mapToReturn = new HashMap();
            mapToReturn.put("AlertsSystemState","NO_ELEMENTS");
            return(mapToReturn);
        }

        // Retry the device information update once if it failed earlier
        if(null != devInfoAttribute.getLastError())
        {
            DebugOutput.println("1 - devInfoAttribute last error = " +
                                devInfoAttribute.getLastError(),1);
            devInfoAttribute.update("Complete",((DynXMLAttribute)devInfoAttribute).m_updateTarget);

            if(null != devInfoAttribute.getLastError())
            {
                DebugOutput.println("2 - devInfoAttribute last error = " +
                                    devInfoAttribute.getLastError(),1);
                DebugOutput.println("Not registering for alerts",1);
                mapToReturn = new HashMap();
                mapToReturn.put("AlertsSystemState","NOT_INITIALIZED");
                return(mapToReturn);
            }
        }

        String name = listener.getClass().getName();

        // Compared by simple class name, ignoring case. Only this listener supplies serverLocale,
        // with US when it gives none. Email alerts are processed only once serverLocale is set.
        if(name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase("EmailAlertsMonitor"))
        {
            this.serverLocale = ((EmailAlertsMonitor)listener).getServerLocale();

            if(null == this.serverLocale)
                this.serverLocale = Locale.US;
        }

        super.addElementChangeListener(listener,set);
        Set tmpSet = new HashSet();
                
        // The device language attribute is always registered for "allAlerts". The caller's set
        // only decides which groups go into the returned map.
        tmpSet.add("allAlerts");
        
        // Register with Device Language Attribute
        mapToReturn = registerForAlerts(tmpSet);

        // isRegistered is only set to true further down. So the first call after construction, or
        // after every listener was removed, returns null, and later calls return mapOnAlerts.
        if(!isRegistered)
            mapToReturn = null;
        else
        {
            mapOnAlerts.clear();

            // Fill out which alerts are on, for the set for element change event
            if(set.contains("errorAlerts"))
                mapOnAlerts.put("errorAlerts",setPrinterOnAlerts);

            if(set.contains("supplyAlerts"))
                mapOnAlerts.put("supplyAlerts",setSPSOnAlerts);

            // This hands out the field itself, holding the same sets that checkAndManageAlerts
            // edits. The caller therefore sees later changes without a new event.
            mapToReturn = mapOnAlerts;
        }

        // Unless set to false, set to true so register b4 removed
        isRegistered = true;

        return(mapToReturn);
    }


    /**
     * Removes the element change listener. If all listeners are
     * removed then the <code>XMLAlertsHandler</code> should tell
     * the <code>DeviceLanguageAttribute</code> to remove this
     * as an element change listener.
     *
     * @param listener  <code>ElementChangeListener</code> to stop listening
     *
     * @see com.hp.webapp.tablerock.devkit.ElementChangeListener
     */
    public void removeElementChangeListener(ElementChangeListener listener)
    {
    	DebugOutput.println("Inside XMLAlertsHandler .. need to check isRegistered", 1);
    	DebugOutput.println("1 - isRegistered is " + (false == isRegistered ? "false" : "true"), 1);
        
        if(null == listener)
        {
        	DebugOutput.println("listener is null", 1);
        }
        else
        {
        	DebugOutput.println("listener is NOT null", 1);
        }
        
        
        if(isRegistered)
        {
            DebugOutput.println( "XMLAlertsHandler: removeElementChangeListener - " +
                    listener.getClass().toString(),1);
            
        	DebugOutput.println("2 - isRegistered is " + (false == isRegistered ? "false" : "true"), 1);
        	try
        	{
	        	DebugOutput.println("About to call super.removeElementChangeListener(..) ..", 1);
	        	super.removeElementChangeListener(listener);
	        	DebugOutput.println("after super.removeElementChangeListener", 1);
	        	
	        	boolean hasListeners = super.m_handler.hasListeners();
	        	
	        	// The last listener is gone: stop listening to the device language attribute,
	        	// empty the on-sets and reset the first-time flags. A later registration then
	        	// fires both groups in full on its first poll.
	        	if(!hasListeners)
	        	{
	        		DebugOutput.println("There are no listeners ..", 1);
	        		// Should do some clean up, might remove the current
	                // listeners of the Attribute/DynXMLAttribute
	        		DebugOutput.println("About to call devLangAttribute.removeElementChangeListener", 1);
	        		devLangAttribute.removeElementChangeListener(this);
	        		DebugOutput.println("After call to devLangAttribute.removeElementChangeListener", 1);
	        		
	        		setPrinterOnAlerts.clear();
	        		setSPSOnAlerts.clear();
	        		mapOnAlerts.clear();
	        		
	        		serverLocale = null;
	        		
	                isRegistered = false;
	                // Set these to true b4 restart polling
	                isFirstTimeErrorAlerts = true;
	                isFirstTimeSupplyAlerts = true;
	        	}
	        	else
	        	{
	        		DebugOutput.println("listeners still exist in XMLAlertsHandler", 1);
	            }
        	}
        	catch(NullPointerException e)
        	{
        		DebugOutput.println("NullPointerException -- " + e.getLocalizedMessage(), 1);
        	}
        }
        else
        {
        	DebugOutput.println("Not registered with XMLAlertsHandler so don't call removeElementChangeListener", 1);
        }
    }

    /**
     * Removes the element change listener for specific names.
     * If all listeners are removed then the <code>XMLAlertsHandler</code>
     * should tell the <code>DeviceLanguageAttribute</code> to remove
     * this as an element change listener.
     *
     * @param listener  <code>ElementChangeListener</code> to stop listening
     *
     * @see com.hp.webapp.tablerock.devkit.ElementChangeListener
     */
    public void removeElementChangeListener(ElementChangeListener listener,
                                            Set elemNames)
    {
    	DebugOutput.println("Inside XMLAlertsHandler elemNames .. need to check isRegistered", 1);
    	DebugOutput.println("1 - isRegistered is " + (false == isRegistered ? "false" : "true"), 1);
        
        if(null == listener)
        {
        	DebugOutput.println("listener is null", 1);
        }
        else
        {
        	DebugOutput.println("listener is NOT null", 1);
        }
        
        
        if(isRegistered)
        {
            DebugOutput.println( "XMLAlertsHandler: removeElementChangeListener - " +
                    listener.getClass().toString(),1);
            
        	DebugOutput.println("2 - isRegistered is " + (false == isRegistered ? "false" : "true"), 1);

        	// Nothing is removed when no names are given.
        	if(null == elemNames || elemNames.isEmpty())
        	{
        		DebugOutput.println("elemNames is empty or null", 1);
        		return;
        	}
        	
        	DebugOutput.println("after super.removeElementChangeListener", 1);
            super.removeElementChangeListener(listener,elemNames);
            DebugOutput.println("after super.removeElementChangeListener", 1);
            
    	    // Reset variables depending on what each Thread is asking for.
            if(elemNames.contains("errorAlerts"))
            {
                setPrinterOnAlerts.clear();
                isFirstTimeErrorAlerts = true;
                
            }
            if(elemNames.contains("supplyAlerts"))
            {
                setSPSOnAlerts.clear();
                isFirstTimeSupplyAlerts = true;
            }
        	
        	DebugOutput.println("About to call super.m_handler.hasListeners()", 1);
        	boolean hasListeners = super.m_handler.hasListeners();
        	
        	// Unlike the one-argument form, this leaves the on-sets and first-time flags of groups
        	// not named here as they are.
        	if(!hasListeners)
        	{
        		DebugOutput.println("There are no listeners ..", 1);
        		DebugOutput.println("After call to super.m_handler.hasListeners() -- no listeners", 1);
        		
        		// Should do some clean up, might remove the current
                // listeners of the Attribute/DynXMLAttribute
        		DebugOutput.println("About to call devLangAttribute.removeElementChangeListener", 1);
        		devLangAttribute.removeElementChangeListener(this);
        		mapOnAlerts.clear();
        		
        		serverLocale = null;
        		
                isRegistered = false;
        	}
        	DebugOutput.println("After call to super.m_handler.hasListeners() -- listeners exist", 1);
        }
        else
        {
        	DebugOutput.println("Not registered with XMLAlertsHandler so don't call removeElementChangeListener", 1);
        }
    }


    /**
     * Registers this handler with the <code>DeviceLanguageAttribute</code>
     * and starts polling the alerts page.
     *
     * <p>Returns <code>null</code> if the registration failed.</p>
     */
    private Map registerForAlerts(Set alertsSet)
    {
        DebugOutput.println("XMLAlertsHandler: RegisterForAlerts: >",1);

        HttpRequest hrRequest = new HttpRequest(devObject);
        String sRequest = "/hp/device/alerts.xml";
        hrRequest.createRequest(sRequest);
        Map addElemChangeReturn = null;
        try
        {
            // The listener is added before polling is started, so the first poll result already
            // reaches elementChange. If adding throws, polling is not started and null is
            // returned.
            addElemChangeReturn = devLangAttribute.addElementChangeListener(this,alertsSet);
            devLangAttribute.setElement(":::PollRequest","/hp/device/alerts.xml");
            devLangAttribute.setElement(":::PollMap",devLangAttribute);
            devLangAttribute.setElement(":::PollingState",":::StartPolling");
            DebugOutput.println("XMLAlertsHandler: RegisterForAlerts: <",1);
            return(addElemChangeReturn);
        }
        catch (ElementChangeListenerException ecle)
        {
            DebugOutput.println(ecle.getMessage(),1);
            return(null);
        }
    }

    /**
     * Performs the task when alerts are changed on the device.
     *
     * Events from the alerts test module are handled separately. Otherwise
     * the masks and values are read, the alerts system is initialized if
     * needed, and the alerts are processed.
     */
    public void elementChange(ElementChangeEvent event)
    {

        DebugOutput.println("XMLAlertsHandler: elementChange >",1);

        // Test-module events skip the mask check and processAlerts, and the result of
        // getAlertsValues is not checked.
        if(event.getSource() instanceof AlertsModuleTestHandlerTag)
        {
            // The test alert packages are made on the first test event, in this handler
            if(testErrorMaskSet.isEmpty())
            {
                testAlertsAttribute = this;
                initAlertsTestParams();
                CreateTestAlertInfoPkgs();
            }
            getAlertsValues(event);
            getAlertsFromAlertsModuleTestMap(event);
        }
        else
        {
            // Called on every poll, not just once, because the previous pass drained the mask
            // iterators. Without it the checks in processAlerts would loop over nothing.
            if(!getAlertsMasks())
            {
                DebugOutput.println("XMLAlertsHandler: elementChange: getAlertsMasks returned false",1);
                return;
            }

            if(!isInitializedAlertsSystem)
                initializeAlertsSystem();

            if(!getAlertsValues(event))
            {
                DebugOutput.println("XMLAlertsHandler: elementChange: getAlertsValues returned false",1);
                return;
            }

            processAlerts(event);
        }

        DebugOutput.println("XMLAlertsHandler: elementChange <",1);
    }

    /**
     * Gets the alerts masks from the DeviceInfoAttribute class field.
     */
    protected boolean getAlertsMasks()
    {

        DebugOutput.println("XMLAlertsHandler: getAlertsMasks",1);
        // Retry the device information update once if it failed earlier
        if(null != devInfoAttribute.getLastError())
        {
            DebugOutput.println("1 - devInfoAttribute last error = " +
                                devInfoAttribute.getLastError(),1);
            devInfoAttribute.update("Complete",((DynXMLAttribute)devInfoAttribute).m_updateTarget);

            if(null != devInfoAttribute.getLastError())
            {
                DebugOutput.println("2 - devInfoAttribute last error = " +
                                    devInfoAttribute.getLastError(),1);
                return(false);
            }
        }

        printerAlertsItor = devInfoAttribute.getNameIterator(new String("PrinterAlertsSupport"));

        // Without printer alert masks nothing is processed. SPS and email masks are optional.
        if((null == printerAlertsItor) || !printerAlertsItor.hasNext())
            return(false);

        /* Some devices may not support any of the SPS alerts.
         */
        spsTonerLowItor = devInfoAttribute.getNameIterator(new String("SPS_AlertsSupport.CartridgeLow"));
        spsNonHPItor    = devInfoAttribute.getNameIterator(new String("SPS_AlertsSupport.NonHPCartridgeDetected"));
        spsMemMissingItor = devInfoAttribute.getNameIterator(new String("SPS_AlertsSupport.SupplyMemoryMissing"));
        spsMemErrorItor = devInfoAttribute.getNameIterator(new String("SPS_AlertsSupport.SupplyMemoryError"));
        emailAlertsItor = devInfoAttribute.getNameIterator(new String("EmailAddressAlertsSupport"));
        return(true);

    }  // getAlertsMasks

    /**
     * Gets the values of the alerts so it is easier to access.
     * Anything that uses data should be stored in the alerts class somewhere.
     *
     */
    synchronized protected boolean getAlertsValues(ElementChangeEvent event)
    {
        // Fields are assigned as they are read, so on a false return the values read before the
        // missing one are already updated. Integer.parseInt throws NumberFormatException for a
        // non-numeric value.
        Attribute newAttrib = (Attribute)event.getNewValue();  // This is the updated attribute

        String devReady = (String)newAttrib.getElement("DeviceReady");
        if(null == devReady)
            return(false);
        devStatusReadyVal = Integer.parseInt(devReady);

        String prntAlerts = (String)newAttrib.getElement("Alerts.PrinterAlerts");
        if(null == prntAlerts)
            return(false);
        printerAlertsVal = Integer.parseInt(prntAlerts);
        
        // hasNext does not advance the iterator, so processAlerts still sees every entry. SPS
        // values are read only when the device supports low-cartridge alerts.
        if(null != spsTonerLowItor && spsTonerLowItor.hasNext())
        {
            String spsAlerts = (String)newAttrib.getElement("Alerts.SPS_Alerts");

            if(null == spsAlerts)
                return(false);

            spsAlertsVal = Integer.parseInt(spsAlerts);
        }

        email1Address = (String)newAttrib.getElement("EmailAddress1");

        // With no address, the enable value keeps its previous number.
        if(null != email1Address)
        {
            String email1Alerts = (String)newAttrib.getElement("AlertsEnabled.EmailAddress1Alerts");

            if(null == email1Alerts)
                return(false);

            email1AlertsEnabledVal = Integer.parseInt(email1Alerts);
        }

        email2Address = (String)newAttrib.getElement("EmailAddress2");

        if(null != email2Address)
        {
            String email2Alerts = (String)newAttrib.getElement("AlertsEnabled.EmailAddress2Alerts");

            if(null == email2Alerts)
                return(false);

            email2AlertsEnabledVal = Integer.parseInt(email2Alerts);
        }

        if(null != email1Address || null != email2Address)
        {
            String emailAlerts = (String)newAttrib.getElement("Alerts.EmailAlerts");
            if(null == emailAlerts)
                return(false);
            emailAlertsVal = Integer.parseInt(emailAlerts);
        }

        return(true);
    }

    /**
     * Checks which alerts are set or which bit masks are set.
     */
    synchronized protected void processAlerts(ElementChangeEvent event)
    {

        DebugOutput.println("XMLAlertsHandler: processAlerts >",1);

        Object devReadyAlert = null;

        // Update the device ready status
        devReadyAlert = getElement("DevStatusReady");
        // Previous status, read before the update below.
        int previousStatus = ((AlertInfo)devReadyAlert).getStatus();
        ((AlertInfo)devReadyAlert).setStatus(devStatusReadyVal);   // Update immediately
        setElement("DevStatusReady",devReadyAlert);
        // Fires only when both the previous and the new status are non-zero. A change to or from 0
        // is stored, but no event is sent.
        if((0 != devStatusReadyVal) && (0 != previousStatus))
        {
            DebugOutput.println("** Fire DevReadyStatus",3);
            fireElementChangeEvent("DevStatusReady",null,devReadyAlert);
        }

        // Clear this just in case we are fired before all bits checked
        alertsOnSetChanged.clear();

        // Some alerts have different "onSets", so it's best to pass in correct "onSet"
        // to avoid having to convert back and forth
        // Check if the any alert bit changed OR if it was first time: if any alerts on, fire() with onSet
        checkAndManageAlerts(printerAlertsItor,printerAlertsVal,"errorAlerts",
                             setPrinterOnAlerts,isFirstTimeErrorAlerts);

        // First check that "ErrorAlerts", object was really updated, then if alerts on
        if((null != alertsOnSetChanged.get("errorAlerts") &&
            ((Boolean)alertsOnSetChanged.get("errorAlerts")).booleanValue()) ||
           (isFirstTimeErrorAlerts))
        {
            // Fires when the on-set changed in this pass, and always on the first pass even if the
            // set is empty. The value maps the device address to the live on-set itself.
            HashMap hmNewSetWithDevAddr = new HashMap();
            mapOnAlerts.put("errorAlerts",setPrinterOnAlerts);
            hmNewSetWithDevAddr.put(devObject.getElement("Address"),setPrinterOnAlerts);
            fireElementChangeEvent("errorAlerts",null,hmNewSetWithDevAddr);
            DebugOutput.println("** ProcessAlerts: fireElementChangeEvent: errorAlerts",3);

            if(isFirstTimeErrorAlerts)
                isFirstTimeErrorAlerts = false;  // 1st time finished
        }

        // All three groups must have entries before the black-cartridge AlertInfo objects below
        // are looked up. spsTonerLowItor is not part of this test.
        if(null != spsNonHPItor && spsNonHPItor.hasNext() &&
           null != spsMemMissingItor && spsMemMissingItor.hasNext() &&
           null != spsMemErrorItor && spsMemErrorItor.hasNext())
        {
            // Check the SPS Alerts, all changes after the end of polling if one alert fired
            checkAndManageAlerts(spsNonHPItor,spsAlertsVal,
                                 "supplyAlerts",setSPSOnAlerts,isFirstTimeSupplyAlerts);

            checkAndManageAlerts(spsMemMissingItor,spsAlertsVal,
                                 "supplyAlerts",setSPSOnAlerts,isFirstTimeSupplyAlerts);

            checkAndManageAlerts(spsMemErrorItor,spsAlertsVal,
                                 "supplyAlerts",setSPSOnAlerts,isFirstTimeSupplyAlerts);

            String nonHPBlackAlert = getAlertInfoKey("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected");
            String memErrorBlackAlert = getAlertInfoKey("SPS_AlertsSupport.SupplyMemoryError.BlackCartridgeMemoryError");
            String memMissingBlackAlert = getAlertInfoKey("SPS_AlertsSupport.SupplyMemoryMissing.BlackCartridgeMemoryMissing");

            AlertInfo nonHPAlertInfo   = (AlertInfo) getElement(nonHPBlackAlert);
            AlertInfo memErrorAlertInfo = (AlertInfo) getElement(memErrorBlackAlert);
            AlertInfo memMissingAlertInfo = (AlertInfo) getElement(memMissingBlackAlert);

            // These statuses were just updated by the three checks above, which is why those
            // checks run first. When any of them is on, the low-toner check is skipped, so
            // low-toner alerts keep their last status and on-set membership.
            isNonHPBlackCartridge = (0 != nonHPAlertInfo.getStatus());
            isBlackCartMemError = (0 != memErrorAlertInfo.getStatus());
            isBlackCartMemMissing = (0 != memMissingAlertInfo.getStatus());

            // Have to make sure these get set b4 used here
            if(isNonHPBlackCartridge || isBlackCartMemError || isBlackCartMemMissing)
            {
                ;  // Don't allow checkAndManageAlerts to be called as it will only remove the low toner alerts
            }
            else
                    checkAndManageAlerts(spsTonerLowItor,spsAlertsVal,
                            "supplyAlerts",setSPSOnAlerts,isFirstTimeSupplyAlerts);

        }


        // Same rule as for errorAlerts. All supply checks above share one flag under
        // "supplyAlerts".
        if((null != alertsOnSetChanged.get("supplyAlerts") &&
            ((Boolean)alertsOnSetChanged.get("supplyAlerts")).booleanValue()) ||
            (isFirstTimeSupplyAlerts))
        {
            HashMap hmNewSetWithDevAddr = new HashMap();
            mapOnAlerts.put("supplyAlerts",setSPSOnAlerts);
            hmNewSetWithDevAddr.put(devObject.getElement("Address"),setSPSOnAlerts);
            fireElementChangeEvent("supplyAlerts",null,hmNewSetWithDevAddr);
            DebugOutput.println("** ProcessAlerts: fireElementChangeEvent: supplyAlerts",3);

            if(isFirstTimeSupplyAlerts)
                isFirstTimeSupplyAlerts = false;  // 1st time finished
        }

        // Check if locale is set in the EmailAlertsMonitor
        if(null != serverLocale)
        {
            // Update email alert1 structure
            if((null != email1Address))
            {
                // Runs only after an EmailAlertsMonitor registered, as only that listener sets
                // serverLocale.
                checkAndManageEmailAlerts(emailAlertsItor,email1AlertsEnabledVal,
                                          "emailAlerts",email1Address,1);
            }

            // Update email alert2 structure
            if(null != (email2Address))
            {
                // The email1 pass drained emailAlertsItor, so a fresh one is needed for the second
                // address to see any alerts.
                emailAlertsItor = devInfoAttribute.getNameIterator(new String("EmailAddressAlertsSupport"));
                checkAndManageEmailAlerts(emailAlertsItor,email2AlertsEnabledVal,
                                          "emailAlerts",email2Address,2);
            }
        }

        DebugOutput.println("XMLAlertsHandler: processAlerts <",1);
    }


    /**
     * Updates the status of each alert from the masks and keeps the
     * given set of "on" alerts in step, noting any change of the set.
     */
    public void checkAndManageAlerts(Iterator alertsItor,int alertClass,
                                     String onName,Set onSet,boolean firstTime)
    {
        boolean alertValue = false;
        int mask = 0;
        String fullName = null;
        String alertKey = null;
        AlertInfo ai = null;

        boolean onSetChanged = false;

        // Some devices don't support this alert
        while(alertsItor.hasNext())
        {
            fullName = (String)alertsItor.next();
            // Mask current value and check if non-zero
            mask = Integer.parseInt((String)devInfoAttribute.getElement(fullName));
            // A mask bit counts only if the same bit is set in the group's value. Example: mask
            // "4" with alertClass 6 gives 4 & 6 = 4, so the alert is on. Mask "1" with 6 gives 0,
            // so it is off.
            alertValue = (mask & alertClass) > 0;

            // The key is the last dotted level, e.g.
            // "SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow" gives "BlackCartridgeLow". Alert
            // names must differ across groups, since all share this handler's elements.
            alertKey = fullName.substring(fullName.lastIndexOf('.') + 1);
            // Expects the AlertInfo created under this key at initialization.
            ai = (AlertInfo)getElement(alertKey);

            // On the first pass the status is stored even when unchanged.
            if(ai.getStatus() != (alertValue ? 1 : 0) || (firstTime))
            {
                ai.setStatus(alertValue ? 1 : 0);
                setElement(alertKey,ai);

            }

            // If the alert is on, make sure it's in the onSet
            if(alertValue == true)
            {
                // On-set changes are what trigger events in processAlerts; status changes alone do
                // not.
                if(!onSet.contains(ai))
                {
                    onSet.add(ai);
                    // The flag is only ever set to true here; processAlerts clears the map at the
                    // start of each pass.
                    alertsOnSetChanged.put(onName,Boolean.valueOf(onSetChanged = true));
                }
            }
            else  // If alert not on, then make sure it is not in onSet
            {
                if(onSet.contains(ai))
                {
                    onSet.remove(ai);
                    alertsOnSetChanged.put(onName,Boolean.valueOf(onSetChanged = true));
                }
            }

        }  // while there are supply alerts
    }

    /**
     * Like checkAndManageAlerts, but with one EmailAlertInfo per alert and address, keyed
     * "<alert>_<instance>". An event fires on every status change, on or off, and there is no
     * first-time pass. Needs serverLocale for the strings.
     */
    public void checkAndManageEmailAlerts(Iterator alertsItor,int alertClass,
                                          String onName,String emailAddress,
                                          int emailAddressInstance)
    {
        boolean alertValue = false;
        int mask = 0;
        String fullName = null;
        String alertKey = null;
        EmailAlertInfo eai=null;
        // Some devices don't support this alert
        while(alertsItor.hasNext())
        {
            fullName = (String)alertsItor.next();
            // Mask current value and check if non-zero
            mask = Integer.parseInt((String)devInfoAttribute.getElement(fullName));
            // On only when the bit is set in the mask, in this address's enable value and in
            // emailAlertsVal. Example: mask 5, enable 4, emailAlertsVal 6 gives 5 & 4 & 6 = 4, on.
            alertValue = ((mask & alertClass & emailAlertsVal) > 0);
            alertKey = fullName.substring(fullName.lastIndexOf('.') + 1);
            // e.g. "PrintEnginePaperJam" for address 2 becomes "PrintEnginePaperJam_2", matching
            // the key made in createAndInitializeEmailAlertPkgs.
            fullName = alertKey + "_" +emailAddressInstance;
            eai = (EmailAlertInfo) getElement(fullName);

            if(eai.getStatus() != (alertValue ? 1 : 0))
            {
                eai.setStatus(alertValue ? 1 : 0);
                DebugOutput.println("** CheckAndManageAlerts: fireElementChangeEvent: " +
                                            onName + " Status = " + eai.getStatus(),3);

                eai.setEmailAddress(emailAddress);

                /* Now fire off the new alert.
                 */
                StringFactory strFact = new StringFactory("GlobalStrings",serverLocale);

                // Create the Email Message to send
                if(true == createEmailSubject(eai,strFact))
                {
                    // The subject is built first because the message body quotes it. strFact is
                    // newly constructed above, so createEmailSubject returns true here.
                    createEmailMessage(eai,strFact);
                }

                // Fired before the object is stored back.
                fireElementChangeEvent(onName,null,eai);

                setElement(fullName,eai);

            }
        }
    }

    /**
     * Intializes a class field, if this alerts class is being used.
     */
    private void initializeAlertsSystem()
    {
        // When called from the constructor no values have been read yet. printerAlertsVal,
        // spsAlertsVal and the email values are still 0, so every alert starts off, while
        // devStatusReadyVal starts at 1. From elementChange the values are those of the previous
        // event, because getAlertsValues runs after this.
        createAndInitializeAlertPkgs();
        isInitializedAlertsSystem = true;
    }

    /**
     * Creates the <code>AlertInfo</code> object and initializes the
     * fields.
     */
    private void createAndInitializeAlertPkgs()
    {
        AlertInfo ai = null;
        DebugOutput.println("initializeAlerts: DevReadyStatus",3);
        // The key has no dot, so lastIndexOf gives -1 and the substring below is the whole
        // "DevStatusReady".
        String devKey =  new String("DevStatusReady");

        // Strip out that last item to get just name of status
        String devStatusKey = devKey.substring(devKey.lastIndexOf('.') + 1);
        DebugOutput.println(":: " + devStatusKey,3);

        ai = new AlertInfo();
        ai.setDevAddress((String)devObject.getElement("Address"));
        ai.setStatus(devStatusReadyVal);
        ai.setName(devStatusKey);
        ai.setDevModel((String)devObject.getElement("Model"));
        ai.setDescription("Device Ready Status");
        setElement(devStatusKey,ai);

        // Call createAndInitPkgs for all the Alert group types
        createAndInitializeAlertPkgs(printerAlertsItor,printerAlertsVal,"ERROR","Printer Alerts", false);
        // Supply groups pass true so their alerts may carry an order-supplies link.
        createAndInitializeAlertPkgs(spsTonerLowItor,spsAlertsVal,"WARNING","SPS Cartridge Level Low", true);
        createAndInitializeAlertPkgs(spsNonHPItor,spsAlertsVal,"WARNING","SPS Non-hp Cartridge Detected", true);
        createAndInitializeAlertPkgs(spsMemMissingItor,spsAlertsVal,"WARNING","SPS Memory Missing", true);
        createAndInitializeAlertPkgs(spsMemErrorItor,spsAlertsVal,"WARNING","SPS Memory Error", true);

        createAndInitializeEmailAlertPkgs(emailAlertsItor,email1AlertsEnabledVal,1);
        // Same reason as in processAlerts: the address-1 pass left the iterator empty.
        emailAlertsItor = devInfoAttribute.getNameIterator(new String("EmailAddressAlertsSupport"));
        createAndInitializeEmailAlertPkgs(emailAlertsItor,email2AlertsEnabledVal,2);
    }

    /**
     * Creates one <code>AlertInfo</code> object per alert of the group.
     */
    private void createAndInitializeAlertPkgs(Iterator alertsItor, int alertClass,
                                              String deviceSeverity, String onGroupName,
                                              boolean enableOrderSuppliesURL)
    {
        AlertInfo ai = null;
        int mask = 0;
        String fullName = null,alertKey = null;
        boolean alertValue = false;

        // Some devices don't support this alert
        while(alertsItor.hasNext())
        {
            fullName = (String)alertsItor.next();

            // Strip out the leading levels to get just the alert name
            alertKey = fullName.substring(fullName.lastIndexOf('.') + 1);
            DebugOutput.println(":: " + alertKey,3);

            // Mask current value and check if non-zero
            mask =  Integer.parseInt((String)devInfoAttribute.getElement(fullName));
            alertValue = (mask & alertClass) > 0;

            // Set the Alert's status and any other parameters
            ai = new AlertInfo();
            ai.setDevAddress((String)devObject.getElement("Address"));
            ai.setStatus(alertValue ? 1 : 0);

            ai.setAlertGrpName(onGroupName);
            ai.setName(alertKey);
            ai.setDevModel((String)devObject.getElement("Model"));
            ai.setDescription(fullName.substring(fullName.lastIndexOf('.') + 1));

            // New fields, take values for global strings
            ai.setSeverity(deviceSeverity);
            ai.setSDKey(new String("res_SD_" + alertKey));
            ai.setLDKey(new String("res_LD_" + alertKey));
            ai.setHelpURL(HelpLink.getHelpLink(fullName, devObject));

            // Only supply alerts on a "Direct" connection get the order-supplies link.
            if(enableOrderSuppliesURL)
                if(devObject.getConnection().equalsIgnoreCase("Direct"))
                    ai.setOrderSuppliesURL(OrderSuppliesLink.getOrderSuppliesLink(devObject));

            // DO NOT Log this as a change. Only if turned on
            setElement(alertKey,ai);
        }
        // Records "no change" under the group display name passed in, e.g. "Printer Alerts".
        alertsOnSetChanged.put(onGroupName,Boolean.FALSE);
    }

    /**
     * Email alerts are not AlertInfo but a custom type EmailAlertInfo
     * EmailAddressIndex begins with 1
     */
    private void createAndInitializeEmailAlertPkgs(Iterator alertsItor, int alertClass,int emailIndex)
    {
        EmailAlertInfo eai = null;

        int mask;
        String fullName, alertKey, elementKey;
        boolean alertValue;

        while(alertsItor.hasNext())
        {
            fullName = (String)alertsItor.next();
            // Strip out the leading levels to get just the alert name
            alertKey = fullName.substring(fullName.lastIndexOf('.') + 1);

            // Each email address gets its own copy of the alert
            elementKey = alertKey + "_"+emailIndex;
            DebugOutput.println(":: " + elementKey,3);

            mask = Integer.parseInt((String)devInfoAttribute.getElement(fullName));

            // The alert is on only if enabled for this address and for email alerts
            alertValue = (mask & alertClass & emailAlertsVal) > 0;
            // Set the Alert's status and any other parameters
            eai = new EmailAlertInfo();

            eai.setDevAddress((String)devObject.getElement("Address"));
            eai.setStatus(alertValue ? 1 : 0);

            eai.setAlertGrpName("emailAlerts");
            eai.setName(alertKey);
            eai.setDevModel((String)devObject.getElement("Model"));
            eai.setDescription(fullName.substring(fullName.lastIndexOf('.') + 1));

            // New fields, take values for global strings
            eai.setSDKey(new String("res_SD_" + alertKey));
            eai.setLDKey(new String("res_LD_" + alertKey));

            // Doesn't matter if the device is Direct connected or not for non supplies alerts.
            if(-1 != alertKey.indexOf("SPS") || -1 != alertKey.indexOf("SupplyMemory"))
            {
                // Supply-related alerts (key containing "SPS" or "SupplyMemory") are WARNING with
                // a link on a Direct connection and ERROR otherwise. All other alerts are ERROR.
                if(devObject.getConnection().equalsIgnoreCase("Direct"))
                {
                    eai.setSeverity("WARNING");
                    eai.setOrderSuppliesURL(OrderSuppliesLink.getOrderSuppliesLink(devObject));
                }
                else
                {
                    eai.setSeverity("ERROR");
                }
            }
            else  // Not a SPS Alert or SupplyMemory Alert
                    eai.setSeverity("ERROR");

            setElement(elementKey,eai);
        }   // Got the iterator for the EmailAddressesSupported
    }

    /**
     * Returns false and leaves the subject unset when strFact is null. Otherwise the subject is
     * the alert header, the event label and the alert's short description, joined by spaces.
     */
    protected boolean createEmailSubject(EmailAlertInfo eai,StringFactory strFact)
    {
        if(null != strFact)
        {
            // Set subject:  HP Device Alert Event: "alert short description"
            StringBuffer emailSubject = new StringBuffer(strFact.getString("res_HP_Device_Alert") +
                                                                   " " +
                                                                   strFact.getString("res_Event_Colon"));

            emailSubject.append(" " + strFact.getString(eai.getSDKey()));
            eai.setSubject(emailSubject.toString());

            return(true);
        }
        return(false);
    }

    /**
     * strFact must not be null, and the subject must already be set, as it is copied into the
     * body.
     */
    protected void createEmailMessage(EmailAlertInfo eai,StringFactory strFact)
    {
        StringBuffer emailMessage = new StringBuffer(strFact.getString("res_HP_Device_Alert") + "\n");
        emailMessage.append("\t" + eai.getSubject() + "\n\n");
        emailMessage.append("\t" + strFact.getString("res_Device_identification_Colon") + "\n");
        emailMessage.append("\t\t" + strFact.getString("res_Printer_Model_Colon") + " " +
                                devObject.getElement("Model") + "\n");
        emailMessage.append("\t\t" + strFact.getString("res_Printer_Address_Colon") + " " +
                                deviceAddress + "\n");

        eai.setEmailAlertMsg(emailMessage.toString());
    }
    


    //
    //---------------------------------------------------------------------------
    //  Old Methods
    //---------------------------------------------------------------------------
    //
    /**
     * Not supported; does nothing.
     */
    public void getCurrentAlerts(String alertGroupName)
    {
    }


    //
    //----------------------------------------
    // methods from Attribute/ElementHandler
    //----------------------------------------
    //
    public Attribute duplicate()
    {
        // Returns null when cloning is not supported.
        Attribute pObj = null;

        try
        {
            pObj = (Attribute)this.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            DebugOutput.println(cnse.getMessage(),3);
        }

        return(pObj);
    }

    public String toString()
    {

        return("DeviceAlertsHandler");
    }


    //
    //----------------------------------------------------------------
    //  Alert Common methods
    //----------------------------------------------------------------
    //
    /**  Uses the device information mask of the alert to determine if the given check box bits are set
     */
    public boolean isEmailAlertChecked(String alert, int alertsCheckBoxValue)
    {
        // alert is the dotted mask name, not the last level; an unknown name gives false. Example:
        // mask "6" with check-box value 2 gives 2, true; with 1 it gives 0, false.
        String maskValue = (String)devInfoAttribute.getElement(alert);

        int alertBox = 0;

        if(null != maskValue)
            alertBox = Integer.parseInt(maskValue) & alertsCheckBoxValue;
        else
            return(false);

        return(alertBox != 0);  // Returns true or false, IF alert is turned ON or OFF in the HOFPage
    }

    /**
     * Returns the last level of the dotted alert name, which is the key of the alert.
     */
    public String getAlertInfoKey(String fullAlertName)
    {
        // A name without a dot is returned whole, since lastIndexOf gives -1.
        if(null == fullAlertName)
            return(null);
        return(fullAlertName.substring(fullAlertName.lastIndexOf('.') + 1));
    }

    /**
     * Polling Rate State methods.
     */
    private void setAlertsInitialPollRate()
    {
        // A rate persisted for this device address takes precedence over the device default.
        String savedPollRate = (String)PersistenceManager.GetObject("alertsPollRate",deviceAddress);

        // Set the initial rate based on previously persisted status, if there is one
        if(null != savedPollRate)
            alertsPollRate = savedPollRate;
        else
            alertsPollRate = (String)devObject.getElement("defaultPollRate");

        // The chosen rate must be a decimal integer string. Anything else, null included, makes
        // the Integer constructor throw NumberFormatException.
        devLangAttribute.setElement(":::PollRate",new Integer(alertsPollRate));
    }


    ////////////////////////////////////////////////
    //  Alerts Test Module Methods
    ////////////////////////////////////////////////
    /**
     * Sets up the AlertsTestModule Alert Package parameters
     */
    public void initAlertsTestParams()
    {
        // Select just part of the printer alerts to make room
        testErrorMaskSet.add("PrinterAlertsSupport.PrintInsufficientMemory");
        testErrorMaskSet.add("PrinterAlertsSupport.PrintManualFeedMode");
        testErrorMaskSet.add("PrinterAlertsSupport.PrintEngineMispick");
        testErrorMaskSet.add("PrinterAlertsSupport.PrintEnginePaperJam");
        testErrorMaskSet.add("PrinterAlertsSupport.PrintEngineDoorOpen");
        testErrorMaskSet.add("PrinterAlertsSupport.PrintEnginePaperOut");
        testErrorMaskSet.add("PrinterAlertsSupport.PrintEngineCartridgeMissing");
        // These iterators are single-pass and are consumed by CreateTestAlertInfoPkgs.
        // getAlertsFromAlertsModuleTestMap takes fresh ones from the sets, so it can run any
        // number of times. HashSet iteration order is not fixed.
        testErrorItor = testErrorMaskSet.iterator();

        // Get just the black cartridge low alert
        testTonerMaskSet.add("SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow");
        testTonerItor = testTonerMaskSet.iterator();
        // Get Non Hp black cartridge 
        testNonHPMaskSet.add("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected");
        testNonHPItor = testNonHPMaskSet.iterator();
    }

    /**
     * Creates the <code>AlertInfo</code> object and initializes the
     * fields.
     */
    protected void CreateTestAlertInfoPkgs()
    {
        // Needs initAlertsTestParams to have run first, or the loops below have no iterators. Test
        // alerts are keyed by their full dotted name, not the last level as live alerts are.
        AlertInfo ai = null;
        Object fullName = null;
        DebugOutput.println("initializeAlerts: DevReadyStatus",1);
        String devKey =  new String("DevStatusReady");

        // Strip out that last item to get just name of status
        String devStatusKey = devKey.substring(devKey.lastIndexOf('.') + 1);
        DebugOutput.println(":: " + devStatusKey,1);

        ai = new AlertInfo();
        ai.setDevAddress((String)devObject.getElement("Address"));
        // Initialize this to on by default
        ai.setStatus(1);
        ai.setName(devStatusKey);
        ai.setDevModel((String)devObject.getElement("Model"));
        ai.setDescription("Alerts Test Module: " + devStatusKey);

        // DO NOT Log this as a change. Only if turned on
        testAlertsAttribute.setElement(devKey,ai);

        DebugOutput.println("initializeAlerts: testErrorItor",1);

        while(testErrorItor.hasNext())
        {
            fullName = testErrorItor.next();
            DebugOutput.println(":: " + ((String)fullName).substring(((String)fullName).lastIndexOf('.') + 1),1);

            // Set the Alert's status and any other parameters
            ai = new AlertInfo();
            ai.setDevAddress((String)devObject.getElement("Address"));

            // These values are EXACTLY the same as the "test" values initialized, we'll get back what we set
            // Initialize this to OFF by default
            ai.setStatus(0);

            ai.setName(((String)fullName).substring(((String)fullName).lastIndexOf('.') + 1));
            ai.setDevModel((String)devObject.getElement("Model"));
            ai.setDescription("Alerts Test Module: " + ((String)fullName).substring(((String)fullName).lastIndexOf('.') + 1));
            ai.setSDKey(new String("res_SD_" + ai.getName()));
            ai.setLDKey(new String("res_LD_" + ai.getName()));

            // New fields, take values for global strings
            ai.setSeverity("ERROR");

            // DO NOT Log this as a change. Only if turned on
            testAlertsAttribute.setElement((String)fullName,ai);
        }  // Got the iterator for the Test Errors

        DebugOutput.println("initializeAlerts: testTonerItor",1);

        while(testTonerItor.hasNext())
        {
            // Set the Alert's status and any other parameters
            fullName = testTonerItor.next();
            DebugOutput.println(":: " + ((String)fullName).substring(((String)fullName).lastIndexOf('.') + 1),1);

            ai = new AlertInfo();
            ai.setDevAddress((String)devObject.getElement("Address"));

            // These values are EXACTLY the same as the "test" values initialized, we'll get back what we set
            // Initialize this to OFF by default
            ai.setStatus(0);

            ai.setName(((String)fullName).substring(((String)fullName).lastIndexOf('.') + 1));
            ai.setDevModel((String)devObject.getElement("Model"));
            ai.setDescription("Alerts Test Module: " + ((String)fullName).substring(((String)fullName).lastIndexOf('.') + 1));
            ai.setSDKey(new String("res_SD_" + ai.getName()));
            ai.setLDKey(new String("res_LD_" + ai.getName()));

            // Set these parameters ONLY for new AlertInfo Objects
            ai.setSeverity("WARNING");

            // DO NOT Log this as a change. Only if turned on
            setElement((String)fullName,ai);
        }  // Got the iterator for the Test Toner alerts
        
        DebugOutput.println("initializeAlerts: testNonHPItor",1);
        while(testNonHPItor.hasNext())
        {
            // Set the Alert's status and any other parameters
            fullName = testNonHPItor.next();
            DebugOutput.println(":: " + ((String)fullName).substring(((String)fullName).lastIndexOf('.') + 1),1);

            ai = new AlertInfo();
            ai.setDevAddress((String)devObject.getElement("Address"));

            // These values are EXACTLY the same as the "test" values initialized, we'll get back what we set
            // Initialize this to OFF by default
            ai.setStatus(0);
            
            ai.setName(((String)fullName).substring(((String)fullName).lastIndexOf('.') + 1));
            ai.setDevModel((String)devObject.getElement("Model"));
            ai.setDescription("Alerts Test Module: " + ((String)fullName).substring(((String)fullName).lastIndexOf('.') + 1));
            ai.setSDKey(new String("res_SD_" + ai.getName()));
            ai.setLDKey(new String("res_LD_" + ai.getName()));

            // Set these parameters ONLY for new AlertInfo Objects
            ai.setSeverity("WARNING");
            
            // DO NOT Log this as a change. Only if turned on
            setElement((String)fullName,ai);
        }  // Got the iterator for the Test Non-HP alerts
    }

    /**
     * Updates the test alerts from the test attribute and fires events for changed ones.
     */
    public void checkAndManageTestAlerts(Iterator alertsItor,Attribute testAttribute,
                                     String onName, String emailAddress)
    {
        // An alert is on only when the test attribute holds "Yes", in any case; a missing entry
        // means off. Each status change fires at once, on or off. With a non-empty address it also
        // fires a bare EmailAlertInfo copy with no subject or message.
        boolean alertValue = false;
        String lookName = null;
        String alertValString = null;
        AlertInfo ai = null;
        EmailAlertInfo eai = null;
        while(alertsItor.hasNext())
        {
            lookName = (String)alertsItor.next();

            alertValString = (String)testAttribute.getElement(lookName);
            alertValue = ((null != alertValString) && alertValString.equalsIgnoreCase("Yes"));
            ai = (AlertInfo)getElement(lookName);

            if(ai.getStatus() != (alertValue ? 1 : 0))
            {
                ai.setStatus(alertValue ? 1 : 0);
                // Fire off the group's test on-set, keyed by the device address, right away
                Set onSet = onName.equals("errorAlerts") ? testErrorOnAlerts : testSupplyOnAlerts;
                if(alertValue) onSet.add(ai); else onSet.remove(ai);
                HashMap hmNewSetWithDevAddr = new HashMap();
                hmNewSetWithDevAddr.put(devObject.getElement("Address"),new HashSet(onSet));
                fireElementChangeEvent(onName,null,hmNewSetWithDevAddr);
                setElement(lookName,ai);
                
                if((null != emailAddress) && (0 != emailAddress.length()))
                {
                    eai = new EmailAlertInfo();
                    eai.setDescription(ai.getDescription());
                    eai.setDevAddress(ai.getDevAddress());
                    eai.setDevModel(ai.getDevModel());
                    eai.setName(ai.getName());
                    eai.setStatus(alertValue ? 1 : 0);
                    eai.setEmailAddress(emailAddress);
                    fireElementChangeEvent("emailAlerts",null,eai);                	
                }
            }
        }
    }

    /**
     * Applies the values sent by the alerts test module.
     */
    public void getAlertsFromAlertsModuleTestMap(ElementChangeEvent event)
    {
        String emailAddress1="";

        oldAlertsTestAttrib = duplicate();

        newAlertsTestAttrib = (Attribute)event.getNewValue();
        String fullTestName = null;
        
        fullTestName = "EmailAddress1";
        // May be null or empty; then no email events are fired for test alerts.
        emailAddress1=(String)newAlertsTestAttrib.getElement(fullTestName);
        
        fullTestName = "AlertTree.DeviceStatus.DevStatusReady";
        String printDevStatusReady = (String)newAlertsTestAttrib.getElement(fullTestName);

        fullTestName = "PrinterAlertsSupport.PrintInsufficientMemory";
        String printInsuffMem = (String)newAlertsTestAttrib.getElement(fullTestName);

        fullTestName = "PrinterAlertsSupport.PrintManualFeedMode";
        String printPrintManualFeedMode = (String)newAlertsTestAttrib.getElement(fullTestName);

        fullTestName = "PrinterAlertsSupport.PrintEngineMispick";
        String printEngineMispick = (String)newAlertsTestAttrib.getElement(fullTestName);

        fullTestName = "PrinterAlertsSupport.PrintEnginePaperJam";
        String printEnginePaperJam = (String)newAlertsTestAttrib.getElement(fullTestName);
        
        fullTestName = "PrinterAlertsSupport.PrintEngineDoorOpen";
        String printEngineDoorOpen = (String)newAlertsTestAttrib.getElement(fullTestName);

        fullTestName = "PrinterAlertsSupport.PrintEnginePaperOut";
        String printEnginePaperOut = (String)newAlertsTestAttrib.getElement(fullTestName);
        
        fullTestName = "PrinterAlertsSupport.PrintEngineCartridgeMissing";
        String printEngineCartridgeMissing = (String)newAlertsTestAttrib.getElement(fullTestName);

        fullTestName = "SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow";
        String spsBlackLow = (String)newAlertsTestAttrib.getElement(fullTestName);
        
        fullTestName = "SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected";
        String spsNonHPBlack = (String)newAlertsTestAttrib.getElement(fullTestName);

        // Only "Yes", in any case, turns ready on. The event fires only when ready turns on; a
        // change to off is just stored.
        boolean alertValue = printDevStatusReady != null && printDevStatusReady.equalsIgnoreCase("Yes");
        AlertInfo ai = (AlertInfo)getElement("DevStatusReady");
        
        if(ai.getStatus() != (alertValue ? 1 : 0))
        {
            ai.setStatus(alertValue ? 1 : 0);
            setElement("DevStatusReady",ai);
            
            if(alertValue)
                fireElementChangeEvent("DevStatusReady",null,ai);
        }

       // Check the Printer Alerts
        checkAndManageTestAlerts(testErrorMaskSet.iterator(),newAlertsTestAttrib,"errorAlerts",emailAddress1);

       // Check the black cartridge low alert
        checkAndManageTestAlerts(testTonerMaskSet.iterator(),newAlertsTestAttrib,"supplyAlerts",emailAddress1);
        
        // Non Hp cartridge detected test alertsTestHandler
        checkAndManageTestAlerts(testNonHPMaskSet.iterator(),newAlertsTestAttrib,"supplyAlerts",emailAddress1);
    }
}
