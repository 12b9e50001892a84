/*
 * Watches one printer through its device language attribute and turns the printer's alert table
 * into grouped alert events and email alert events for registered listeners. The constructor reads
 * the alert masks and builds an AlertInfo package per known alert. It stores each package as an
 * element of this handler, parses the alert table file and sets the poll rate. Registering a
 * listener subscribes this handler to the language attribute and starts polling. Each notification
 * then reaches elementChange, which either fires the ready status or runs processAlerts.
 * processAlerts walks the printer's table, maps each row to an event, rebuilds the error, warning
 * and supply sets, compares them with the snapshot in mapOnAlerts and fires one event per changed
 * group plus any checked email alerts.
 */
package dalviRia;

import com.hp.webapp.tablerock.AlertInfo;
import com.hp.webapp.tablerock.AlertTable;
import com.hp.webapp.tablerock.DeviceAlertsHandler;
import com.hp.webapp.tablerock.EmailAlertInfo;
import com.hp.webapp.tablerock.EmailAlertsMonitor;
import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.OrderSuppliesLink;
import com.hp.webapp.tablerock.PMLAlertInfo;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.UILink;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.MapAttribute;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.XMLAttribute;
import com.hp.webapp.tablerock.devkit.parser.AlertTableHandler;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;
import com.hp.webapp.tablerock.devkit.parser.XMLParserException;

import zalmeLin.HelpLink;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Alert packages live as elements of this handler itself, keyed by alert name, or by "Mail_" plus
 * the name for email packages; later passes read them back with getElement and update their
 * status.
 */
