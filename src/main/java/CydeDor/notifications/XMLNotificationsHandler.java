/*
 * Tracks a device's fax notification bits and turns each poll of its alerts XML into AlertInfo
 * status updates and a newIncomingFax event. Listeners join through addElementChangeListener,
 * which registers this handler on the device-language attribute and starts polling
 * /hp/device/alerts.xml. Each poll result comes back through elementChange. That method rereads
 * the notification name iterators from the device-information attribute, creates the AlertInfo
 * entries once, reads the current bit values from the poll and then compares each name's mask
 * against them. The removal methods unregister and reset shared state once the parent's m_handler
 * reports no listeners left.
 */
package CydeDor.notifications;

import com.hp.webapp.tablerock.AlertInfo;
import com.hp.webapp.tablerock.DeviceNotificationsHandler;
import com.hp.webapp.tablerock.INotificationsConstants;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DynXMLAttribute;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.MapAttribute;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class XMLNotificationsHandler extends DeviceNotificationsHandler implements INotificationsConstants {
	private Device devObject = null;
	private Attribute devLangAttribute = null;
	private Attribute devInfoAttribute = null;
	private boolean isInitializedAlertsSystem = false;
	/**
	 * Set true by addElementChangeListener once it gets past the error checks; the removal methods
	 * act only while it is true and clear it when no listeners remain.
	 */
	private boolean isRegistered = false;
	/**
	 * Both first-time flags are reset to true whenever listeners for their alert group are
	 * removed.
	 */
	private boolean isFirstTimeErrorAlerts = true;
	private boolean isFirstTimeSupplyAlerts = true;
	/**
	 * Maps a group name to a Boolean: TRUE once a pass adds an AlertInfo to that group's on-set or
	 * removes one from it. It is cleared at the start of each processNotifications, and a group is
	 * set FALSE when its AlertInfos are created.
	 */
	private Map alertsOnSetChanged = new HashMap();
	/**
	 * addElementChangeListener returns this map itself, so callers share it; its keys are
	 * errorAlerts and supplyAlerts, each mapped to its on-set.
	 */
	private Map mapOnAlerts = new HashMap();
	private Set setPrinterOnAlerts = new HashSet();
	private Set setSPSOnAlerts = new HashSet();
	/** The fax notifications that are on */
	private Set setFaxOnNotifications = new HashSet();
	/** The fax notification (named under FaxNotifications in the device information) that says
	 * a fax came in */
	private static final String FaxReceived = "FaxReceived";
	/**
	 * Single-use iterators over notification attribute names; getNotificationsMasks refreshes both
	 * and checkAndManageNotifications exhausts the fax one, so they must be fetched again before
	 * each poll is processed.
	 */
	private Iterator scanToNotifyItor = null;
	private Iterator faxNotifyItor = null;
	/**
	 * Parsed from DeviceReady on each poll; it is 1 until the first poll arrives.
	 */
	private int devStatusReadyVal = 1;
	private int scanToNotificationsVal = 0;
	/**
	 * Current fax notification bits from the poll; each name's mask is ANDed with this value to
	 * decide on or off.
	 */
	private int faxNotificationsVal = 0;
	private String deviceAddress;
	private boolean isInitializedNotificationsSystem;

	/**
	 * Reads the device's address and two attributes. It creates the fax AlertInfos at once if the
	 * notification names can already be read; otherwise elementChange does it on a later poll.
	 */
	public XMLNotificationsHandler(Device devObject) {
		DebugOutput.println("XMLNotificationsHandler constructor >", 1);
		this.devObject = devObject;
		this.deviceAddress = ((String) devObject.getElement("Address"));
		this.devLangAttribute = ((Attribute) devObject.getElement("DeviceLanguageAttribute"));
		this.devInfoAttribute = ((Attribute) devObject.getElement("DeviceInformationAttribute"));

		if (getNotificationsMasks()) {
			initializeNotificationsSystem();
		}
		DebugOutput.println("XMLNotificationsHandler constructor <", 1);
	}

	/**
	 * The two early exits return a status map instead of throwing: AlertsSystemState is
	 * NO_ELEMENTS for a null or empty name set, and NOT_INITIALIZED when the device-information
	 * attribute still reports an error after one forced update.
	 */
	public Map addElementChangeListener(ElementChangeListener listener, Set elemNames) throws ElementChangeListenerException {
		Map rVal = new HashMap();

		DebugOutput.println(new StringBuffer().append("XMLNotificationsHandler: addElementChangeListener - ").append(listener.getClass().toString()).toString(), 1);

		if ((null == elemNames) || (elemNames.isEmpty())) {
			rVal.put("AlertsSystemState", "NO_ELEMENTS");
			return rVal;
		}

		if (null != this.devInfoAttribute.getLastError()) {
			DebugOutput.println(new StringBuffer().append("1 - devInfoAttribute last error = ").append(this.devInfoAttribute.getLastError()).toString(), 1);
			// One retry: a full update may clear the error before the handler gives up.
			this.devInfoAttribute.update("Complete", ((DynXMLAttribute) this.devInfoAttribute).m_updateTarget);
			if (null != this.devInfoAttribute.getLastError()) {
				DebugOutput.println(new StringBuffer().append("2 - devInfoAttribute last error = ").append(this.devInfoAttribute.getLastError()).toString(), 1);
				DebugOutput.println("Not registering for alerts", 1);
				rVal.put("AlertsSystemState", "NOT_INITIALIZED");
				return rVal;
			}

		}

		super.addElementChangeListener(listener, elemNames);

		// Every call registers again with the device-language attribute for allAlerts and restarts
		// polling, whatever names were asked for.
		HashSet alertNames = new HashSet();
		alertNames.add("allAlerts");
		rVal = registerForNotifications(alertNames);

		// While isRegistered is still false, as on the first call, the method returns null. Later
		// calls return mapOnAlerts, rebuilt with errorAlerts and/or supplyAlerts as the names
		// request.
		if (false == this.isRegistered) {
			rVal = null;
		} else {
			this.mapOnAlerts.clear();
			if (elemNames.contains("errorAlerts")) {
				this.mapOnAlerts.put("errorAlerts", this.setPrinterOnAlerts);
			}

			if (elemNames.contains("supplyAlerts")) {
				this.mapOnAlerts.put("supplyAlerts", this.setSPSOnAlerts);
			}

			rVal = this.mapOnAlerts;
		}

		// Set even when rVal is null, so the next call takes the map branch.
		this.isRegistered = true;

		return rVal;
	}

	/**
	 * Drops one listener. Only when the parent reports no listeners left does it unregister from
	 * the device-language attribute and clear both on-sets, the shared map and the flags, so the
	 * next addElementChangeListener starts fresh.
	 */
	public void removeElementChangeListener(ElementChangeListener listener) {
		DebugOutput.println("Inside XMLNotificationsHandler .. need to check isRegistered", 1);

		DebugOutput.println(new StringBuffer().append("1 - isRegistered is ").append(false == this.isRegistered ? "false" : "true").toString(), 1);

		if (null == listener) {
			DebugOutput.println("listener is null", 1);
		} else {
			DebugOutput.println("listener is NOT null", 1);
		}

		if (false != this.isRegistered) {
			DebugOutput.println(new StringBuffer().append("XMLNotificationsHandler: removeElementChangeListener - ").append(listener.getClass().toString()).toString(), 1);

			DebugOutput.println(new StringBuffer().append("2 - isRegistered is ").append(false == this.isRegistered ? "false" : "true").toString(), 1);
			try {
				DebugOutput.println("About to call super.removeElementChangeListener(..) ..", 1);
				super.removeElementChangeListener(listener);
				DebugOutput.println("after super.removeElementChangeListener", 1);
				if (true != this.m_handler.hasListeners()) {
					DebugOutput.println("There are no listeners ..", 1);
					DebugOutput.println("About to call devLangAttribute.removeElementChangeListener", 1);
					this.devLangAttribute.removeElementChangeListener(this);
					DebugOutput.println("After call to devLangAttribute.removeElementChangeListener", 1);
					this.setPrinterOnAlerts.clear();
					this.setSPSOnAlerts.clear();
					this.mapOnAlerts.clear();
					this.isRegistered = false;
					this.isFirstTimeErrorAlerts = true;
					this.isFirstTimeSupplyAlerts = true;
				} else {
					DebugOutput.println("listeners still exist in XMLNotificationsHandler", 1);
				}
			} catch (NullPointerException npe) {
				DebugOutput.println(new StringBuffer().append("NullPointerException -- ").append(npe.getLocalizedMessage()).toString(), 1);
			}
		} else {
			DebugOutput.println("Not registered with XMLNotificationsHandler so don't call removeElementChangeListener", 1);
		}
	}

	/**
	 * Removes the listener for the given names only; a null or empty set returns early with
	 * nothing removed. Each named group's on-set and first-time flag are reset, and the full
	 * unregister happens only when no listeners remain.
	 */
	public void removeElementChangeListener(ElementChangeListener listener, Set elemNames) {
		DebugOutput.println("Inside XMLNotificationsHandler elemNames .. need to check isRegistered", 1);
		DebugOutput.println(new StringBuffer().append("1 - isRegistered is ").append(false == this.isRegistered ? "false" : "true").toString(), 1);

		if (null == listener)
			DebugOutput.println("listener is null", 1);
		else {
			DebugOutput.println("listener is NOT null", 1);
		}

		if (false != this.isRegistered) {
			DebugOutput.println(new StringBuffer().append("XMLNotificationsHandler: removeElementChangeListener - ").append(listener.getClass().toString()).toString(), 1);

			DebugOutput.println(new StringBuffer().append("2 - isRegistered is ").append(false == this.isRegistered ? "false" : "true").toString(), 1);
			if ((null == elemNames) || (elemNames.isEmpty())) {
				DebugOutput.println("elemNames is empty or null", 1);

				return;
			}
			DebugOutput.println("after super.removeElementChangeListener", 1);

			super.removeElementChangeListener(listener, elemNames);
			DebugOutput.println("after super.removeElementChangeListener", 1);

			if (elemNames.contains("errorAlerts")) {
				this.setPrinterOnAlerts.clear();
				this.isFirstTimeErrorAlerts = true;
			}

			if (elemNames.contains("supplyAlerts")) {
				this.setSPSOnAlerts.clear();
				this.isFirstTimeSupplyAlerts = true;
			}

			DebugOutput.println("About to call super.m_handler.hasListeners()", 1);
			if (true != this.m_handler.hasListeners()) {
				DebugOutput.println("There are no listeners ..", 1);
				DebugOutput.println("After call to super.m_handler.hasListeners() -- no listeners", 1);
				DebugOutput.println("About to call devLangAttribute.removeElementChangeListener", 1);
				this.devLangAttribute.removeElementChangeListener(this);
				this.mapOnAlerts.clear();
				this.isRegistered = false;
			}
			DebugOutput.println("After call to super.m_handler.hasListeners() -- listeners exist", 1);
		} else {
			DebugOutput.println("Not registered with XMLNotificationsHandler so don't call removeElementChangeListener", 1);
		}
	}

	/**
	 * Adds this handler as listener on the device-language attribute, then sets the poll request,
	 * map and state there so polling starts. Returns the attribute's status map, or null if adding
	 * the listener throws, in which case no poll settings are made.
	 */
	private Map registerForNotifications(Set elems) {
		DebugOutput.println("XMLNotificationsHandler: RegisterForAlerts: >", 1);

		new HttpRequest(this.devObject).createRequest("/hp/device/alerts.xml");

		Map status = null;
		try {
			status = this.devLangAttribute.addElementChangeListener(this, elems);
			this.devLangAttribute.setElement(":::PollRequest", "/hp/device/alerts.xml");
			this.devLangAttribute.setElement(":::PollMap", this.devLangAttribute);
			this.devLangAttribute.setElement(":::PollingState", ":::StartPolling");
		} catch (ElementChangeListenerException ecle) {
			DebugOutput.println(ecle.getMessage(), 1);
			return null;
		}

		DebugOutput.println("XMLNotificationsHandler: RegisterForAlerts: <", 1);

		return status;
	}

	/**
	 * Only MapAttribute sources are handled. The order matters: getNotificationsMasks fetches
	 * fresh single-use name iterators, which getNotificationsValues and processNotifications then
	 * read, and the AlertInfos must exist before processNotifications looks them up.
	 */
	public void elementChange(ElementChangeEvent event) {
		DebugOutput.println("XMLNotificationsHandler: elementChange >", 1);
		if ((event.getSource() instanceof MapAttribute)) {
			if (false == getNotificationsMasks()) {
				DebugOutput.println("XMLNotificationsHandler: elementChange: getNotificationsMasks returned false", 1);

				return;
			}
			if (false == this.isInitializedNotificationsSystem) {
				initializeNotificationsSystem();
			}
			if (false == getNotificationsValues(event)) {
				DebugOutput.println("XMLNotificationsHandler: elementChange: getAlertsValues returned false", 1);

				return;
			}
			processNotifications(event);
		}
		DebugOutput.println("XMLNotificationsHandler: elementChange <", 1);
	}

	/**
	 * Returns true only when the device-information attribute is free of errors (after at most one
	 * forced update) and both ScanToNotifications and FaxNotifications yield at least one name.
	 * The fresh iterators are kept in fields, so a false return can leave one of them already
	 * replaced.
	 */
	protected boolean getNotificationsMasks() {
		DebugOutput.println(new StringBuffer().append("XMLNotificationsHandler: getAlertsMasks").toString(), 1);

		if (null != this.devInfoAttribute.getLastError()) {
			DebugOutput.println(new StringBuffer().append("1 - devInfoAttribute last error = ").append(this.devInfoAttribute.getLastError()).toString(), 1);
			this.devInfoAttribute.update("Complete", ((DynXMLAttribute) this.devInfoAttribute).m_updateTarget);
			if (null != this.devInfoAttribute.getLastError()) {
				DebugOutput.println(new StringBuffer().append("2 - devInfoAttribute last error = ").append(this.devInfoAttribute.getLastError()).toString(), 1);
				return false;
			}
		}

		this.scanToNotifyItor = this.devInfoAttribute.getNameIterator("ScanToNotifications");
		if ((null == this.scanToNotifyItor) || (!this.scanToNotifyItor.hasNext())) {
			return false;
		}

		this.faxNotifyItor = this.devInfoAttribute.getNameIterator("FaxNotifications");
		if ((null == this.faxNotifyItor) || (!this.faxNotifyItor.hasNext())) {
			return false;
		}

		return true;
	}

	/**
	 * Reads DeviceReady and Notifications.ScanToNotifications from the poll's root attribute, plus
	 * Notifications.FaxNotifications when fax names exist. A missing value returns false and keeps
	 * any fields already set in this pass. Integer.parseInt throws NumberFormatException to the
	 * caller on a non-numeric string.
	 */
	protected synchronized boolean getNotificationsValues(ElementChangeEvent event) {
		Attribute rootAttribute = (Attribute) event.getNewValue();
		String str = (String) rootAttribute.getElement("DeviceReady");
		if (null == str) {
			return false;
		}
		this.devStatusReadyVal = Integer.parseInt(str);

		str = (String) rootAttribute.getElement("Notifications.ScanToNotifications");
		if (null == str) {
			return false;
		}
		this.scanToNotificationsVal = Integer.parseInt(str);

		if ((null != this.faxNotifyItor) && (this.faxNotifyItor.hasNext())) {
			str = (String) rootAttribute.getElement("Notifications.FaxNotifications");
			if (null == str) {
				return false;
			}
			this.faxNotificationsVal = Integer.parseInt(str);
		}

		return true;
	}

	protected synchronized void processNotifications(ElementChangeEvent event) {
		DebugOutput.println("XMLNotificationsHandler: processAlerts >", 1);

		// A fax came in when the FaxReceived notification turns on: newIncomingFax is fired for
		// that change only, not again while the device keeps the bit set.
		AlertInfo received = (AlertInfo) getElement(FaxReceived);
		// A missing FaxReceived entry counts as on, so the check below stops at 0 == wasOn and
		// never dereferences the null received.
		int wasOn = (null == received) ? 1 : received.getStatus();
		this.alertsOnSetChanged.clear();
		// Only fax notifications are compared here; mgrChanged is false, so an AlertInfo is stored
		// again only when its status changes.
		checkAndManageNotifications(this.faxNotifyItor, this.faxNotificationsVal, FaxNotifications, this.setFaxOnNotifications, false);
		if ((0 == wasOn) && (0 != received.getStatus())) {
			DebugOutput.println("** Fire newIncomingFax", 3);
			fireElementChangeEvent("newIncomingFax", null, received);
		}

		DebugOutput.println("XMLNotificationsHandler: processAlerts <", 1);
	}

	/**
	 * For each name in notifyItor, reads that name's mask from the device-information attribute
	 * and sets its AlertInfo on (1) when mask & valToCompare is positive. For example, mask 4 with
	 * value 6 gives 4, on; with value 3 it gives 0, off. Each name needs an AlertInfo stored under
	 * its last dotted segment, or getStatus fails. The iterator is exhausted afterwards.
	 */
	public void checkAndManageNotifications(Iterator notifyItor, int valToCompare, String strSetName, Set notifySet, boolean mgrChanged) {
		int notifyStatusVal = 0;
		String attrName = null;
		String notifyName = null;
		AlertInfo notifyInfo = null;
		int isOnMgr = 0;

		while (notifyItor.hasNext()) {
			isOnMgr = 0;

			attrName = (String) notifyItor.next();
			notifyStatusVal = Integer.parseInt((String) this.devInfoAttribute.getElement(attrName));
			if (0 < (notifyStatusVal & valToCompare)) {
				isOnMgr = 1;
			}

			// Uses the same rule as getAlertInfoKey.
			notifyName = attrName.substring(attrName.lastIndexOf('.') + 1);

			notifyInfo = (AlertInfo) getElement(notifyName);

			// mgrChanged forces the store even when the status is unchanged.
			if ((notifyInfo.getStatus() != isOnMgr) || (mgrChanged)) {
				notifyInfo.setStatus(isOnMgr);
				setElement(notifyName, notifyInfo);
			}

			// Keeps notifySet in step with the on/off result; any addition or removal marks
			// strSetName as changed in alertsOnSetChanged.
			if (0 != isOnMgr) {
				if (!notifySet.contains(notifyInfo)) {
					notifySet.add(notifyInfo);
					this.alertsOnSetChanged.put(strSetName, Boolean.TRUE);
				}
			}
			else if (notifySet.contains(notifyInfo)) {
				notifySet.remove(notifyInfo);
				this.alertsOnSetChanged.put(strSetName, Boolean.TRUE);
			}
		}
	}

	/**
	 * Creates the AlertInfo of each fax notification, all off, so that a notification already on
	 * at the first poll counts as a change.
	 */
	private void createAndInitializeAlertPkgs() {
		createAndInitializeAlertPkgs(this.devInfoAttribute.getNameIterator(FaxNotificationsMasks), this.faxNotificationsVal, NotificationSeverity, FaxNotifications, false);
	}

	/**
	 * One AlertInfo per name of the iterator, stored under the text after its last dot.
	 * primeThePump: the status starts from the name's mask ANDed with valToCompare; else off.
	 */
	private void createAndInitializeAlertPkgs(Iterator attrItor, int valToCompare, String pkgKey, String mapKey, boolean primeThePump) {
		while (attrItor.hasNext()) {
			String attrName = (String) attrItor.next();
			String notifyName = getAlertInfoKey(attrName);
			// The mask is parsed even when primeThePump is false, so each name must map to a
			// numeric string.
			int mask = Integer.parseInt((String) this.devInfoAttribute.getElement(attrName));
			AlertInfo notifyInfo = new AlertInfo();
			notifyInfo.setDevAddress(this.deviceAddress);
			notifyInfo.setDevModel((String) this.devObject.getElement("Model"));
			notifyInfo.setName(notifyName);
			notifyInfo.setDescription(notifyName);
			notifyInfo.setAlertGrpName(mapKey);
			notifyInfo.setSeverity(pkgKey);
			// For example, priming with mask 8 and valToCompare 12 gives 8 & 12 = 8, status 1;
			// without priming every status is 0.
			notifyInfo.setStatus((primeThePump && (0 < (mask & valToCompare))) ? 1 : 0);
			setElement(notifyName, notifyInfo);
		}
		// The group starts marked unchanged, even when the iterator had no names.
		this.alertsOnSetChanged.put(mapKey, Boolean.FALSE);
	}

	/**
	 * Returns a clone of this handler, or null when clone throws CloneNotSupportedException.
	 */
	public Attribute duplicate() {
		XMLNotificationsHandler dupHand = null;
		try {
			dupHand = (XMLNotificationsHandler) clone();
		} catch (CloneNotSupportedException cloneErr) {
			DebugOutput.println(cloneErr.getMessage(), 3);
		}
		return dupHand;
	}

	public String toString() {
		return "DeviceAlertsHandler";
	}

	/**
	 * Returns the text after the last dot, so a.b.c gives c. A name without a dot is returned
	 * whole, since lastIndexOf gives -1, and null gives null.
	 */
	public String getAlertInfoKey(String alertAttrName) {
		if (null == alertAttrName) {
			return null;
		}
		int pos = alertAttrName.lastIndexOf('.');
		return alertAttrName.substring(pos + 1);
	}

	/**
	 * The flag is set after the AlertInfos exist, so elementChange creates them at most once; the
	 * constructor calls this only when the names can already be read.
	 */
	private void initializeNotificationsSystem() {
		createAndInitializeAlertPkgs();
		this.isInitializedNotificationsSystem = true;
	}
}