public class PrinterObjectAlertsHandler extends DeviceAlertsHandler implements
                                                                    IAlertsConstants
{
  private Attribute devLangAttribute=null;
  private Attribute devInfoAttribute=null;
  private Device devObject=null;
  private String deviceAddress=null;
  /**
   * One-shot iterators filled by getAlertsMasks and consumed once by createAndInitializeAlertPkgs,
   * so the packages for a group are built only once per mask read.
   */
  private Iterator printersErrorsItor=null;
  private Iterator printersSuppliesItor=null;
  private Iterator printersWarningsItor=null;
  private Iterator emailAlertsItor=null;
  private Iterator printersErrorsDifferentStringsItor=null; // Errors with two different strings
  /**
   * Snapshot of the previous processAlerts pass, from group name ("errorAlerts", "warningAlerts",
   * "supplyAlerts") to a set of AlertInfo; checkAlertChanges compares each new pass against it.
   */
  private Map mapOnAlerts=new Hashtable();
  /**
   * Saved options for this device, re-read on every pass; a key is an email map entry plus "Dest"
   * plus the address number, and only its presence matters.
   */
  private Map m_emailAlertOptions=new Hashtable();
  /**
   * The three sets are replaced with new ones at the start of each processAlerts pass and hold
   * only the alerts seen active in that pass.
   */
  private HashSet setErrorsOnAlerts=new HashSet();
  private HashSet setWarningOnAlerts=new HashSet();
  private HashSet setSupplyOnAlerts=new HashSet();
  public  AlertTable m_alertTable=null;
  /**
   * Maps alert event names to the stems of the option keys looked up in m_emailAlertOptions.
   */
  private XMLAttribute mapOfEmailAlerts=null;
  private MapAttribute devStatus=null;
  /**
   * Set once the alert packages are built; until then elementChange retries reading the masks on
   * every notification.
   */
  private boolean isInitializedAlertsSystem=false;
  private boolean isRegistered=false;
  private boolean isPollRateSet=false;
  /**
   * Set only when an EmailAlertsMonitor registers; while it is null, checkEmailAlert fires no
   * email events.
   */
  private Locale serverLocale = null;
  private String alertsPollRate=null;
  private String aprKey=null,aprSavedSettings=null;
  private String email1Address = null;
  private String email2Address = null;
  private String email3Address = null;
  private String email4Address = null;
  private String alertDescLang=null;
  /**
   * Prepended to the alert name to form the element key of an email package, for example "Mail_"
   * plus "PaperJam".
   */
  private final String mailKeySufix="Mail_";
  

  /**
   * Order matters: the masks must be read before the packages can be built. The poll rate needs
   * the language attribute, so it is set here only when the device supplied one, and otherwise on
   * the first registration.
   */
  public PrinterObjectAlertsHandler(Device devObj) {
    DebugOutput.println("PrinterObjectAlertsHandler constructor >",1);
    devObject=devObj;
    deviceAddress=(String)devObject.getElement("Address");
    devLangAttribute=(Attribute)devObj.getElement("DeviceLanguageAttribute");
	devInfoAttribute=(Attribute)devObj.getElement("DeviceInformationAttribute");
    setErrorsOnAlerts.clear();
    setSupplyOnAlerts.clear();
    setWarningOnAlerts.clear();
    mapOnAlerts.clear();
    if(getAlertsMasks()) {
      initializeAlertsSystem();
    }
    String mapOfEmailAlertsFile= (String)devObj.getElement
      ("emailAlertMap");
    mapOfEmailAlerts=new XMLAttribute(mapOfEmailAlertsFile);
    createAlertTable();
    if(devLangAttribute!=null){
      setAlertsInitialPollRate();          
      isPollRateSet=true;
    }
   DebugOutput.println("PrinterObjectAlertsHandler constructor <",1);
  }
  
  /**
   * Returns a map with key "AlertsSystemState" set to "NOT_INITIALIZED" when the masks cannot be
   * read even after one retry, or to "NO_ELEMENTS" for a null or empty set. Otherwise it returns
   * the requested groups mapped to their current sets. When isRegistered is still false, as on the
   * first registration, it returns null instead.
   */
  public Map addElementChangeListener(ElementChangeListener l,Set elemSet)
    throws ElementChangeListenerException {
    Map retMap;
    Object notUsedDueToWorkaround= null;
    Map mRetMapVar=new HashMap();
    DebugOutput.println("PrinterObjectAlertsHandler: addElementChangeListener - "
                        + l.getClass().toString(), 1);

    // Verify Set
    if(null != elemSet && !elemSet.isEmpty())     
    {
    // Verify Device Alerts Masks
      if (null != devInfoAttribute.getLastError())
      {
        DebugOutput.println("1 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);        
        devInfoAttribute.update("Complete",((XMLAttribute)devInfoAttribute).m_updateTarget);        
        if (null != devInfoAttribute.getLastError())
        {
          DebugOutput.println("2 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);        
          DebugOutput.println("Not registering for alerts",1);
          mRetMapVar.put("AlertsSystemState", new String("NOT_INITIALIZED"));
          return mRetMapVar;
        }
      }
      // Here we have a valid DevAlertsMasks
      String className = l.getClass().getName();
      // The listener type is matched by its simple class name; for example
      // "pkg.EmailAlertsMonitor" gives "EmailAlertsMonitor", compared without regard to case.
      String clsName=className.substring(className.lastIndexOf('.') + 1);
      if(clsName.equalsIgnoreCase("EmailAlertsMonitor")){
            //Only if we hook an Email Alerts Monitor we need to get the Server's Locale
            serverLocale = ((EmailAlertsMonitor)l).getServerLocale();
            // if value is null, then set to US Locale
            if(null == serverLocale)
              serverLocale = Locale.US;
      }
        super.addElementChangeListener(l, elemSet);

        if(!isPollRateSet){
          setAlertsInitialPollRate();
          isPollRateSet=true;
        }
        // Subscribes to the language attribute and starts polling on every successful
        // registration; the returned map is not used.
        notUsedDueToWorkaround=registerForAlerts();
        
        if(!isRegistered){
          retMap=null;
        }else{
          // Only the groups named in elemSet are returned; processAlerts later refills all three
          // groups on its next pass.
          mapOnAlerts.clear();
          if(elemSet.contains("errorAlerts"))
            mapOnAlerts.put("errorAlerts",setErrorsOnAlerts);
          if(elemSet.contains("supplyAlerts"))
            mapOnAlerts.put("supplyAlerts",setSupplyOnAlerts);
          if(elemSet.contains("warningAlerts"))
            mapOnAlerts.put("warningAlerts",setWarningOnAlerts);
          retMap=mapOnAlerts;
        }
      isRegistered=true;
    }    
    else
    {
      mRetMapVar.put("AlertsSystemState", new String("NO_ELEMENTS"));
      return mRetMapVar;
    }
    return retMap;
  }
  
  /**
   * When the base handler reports no listeners left, this handler unsubscribes from the language
   * attribute, stops polling and resets every alert set, the locale and the registration flag.
   * Registering again starts from scratch.
   */
  public void removeElementChangeListener(ElementChangeListener l) {
    super.removeElementChangeListener(l);
    if(!super.m_handler.hasListeners()) {
        devLangAttribute.removeElementChangeListener(this);
        devLangAttribute.setElement(":::PollingState",
                                    ":::StopPolling");
        setErrorsOnAlerts.clear();
        setSupplyOnAlerts.clear();
        setWarningOnAlerts.clear();
        mapOnAlerts.clear();
        serverLocale = null;
        isRegistered=false;
     }
  }
  
  /**
   * Clears only the sets of the named groups. The full reset of polling, snapshot, locale and
   * registration happens only once no listener remains, and a null or empty set does nothing.
   */
  public void removeElementChangeListener(ElementChangeListener l,Set elemSet) {
    if(null == elemSet || elemSet.isEmpty())
      return;
    super.removeElementChangeListener(l, elemSet);
    if(elemSet.contains("errorAlerts")) setErrorsOnAlerts.clear();
    if(elemSet.contains("supplyAlerts")) setSupplyOnAlerts.clear();
    if(elemSet.contains("warningAlerts")) setWarningOnAlerts.clear();
    if(!super.m_handler.hasListeners()) {
        devLangAttribute.removeElementChangeListener(this);
        devLangAttribute.setElement(":::PollingState",
                                    ":::StopPolling");
        mapOnAlerts.clear();
        serverLocale = null;
        isRegistered=false;
     }
  }
  
  /**
   * If the file cannot be parsed, the error is only logged and the AlertTable is built from the
   * empty map, so no printer alert will map to an event.
   */
  private void createAlertTable(){
    Map alertTableMap=new TreeMap();
    AlertTableHandler attHandler=new AlertTableHandler(alertTableMap);
    XMLParser attParser=new XMLParser();
    String alertTableFile=(String)devObject.getElement("alertTable");
    
    try{
      attParser.parseDocument(attHandler,alertTableFile);
    }
    catch (XMLParserException e){
      DebugOutput.println(" Alert Table file could not be parsed.",5);
    }
    m_alertTable=new AlertTable(alertTableMap,devObject);    
  }
  
  /**
   * Needs getAlertsMasks to have filled the iterators first. Builds the ready status package and
   * then the warning, differently worded error, plain error, supply and email packages. Each is
   * stored as an element of this handler.
   */
  private void createAndInitializeAlertPkgs() {
    AlertInfo alertInfoObj=null;
    AlertInfo devRedyStatusObj=null;
    Attribute toUseAlertAsAttr=null;
    int status=0;
    Device alertInfoObjDev=null;
    
    DebugOutput.println("initializeAlerts: DevReadyStatus",1);
    String devReady="DevStatusReady";
    // The name has no dot, so lastIndexOf returns -1 and substring(0) keeps the whole string
    // "DevStatusReady".
    String devReadyStatus=devReady.substring(devReady.lastIndexOf('.')+1);
    DebugOutput.println(":: "+devReadyStatus,1);
    devRedyStatusObj=new AlertInfo();
    devRedyStatusObj.setDevAddress((String)devObject.getElement("Address"));
    // Unlike the other packages, which start at status 0, the ready status package starts active
    // with status 1.
    devRedyStatusObj.setStatus(1);
    devRedyStatusObj.setName(devReadyStatus);
    devRedyStatusObj.setDevModel((String)devObject.getElement("Model"));
    devRedyStatusObj.setDescription("Device Ready Status");
    toUseAlertAsAttr=(Attribute) this;    
    toUseAlertAsAttr.setElement(devReadyStatus,devRedyStatusObj);
	
    //Initialize Warnings
    createAndInitializeAlertPkgs(printersWarningsItor, "WARNING","Printer Warnings",false,false);
	
    // Initialize Errors
    createAndInitializeAlertPkgs(printersErrorsDifferentStringsItor, "ERROR","Printer Errors Different Connections",false,true);
	
    createAndInitializeAlertPkgs(printersErrorsItor, "ERROR","Printer Errors",false,false);
	
    //Initialize Supplies
    createAndInitializeAlertPkgs(printersSuppliesItor,"WARNING","Supplies Errors", true,true);

	
    //Initialize Email alerts
    createAndInitializeEmailAlertPkgs(emailAlertsItor,1,false);
  }
  
  /**
   * Builds one inactive AlertInfo per mask name and stores it under its short name. suppliesLinks
   * adds an order link on direct connections, and diffStrings picks resource keys by connection
   * type.
   */
  private void createAndInitializeAlertPkgs(Iterator  ito, String severity, String group, boolean suppliesLinks, boolean diffStrings)
  {
    AlertInfo alertInfoObj=null;
    Attribute toUseAlertAsAttr=null;
    Device alertInfoObjDev=null;
    int status=0;
    while(ito.hasNext()){
      String alert=(String)ito.next();           
      // Keeps the text after the last dot; for example "a.b.PaperJam" gives "PaperJam", and a name
      // without a dot is kept whole.
      String alertName=alert.substring(alert.lastIndexOf('.')+1);
      DebugOutput.println(":: "+alertName,1);
      alertInfoObj=new AlertInfo();
      alertInfoObj.setDevAddress((String)devObject.getElement("Address"));
      alertInfoObj.setStatus(status);
      alertInfoObj.setAlertGrpName(group);
      alertInfoObj.setName(alertName);
      alertInfoObj.setDevModel((String)devObject.getElement("Model"));
      alertInfoObj.setDescription(alert.substring(alert.lastIndexOf('.')+1));
      alertInfoObj.setSeverity(severity);
		
      // On non-direct connections supply packages get no order link, so checkAlert files them
      // under warnings rather than supplies.
      if (suppliesLinks) {
      // Order Supplies link is only available for direct connect printers.
        if(devObject.getConnection().equalsIgnoreCase("Direct"))
          alertInfoObj.setOrderSuppliesURL(OrderSuppliesLink.getOrderSuppliesLink(devObject));
      }
      // For example "PaperJam" on a direct connection gets "res_SD_PaperJamDir" and
      // "res_LD_PaperJamDir"; on any other connection the suffix is "Net".
      if (diffStrings)
      {
        if(devObject.getConnection().equalsIgnoreCase("Direct"))
        {
          alertInfoObj.setSDKey("res_SD_"+alertName+"Dir");
          alertInfoObj.setLDKey("res_LD_"+alertName+"Dir");
        }
        else
        {
          alertInfoObj.setSDKey("res_SD_"+alertName+"Net");
          alertInfoObj.setLDKey("res_LD_"+alertName+"Net");
        }
      }
      else
      {
        alertInfoObj.setSDKey("res_SD_"+alertName);
        alertInfoObj.setLDKey("res_LD_"+alertName);
      }
		
      toUseAlertAsAttr=(Attribute) this;
      toUseAlertAsAttr.setElement(alertName,alertInfoObj);
    }
  }  

  /**
   * Returns false when the device information still reports an error after one "Complete" update,
   * or when the error group is missing or empty. The other four iterators are read without checks
   * and may be empty.
   */
  private boolean getAlertsMasks(){
    DebugOutput.println("PrinterObjectAlertsHandler: getAlertsMasks",1);
    
    // Retry getting the alert masks if the device information attribute
    // reported an error

	if (null != devInfoAttribute.getLastError())
	{
	  DebugOutput.println("1 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);        
      devInfoAttribute.update("Complete",((XMLAttribute)devInfoAttribute).m_updateTarget);        
      if (null != devInfoAttribute.getLastError())
	  {
        DebugOutput.println("2 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);        
        return false;
      }
    }

    printersErrorsItor=
      devInfoAttribute.getNameIterator("PrinterAlertsErrors");
    if(null != printersErrorsItor){
      if(!printersErrorsItor.hasNext()) return false;
    }else{
      return false;
    }
    printersErrorsDifferentStringsItor=
      devInfoAttribute.getNameIterator("PrinterAlertsDiffConnectionStr");
    
	// Get Warnings
    printersWarningsItor=devInfoAttribute.getNameIterator("PrinterAlertsWarnings");
    printersSuppliesItor=devInfoAttribute.getNameIterator("PrinterAlertsSupplies");
    emailAlertsItor=devInfoAttribute.getNameIterator("PrinterAlertsEmail");

    
    return true;
  }
  
  /**
   * Subscribes this handler to job change, idle and alert elements, then sets the poll request and
   * starts polling. If subscribing throws, both setElement calls are skipped, polling is not
   * started and null is returned.
   */
  private Map registerForAlerts(){
    DebugOutput.println("PrinterObjectAlertsHandler: RegisterForAlerts: >",1);
    Map retMap=null;
    String pollRequest=new String("GET Printer Object Alerts");
    try{
        Set elemSet=new HashSet();
        elemSet.add("JobInfoChangeId");
        elemSet.add(":::Idle");
    	elemSet.add(":::Alerts");
    	if(null == devLangAttribute)
      		devLangAttribute=(Attribute)devObject.getElement("DeviceLanguageAttribute");
    	retMap=devLangAttribute.addElementChangeListener(this,elemSet);
    	devLangAttribute.setElement(":::PollRequest",pollRequest);      		
    	devLangAttribute.setElement(":::PollingState",":::StartPolling");    			
        DebugOutput.println("PrinterObjectAlertsHandler: RegisterForAlerts: <",1);        
    }catch(ElementChangeListenerException  e){
        DebugOutput.println(e.getMessage(),1);
        retMap=null;        
    }
    return retMap;
  }
  
  /**
   * Strips the fixed prefix when present; for example "1.3.6.1.2.1.43.18.1.1.2.1.29" becomes
   * "18.1.1.2.1.29". Any other string loses just its first two characters.
   */
  private String removePrefix(String String2Process)
  {
    String retStr=null;
      
    if(String2Process.startsWith("1.3.6.1.2.1.43.")==true)
    {
      retStr=String2Process.substring("1.3.6.1.2.1.43.".length());
    }
    else
    {
      retStr=String2Process.substring(2);
    }
    return retStr;
  }

  /**
   * Reads the alert table rows from the printer and returns one PMLAlertInfo per row index;
   * columns the printer did not return keep the defaults below. The language attribute is fetched
   * from the device again on every call. Returns null when the device stops answering in the walk.
   */
  public synchronized Set getAlertTableFromPrinter(){
    // index keeps the row indices in first-seen order; oidTable maps each prefix-stripped OID to
    // the value the device returned.
    Vector   index=new Vector();
    HashMap  oidTable=new HashMap();
    Set      alertTableFromPrinter=new HashSet();
    String   indexString=null;
    Object[] nextArray=null;
    String   nextOid=null;
    Object   nextValue=null;

    // Fetched again so the walk uses the device's current language attribute.
    devLangAttribute=(Attribute)devObject.getElement("DeviceLanguageAttribute");
    
    // We cycle over the OIDs of the AlertTable Table
    nextArray=devLangAttribute.getNextElement("AlertTableOid");
    if(nextArray==null && devLangAttribute.getLastError()==null)
      return alertTableFromPrinter;  // nothing follows the table: no alerts
    // Each step of the walk returns a pair, with the OID at position 0 and its value at position
    // 1.
    nextOid=(String)nextArray[0];
    nextValue=nextArray[1];
    // The walk goes on while the returned OID contains "18.1.1." and stops at the first one that
    // does not, or when there is no next one.
    while (nextOid.indexOf("18.1.1.") >= 0) {
    		
      // Get the index of the Table that we are processing AS STRING
      // For example 1.3.6.1.2.1.43.18.1.1.2.1.29 = 51, indexString = 29
      // Let's also add the "clean" oid (without the 1.3.6.1.2.1.43 that helps know which property is being received) and its value in a hash
      //
      indexString=nextOid.substring(nextOid.lastIndexOf(".")+1);
      // The key stored here has the same form that the row loop below rebuilds, for example
      // "18.1.1.2.1.29".
      oidTable.put(removePrefix(nextOid),nextValue);            
    	
      // 1.3.6.1.2.1.43.18.1.1.2.1 is the severity; .3 is the training level, .4 = group number, .5 = location number; .6 = code number ; .7 = parameter number; .8 = description
      // This test allow to have several times an indexString 29 (for example) but do not add again this string to the vector.
      if(false == index.contains(indexString))
      {
        index.add(indexString);
      }
      // We go to the next line
      nextArray=devLangAttribute.getNextElement(nextOid);
      if(nextArray!=null){
        nextOid=(String)nextArray[0];
        nextValue=nextArray[1];
      }else{
        if(devLangAttribute.getLastError()!=null)
          return null;  // no answer: the rows read so far are not the whole table
        break;  // end of the device's objects
      }
    }

    String severity, trainingLevel, alertGroup, alertLocation, alertCode, alertParameter, alertDescription;
    String indiceToUse=null;
    // Every row index collected above becomes one PMLAlertInfo. Each column is looked up by
    // rebuilding its stripped key from the column number and the index.
    for(int i=0; i<index.size();i++)
    {
      indexString=(String)index.get(i);
      // If we do not get a value, the severity defaults to 3 and the training level to 5,
      // group, location, code and parameter numbers default to "0" and the description to null.
      severity           = new String("3");
      trainingLevel      = new String("5");
      alertGroup         = new String("0");
      alertLocation      = new String("0");
      alertCode          = new String("0");
      alertParameter     = new String("0");
      alertDescription   = null;          

      // For index "29" the severity key is "18.1.1.2.1.29", and the training level key that
      // follows is "18.1.1.3.1.29".
      indiceToUse = "18.1.1.2.1." + indexString;
      if(null != oidTable.get(indiceToUse))
      {
        severity = oidTable.get(indiceToUse).toString();
      }

      indiceToUse = "18.1.1.3.1." + indexString;
      if(null != oidTable.get(indiceToUse))
      {
        trainingLevel = oidTable.get(indiceToUse).toString();      		
      }

      indiceToUse = "18.1.1.4.1." + indexString;
      if(null != oidTable.get(indiceToUse))
      {
        alertGroup = oidTable.get(indiceToUse).toString();
      }

      indiceToUse = "18.1.1.5.1." + indexString;
      if(null != oidTable.get(indiceToUse))
      {
        alertLocation = oidTable.get(indiceToUse).toString();
      }

      indiceToUse = "18.1.1.6.1." + indexString;
      if(null != oidTable.get(indiceToUse))
      {
        alertCode = oidTable.get(indiceToUse).toString();
      }

      indiceToUse = "18.1.1.7.1." + indexString;
      if(null != oidTable.get(indiceToUse))
      {
        alertParameter = oidTable.get(indiceToUse).toString();
      }

      indiceToUse = "18.1.1.8.1." + indexString;
      if(null != oidTable.get(indiceToUse))
      {
        alertDescription = oidTable.get(indiceToUse).toString();
      }

      //Verification is done to avoid the NullPointerException
      if(null != alertDescription)
      {
        // Newlines in the description become spaces, so a two-line message reads as one line.
        alertDescription = alertDescription.replace('\n',' ');
      }
  		
        // The first constructor argument is passed as null; the other seven values come from the
        // table or from the defaults.
        PMLAlertInfo alertInformation=new PMLAlertInfo(null,alertCode,alertParameter,alertLocation,severity,alertGroup,trainingLevel,alertDescription);
        alertTableFromPrinter.add(alertInformation);
    }
    return alertTableFromPrinter;
  }
  
  /**
   * Synchronized with the table walk so that only one pass rebuilds the shared sets at a time. The
   * email addresses and options are reloaded first, so changes saved since the last pass take
   * effect here.
   */
  private synchronized void processAlerts(){
    DebugOutput.println("",1);
    DebugOutput.println("PrinterObjectAlertsHandler: processAlerts > ",1);
        
    Iterator iAlertsFromPrinter=null;
    Set alertsFromPrinter=null;
    String eventName=null;
    updateEmailAddresses();
    updateAlertOptions();
    
    // Fresh sets each pass, so an alert no longer reported by the printer is simply absent, and
    // checkAlertChanges can see that it cleared.
    setSupplyOnAlerts=new HashSet();
    setErrorsOnAlerts=new HashSet();
    setWarningOnAlerts=new HashSet();
    
    HashSet mailsAlerts=new HashSet();
    PMLAlertInfo printerAlert=null;
    
    
// Read the printer's alert table, map every alert to its event name and collect
// the currently active error, warning and supply alerts; email alerts are checked as well.

    alertsFromPrinter=getAlertTableFromPrinter();
    if(alertsFromPrinter==null) return;  // the device stopped answering: this pass changes no alert
    for(iAlertsFromPrinter = alertsFromPrinter.iterator(); iAlertsFromPrinter.hasNext();){

      printerAlert = ((PMLAlertInfo)iAlertsFromPrinter.next());

      eventName=m_alertTable.findAlertEvent(printerAlert);
      if(eventName != null)
      {
        
        // Verify the current alert information and collect it in its group
        checkAlert(eventName,printerAlert);
        
        // Check whether the alert has to be sent to any of the configured email addresses
        
        checkEmailAlert(eventName,email1Address,"1");
        checkEmailAlert(eventName,email2Address,"2");
        checkEmailAlert(eventName,email3Address,"3");
        checkEmailAlert(eventName,email4Address,"4");

      } else {
    	DebugOutput.println("Alert not in Alert Table or wrong definition of PMLAlertInfo: "+printerAlert.getDescription(),1);
        defineUnknownAlert(printerAlert);
      }
    }
	// If the error alerts changed, fire an event
    if(checkAlertChanges(setErrorsOnAlerts,"errorAlerts")){
       sendAlerts(setErrorsOnAlerts,"errorAlerts");
    }
	// If the warning alerts changed, fire an event
    if(checkAlertChanges(setWarningOnAlerts,"warningAlerts")){
       sendAlerts(setWarningOnAlerts,"warningAlerts");
    }
	// If the supply alerts changed, fire an event
    if(checkAlertChanges(setSupplyOnAlerts,"supplyAlerts")){
       sendAlerts(setSupplyOnAlerts,"supplyAlerts");
    }

    // Copies go into the snapshot, so the next pass compares against this pass's contents.
    mapOnAlerts.clear();
    mapOnAlerts.put("errorAlerts",new HashSet(setErrorsOnAlerts));
    mapOnAlerts.put("warningAlerts",new HashSet(setWarningOnAlerts));
    mapOnAlerts.put("supplyAlerts",new HashSet(setSupplyOnAlerts));
    
    DebugOutput.println("PrinterObjectAlertsHandler: processAlerts < ",1);
    DebugOutput.println("",1);
  }
  
  /**
   * With no snapshot for the group, a change means the new set is non-empty. Otherwise every old
   * alert missing from the new set is set to status 0 and stored again, and then any new alert
   * also counts. For example old {A,B} and new {B} clears A and returns true, and old {A} with new
   * {A,C} returns true.
   */
  private boolean checkAlertChanges(HashSet alertsSet, String group){
    boolean flag=false;
    HashSet oldAlerts=(HashSet)mapOnAlerts.get(group);
    if(null == oldAlerts){
    	if(alertsSet != null && !alertsSet.isEmpty())
    		flag =true;
    	else
    		flag = false;
    }else{
    	Iterator it=oldAlerts.iterator();
    	AlertInfo alert=null;
        boolean stateChanged=false;
        while(it.hasNext()){
         alert=(AlertInfo)it.next();
         if(!alertsSet.contains(alert)){
          flag=true;
          alert.setStatus(0);
          stateChanged=true;
          ((Attribute)this).setElement(alert.getName(),alert);
         }
        }
        // New alerts only need checking when nothing was removed, because a removal already
        // decides the result.
        if(stateChanged){
         flag=true;
        }else{
        it=alertsSet.iterator();
         while(it.hasNext()){
          alert=(AlertInfo)it.next();
          if(!oldAlerts.contains(alert)){
           flag=true;
           break;
          }
         }
        }
    }
    return flag;
  }

  /**
   * Marks the stored package active and files it by severity: ERROR goes to errors, WARNING
   * without an order link to warnings, and WARNING with an order link to supplies. It then adds
   * links and stores the package back.
   */
  private void checkAlert(String eventName, PMLAlertInfo printerAlert)
  {
    AlertInfo alert=null;
    Attribute alertAsAttr=null;
   
    alertAsAttr=(Attribute)this;
    alert=(AlertInfo)alertAsAttr.getElement(eventName);
    if(alert!=null){
      DebugOutput.println(" ** The alert "+eventName+" has happened ** ",1);
      alert.setStatus(1);
      if(alert.getSeverity().equalsIgnoreCase("ERROR")){
        setErrorsOnAlerts.add(alert);
      }else if(alert.getSeverity().equalsIgnoreCase("WARNING") && alert.getOrderSuppliesURL()==null){
        setWarningOnAlerts.add(alert);
      }else if(alert.getSeverity().equals("WARNING") && alert.getOrderSuppliesURL()!=null){
        setSupplyOnAlerts.add(alert);
      }
      addLinks(alert,printerAlert);
      alertAsAttr.setElement(alert.getName(),alert);
    }else{
        DebugOutput.println("There is no AlertInfo entry in Static.XML for this alert: "+eventName,1);
    }    
  }

  /**
   * The status alerts link is always set, and the device and supplies status links each depend on
   * their own flag. Only the first matching help link in the fixed order applies, so an alert that
   * needs both a paper jam page and a trays page gets the paper jam page.
   */
  private void addLinks(AlertInfo alert, PMLAlertInfo printerAlert){
    alert.setAlertURL(UILink.getUILink("SetUpStatusAlerts",devObject));
    if(printerAlert.getNeedDeviceStatus()){
       alert.setDeviceStatusURL(UILink.getUILink("DeviceStatus",devObject));
    }
    if(printerAlert.getNeedSuppliesStatus()){
         alert.setSuppliesStatusURL(UILink.getUILink("SuppliesStatus",devObject));
    }
    // Add New link in here
    if(printerAlert.getNeedPaperJamLink()){
       alert.setHelpURL(HelpLink.getHelpLink("PaperJamsPage",devObject));
    }else if(printerAlert.getNeedControlPanelMsgsLink()){
       alert.setHelpURL(HelpLink.getHelpLink("ControlPanelMsgsPage",devObject));
    }else if(printerAlert.getNeedChangeCartridgesLink()){
       alert.setHelpURL(HelpLink.getHelpLink("ChangeCartridgesPage",devObject));
    }else if(printerAlert.getNeedChangeFuserKitLink()){
       alert.setHelpURL(HelpLink.getHelpLink("ChangeFuserKitPage",devObject));
    }else if(printerAlert.getNeedConfigTraysLink()){
       alert.setHelpURL(HelpLink.getHelpLink("ConfigTraysPage",devObject));
    }else if(printerAlert.getNeedManagingSuppliesLink()){
       alert.setHelpURL(HelpLink.getHelpLink("ManagingSuppliesPage",devObject));
    }else if(printerAlert.getNeedChangeTransferKitLink()){
       alert.setHelpURL(HelpLink.getHelpLink("ChangeTransferKitPage",devObject));
    }
  }  
  
  /**
   * Listeners receive a copy of the set, keyed by device address, under an event named after the
   * group, with null as the old value.
   */
  private void sendAlerts(HashSet alertsSet, String group){
    Map mapElemToSend=new HashMap();
    HashSet elemSetToSend=(HashSet)alertsSet.clone();
    mapElemToSend.put(devObject.getElement("Address"),elemSetToSend);
    DebugOutput.println("** ProcessAlerts: fireElementChangeListener:"+group,1);    
    ((Attribute)this).fireElementChangeEvent(group,null,mapElemToSend);
  }

  public void elementChange(ElementChangeEvent ev){
  
    /*

      JobInfoChangeId
      The device status is refreshed up to six times, half a second apart.
      If the printer status is 3 (ready), the ready status alert is fired.

      :::Idle
      The printer is idle; the ready status alert is fired.

      Any other element
      The alerts are processed.
    
    */
  
    DebugOutput.println("PrinterObjectAlertsHandler: elementChange: "+ev.getElemName()+" > ",1);
	// Reads the masks again and builds the alert packages here when the constructor could not,
	// because the masks were unavailable then.
	if(!isInitializedAlertsSystem && getAlertsMasks()) initializeAlertsSystem();
    // Element names are compared without regard to case.
    String property = ev.getElemName();
    if(property.equalsIgnoreCase(":::Idle")){
      DebugOutput.println(" Printer Idle ... ",1);
      ((Attribute)this).fireElementChangeEvent("DevStatusReady",null,
                              (AlertInfo)((Attribute)this).getElement("DevStatusReady"));
    } else if(property.equalsIgnoreCase("JobInfoChangeId")){
      boolean keepChecking = true;
      int checkCount = 6;
      
      String devStatusFile= (String)devObject.getElement("devStatus");
      // After each check the loop sleeps half a second, even once the ready status has been fired.
      // A ready answer on the first try costs one update and one sleep, and no ready answer costs
      // six updates and about three seconds.
      while(keepChecking && checkCount > 0) {
        devLangAttribute.update("Partial",devStatusFile);

        Object devReady = devLangAttribute.getElement("PrinterStatus");

        if(devReady != null && devReady.equals("3")) {
           DebugOutput.println(" Printer Ready ... ",1);
           Object notUsed=null;
           ((Attribute)this).fireElementChangeEvent("DevStatusReady",null, 
             (AlertInfo)((Attribute)this).getElement("DevStatusReady"));
           keepChecking = false;
         }
         --checkCount;
         try {
           Thread.sleep(500);
         } catch (InterruptedException e) {
           DebugOutput.println("PrinterObjectAlertsHandler: elementChange: " + e.toString(),3);
         }
      }
    }else{
      processAlerts();
   }
   DebugOutput.println("PrinterObjectAlertsHandler: elementChange <",1);
  }
  
  /**
   * Returns null, so this handler provides no copy of itself.
   */
  public Attribute duplicate(){
    return null;
  }
  
  public String toString(){
    return new String("DeviceAlertsHandler");
  }

  /**
   * A poll rate saved for this device address takes precedence over the device default. The string
   * must be an integer, for example "30", or new Integer throws NumberFormatException.
   */
  private void setAlertsInitialPollRate(){
    
    String savedPollRate=(String)PersistenceManager.GetObject("alertsPollRate",deviceAddress);
    if(null != savedPollRate){
      alertsPollRate=savedPollRate;
    }else{
     alertsPollRate=(String)devObject.getElement("defaultPollRate");
    }
    devLangAttribute.setElement(":::PollRate",new Integer(alertsPollRate));
  }
  
  /**
   * Reloads the extra alert objects, then builds an ad hoc package named after the printer's
   * description only when verifySeverity returns ERROR. The package is added straight to the error
   * set without being stored as an element, and warnings or unknown severities are dropped.
   */
  private void defineUnknownAlert(PMLAlertInfo printerAlert){
    AlertInfo alertObj=null;
    String alertAdditionalOID=(String)devObject.getElement("AlertsXML");
    devLangAttribute.update("Partial",alertAdditionalOID);

    String severity=verifySeverity(printerAlert);
            
    if(severity.equalsIgnoreCase("ERROR")){
      String localCode=null;
      localCode=getAlertDescLocalization();
      alertObj=new AlertInfo();
      alertObj.setDevAddress((String)devObject.getElement("Address"));
      alertObj.setStatus(1);
      alertObj.setAlertName(printerAlert.getDescription());
      alertObj.setName(printerAlert.getDescription());
      alertObj.setDevModel((String)devObject.getElement("Model"));
      alertObj.setDescription(printerAlert.getDescription());
      alertObj.setCPDescription(printerAlert.getDescription());
      alertObj.setSeverity(severity);
      alertObj.alertIsUnknown();
      alertObj.setCPLanguage(localCode);
      alertObj.setAlertGrpName("Unknown Error");
      alertObj.setAlertURL(UILink.getUILink("SetUpStatusAlerts",devObject));
      setErrorsOnAlerts.add(alertObj);
    }
  }
      
  /**
   * Reads the localization index, uses it to look up the language code of the alert descriptions
   * and keeps that code in alertDescLang.
   */
  private String getAlertDescLocalization(){
    String localCode=null;
    String lcindexString=null;
    lcindexString=(String)devLangAttribute.getElement("AlertsLocalizationIndex");
    localCode = (String)devLangAttribute.getDynElement("AlertsLocalization",lcindexString);
    alertDescLang=localCode;
    return localCode;
  }
  
  /**
   * Returns "ERROR" only when the severity is "3", the printer status is "5" and the training
   * level is not "7", so "3", "5" and "5" give "ERROR". Other combinations give "WARNING". Any
   * exception, such as a null printer status, gives "unknown".
   */
  private String verifySeverity(PMLAlertInfo printerAlert){
    String severity=printerAlert.getSeverity();
    String tLevel=printerAlert.getTrainingLevel();
    String printerStatus=(String)devLangAttribute.getElement("PrinterStatus");
    try{
      if(severity.equals("3") && printerStatus.equals("5") && (!tLevel.equals("7"))){
        severity=new String("ERROR");
      }else{
        severity=new String("WARNING");
      }
    }catch(Exception e){
      DebugOutput.println("PrinterObjectAlertsHandler: verifySeverity:"+e.getMessage(),3);
      severity=new String("unknown");
      DebugOutput.println("PrinterObjectAlertsHandler: verifySeverity: Returning unknown severity",3);
    }
    return severity;
  }

  /**
   * With suppliesLinks set, direct connections get WARNING and an order link while other
   * connections get ERROR; without it every package is ERROR. The help link is looked up by the
   * alert's short name.
   */
  private void createAndInitializeEmailAlertPkgs(Iterator ito, int status, boolean suppliesLinks)
  {
    AlertInfo alertInfoObj=null;
    Attribute toUseAlertAsAttr=null;

    while(ito.hasNext()){
      String alert=(String)ito.next();
      String alertName=alert.substring(alert.lastIndexOf('.')+1);
      String keyName=mailKeySufix+alertName;
      
      alertInfoObj=new EmailAlertInfo();
      alertInfoObj.setDevAddress((String)devObject.getElement("Address"));
      // Email alerts always start inactive
      alertInfoObj.setStatus(0);
      alertInfoObj.setAlertGrpName("emailAlerts");
      alertInfoObj.setName(alertName);
      alertInfoObj.setDevModel((String)devObject.getElement("Model"));
      alertInfoObj.setDescription(alert.substring(alert.lastIndexOf('.')+1));      

      alertInfoObj.setSDKey("res_SD_"+alertName);
      alertInfoObj.setLDKey("res_LD_"+alertName);
      if(suppliesLinks) {
        if(devObject.getConnection().equalsIgnoreCase("Direct")){
          alertInfoObj.setSeverity("WARNING");
          alertInfoObj.setOrderSuppliesURL(OrderSuppliesLink.getOrderSuppliesLink(devObject));
        }else{
          alertInfoObj.setSeverity("ERROR");
        }
      } else {
        alertInfoObj.setSeverity("ERROR");    
      }
      alertInfoObj.setHelpURL(HelpLink.getHelpLink(alertInfoObj.getName(),devObject));

    ((Attribute) this).setElement(keyName,alertInfoObj);
    }
  }  

  /**
   * Acts only for an address with an "@" after its first character. The event is mapped through
   * mapOfEmailAlerts and the suffix "Dest" plus the address number is added; a mapped "Jam" for
   * address 2 gives "JamDest2". If that option is saved, the email package is filled in and fired.
   */
  private void checkEmailAlert(String eventName, String emailAdd, String whichEmailAdd){
    if(emailAdd!=null && emailAdd.indexOf("@")>0){
      String eventNameSelected=(String)((Attribute)mapOfEmailAlerts).getElement(eventName);
      String eventResult=eventNameSelected+"Dest"+whichEmailAdd;
      if(isEmailAlertChecked(eventResult)){
        String eventName_Mail=mailKeySufix+eventName;
        DebugOutput.println("mappedName: "+eventResult,1);
        EmailAlertInfo alertMail=(EmailAlertInfo)((Attribute)this).getElement(eventName_Mail);
        // Needs both the email package for this event and a server locale, which exists only after
        // an EmailAlertsMonitor has registered.
        if(alertMail!=null && serverLocale != null){
          DebugOutput.println("The alert "+eventName_Mail+" has happened",1);
          alertMail.setStatus(1);
          alertMail.setEmailAddress(emailAdd);
          // Strings are looked up in the server's locale, so the email text follows the server
          // rather than the browser.
          StringFactory bundle_key_strings = new StringFactory("GlobalStrings", serverLocale);
          bundle_key_strings.setStringFactoryDevice(devObject);
          if(createEmailSubject(alertMail, bundle_key_strings)){
            createEmailMessage(alertMail, bundle_key_strings);
          }
          DebugOutput.println("** ProcessAlerts: EmailAlert: fireElementChangeListener",1);
             
          ((Attribute)this).fireElementChangeEvent(alertMail.getAlertGrpName(),
                                                           null,alertMail);
          ((Attribute)this).setElement(eventName_Mail,alertMail);
        }
      }    
    }
  } 

    /**
     * Subject is the alert heading, a space, the event label, a space and the alert's short
     * description found by its SD key. Returns false only for a null factory.
     */
    private boolean createEmailSubject(EmailAlertInfo alert, StringFactory bundle_key_strings){
        if(null == bundle_key_strings) return false;
        String baseSubject = bundle_key_strings.getString("res_HP_Device_Alert");
        StringBuffer subject = new StringBuffer(baseSubject + " " + bundle_key_strings.getString("res_Event_Colon"));

        subject.append(" " + bundle_key_strings.getString(alert.getSDKey()));
        alert.setSubject(subject.toString());
        return true;
    }
       
    /**
     * Builds the body as the heading line, the tab-indented subject, then the identification label
     * with model and address indented by two tabs.
     */
    private void createEmailMessage(EmailAlertInfo alert, StringFactory bundle_key_strings){
        String baseSubject = bundle_key_strings.getString("res_HP_Device_Alert");
        StringBuffer message = new StringBuffer(baseSubject + "\n");

        // Subject:
        message.append("\t" + alert.getSubject() + "\n\n");  
        // Printer model Information        
        message.append("\t"+bundle_key_strings.getString("res_Device_identification_Colon")+"\n"); 
        message.append("\t\t"+bundle_key_strings.getString("res_Printer_Model_Colon") + " " + devObject.getElement("Model")+"\n");
        message.append("\t\t"+bundle_key_strings.getString("res_Printer_Address_Colon") + " " + deviceAddress + "\n");

        alert.setEmailAlertMsg(message.toString());
    }

  /**
   * The flag is set after the packages are built, so elementChange stops retrying the masks once
   * this has run.
   */
  private void initializeAlertsSystem(){
        createAndInitializeAlertPkgs();
        isInitializedAlertsSystem = true;
  }

  private void updateEmailAddresses(){
    email1Address = getEmailInfoAddress(1);
    email2Address = getEmailInfoAddress(2);
    email3Address = getEmailInfoAddress(3);
    email4Address = getEmailInfoAddress(4);

  }

  /**
   * Returns whether options are saved for this device. The stored object is cast to HashMap, so an
   * object of another type throws ClassCastException.
   */
  public boolean updateAlertOptions(){
    m_emailAlertOptions = (HashMap)PersistenceManager.GetObject("AlertOptions", deviceAddress);
    if (null != m_emailAlertOptions){
		return true;
	}else{
		return false;
	}
  }
 
  /**
   * Only the presence of a non-null value for the key counts; its content is ignored.
   */
  public boolean isEmailAlertChecked(String key){
    // No saved alert options means no email alert is checked
    if(null == m_emailAlertOptions){
      return false;
    }
 	String msg = (String)m_emailAlertOptions.get(key);
 	if(msg != null){
    	return true;
 	}else{
    	return false;
	}
  }

  /**
   * Only numbers 1 to 4 are looked up, under keys "EmailAddress1" to "EmailAddress4" for this
   * device; any other number returns null.
   */
  public String getEmailInfoAddress(int numAddress){
    String emailAddress = null;
    if(1 == numAddress || 2 == numAddress || 3 == numAddress || 4 == numAddress){
      emailAddress = (String)PersistenceManager.GetObject("EmailAddress"+Integer.toString(numAddress),deviceAddress);
    }
    return emailAddress;  
  }

  /**
   * Reads the SMTP server saved for this device address, or null if none is saved.
   */
  public String getEmailInfoSMTPServer(){
    return (String)PersistenceManager.GetObject("SMTPServer",deviceAddress);
  }

  //converts a byte on 2's complement to int without sign extension
  private int intFromByteWithoutSignExtension(byte b)
  {
   // Keeps the low seven bits and adds 128 back for a negative byte; for example byte -1 gives 127
   // + 128 = 255, and byte 5 stays 5.
   int mask=0x7F & b;
   if (b < 0) mask += 0x80;
   return mask;
  }

  
  /**
   * Reads the string's bytes in the platform default charset and fills six ints from consecutive
   * groups of four bytes. A null or empty string returns six zeros, while a non-empty string
   * shorter than 24 bytes throws ArrayIndexOutOfBoundsException.
   */
  private int[] convertData(String sData){
    byte[] data=null;
    int[] idata=new int[6];
    int indice=0;
    String tempS=null;
	
    if(sData!=null && sData.length()>0)
    {
      data=sData.getBytes();
      for(int i=0;i<=5;i++)
      {
        for(int ix=0;ix<=2;ix++){
          idata[i]+=intFromByteWithoutSignExtension(data[indice++])<<8;
        }
        idata[i]+=intFromByteWithoutSignExtension(data[indice++]);
      }
    }
    return idata;
  }
}
