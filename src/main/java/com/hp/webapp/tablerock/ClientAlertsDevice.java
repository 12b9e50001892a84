package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stores Map which associates the device address with it's current alerts
 * and all of it's alert settings.
 */
public class ClientAlertsDevice implements IAlertsConstants{


    private boolean m_printing = false;

    private Set m_currentErrors;
    private Set m_currentWarnings;
    private Set m_currentSupplyAlerts;

    private DeviceAlertsHandler m_deviceHandler;
    private Map m_alertsSettings;
    private String m_devAddress;
    private String m_clientAddress;

    private Set m_printingFriendlyNames;

    /**
     * Creates an instance of ClientAlertsDevice object.
     * This object holds the device alerts handler, device address,
     * print status for device, alerts settings for device,
     * and current alerts for device.
     *
     * @param handler DeviceAlertsHandler reference representing device's alerts handler.
     * @param devAddress the device address
     * @param clientAddress the client address
     *
     */
    public ClientAlertsDevice(DeviceAlertsHandler handler, String devAddress, String clientAddress) {
        // Each call on these sets is synchronized, but iterating one still needs a manual lock on
        // it, as Collections.synchronizedSet requires.
        m_currentErrors = Collections.synchronizedSet(new HashSet());
        m_currentWarnings = Collections.synchronizedSet(new HashSet());
        m_currentSupplyAlerts = Collections.synchronizedSet(new HashSet());

        m_deviceHandler = handler;
        m_alertsSettings = Collections.synchronizedMap(new HashMap());
        m_devAddress = devAddress;
        m_clientAddress = clientAddress;

        m_printingFriendlyNames = Collections.synchronizedSet(new HashSet());

        getSavedAlerts();
    }


    /**
     * Sets the printing status for device.
     *
     * @param print boolean representing printing status for device.
     *
     */
    public void setPrinting(boolean print) {
        m_printing = print;
    }

    /**
     * Gets the printing status for device.
     *
     * @return boolean representing printing status for device.
     *
     */
    public boolean isPrinting() {
        return m_printing;
    }

    /**
     * Adds new alerts to current alerts for device.
     *
     * @param type String representing alerts type to be added.
     * @param alerts Set representing current alerts to be added.
     *
     */
    public void addAlerts(String type, Set alerts) {
        // Type names are matched case-sensitively; an unknown type is ignored and a null type
        // throws. Error alerts stay in memory only, while warning and supply alerts are saved
        // again after every change.
        if (type.equals("errorAlerts")) {
            m_currentErrors.addAll(alerts);
        }
        else if (type.equals("warningAlerts")) {
            m_currentWarnings.addAll(alerts);
            saveAlerts(type);
        }
        else if (type.equals("supplyAlerts")) {
            m_currentSupplyAlerts.addAll(alerts);
            saveAlerts(type);
        }
    }

    /**
     * Adds new alert to current alert for device.
     *
     * @param type String representing alerts type to be added.
     * @param info AlertInfo representing current alert to be added.
     *
     */
    public void addAlert(String type, AlertInfo info) {
        // Follows the same rule as addAlerts: errors are never saved, while warnings and supply
        // alerts are saved after each add.
        if (type.equals("errorAlerts")) {
            m_currentErrors.add(info);
        }
        else if (type.equals("warningAlerts")) {
            m_currentWarnings.add(info);
            saveAlerts(type);
        }
        else if (type.equals("supplyAlerts")) {
            m_currentSupplyAlerts.add(info);
            saveAlerts(type);
        }
    }

    /**
     * Returns all current alerts for device.
     *
     *
     * @return Set representing device's current alerts status.
     */
    public Set getAlerts() {
        // Returns a fresh union, so changes to it leave the stored alerts untouched. An alert held
        // under two types appears once.
        Set allCurrentAlerts = new HashSet();
        synchronized (m_currentErrors) { allCurrentAlerts.addAll(m_currentErrors); }
        synchronized (m_currentWarnings) { allCurrentAlerts.addAll(m_currentWarnings); }
        synchronized (m_currentSupplyAlerts) { allCurrentAlerts.addAll(m_currentSupplyAlerts); }
        return allCurrentAlerts;
    }

    /**
     * Returns current alerts for device (for the specified type)
     *
     * @param type String used to determine alerts type.
     * @return Set representing device's errors, warnings or supply alerts
     * status.
     */
    public Set getAlerts(String type) {
        // Returns the live set for a known type, so changes made through it are not saved. An
        // unknown type gets a new empty set.
        if (type.equals("errorAlerts")) {
            return m_currentErrors;
        }
        else if (type.equals("warningAlerts")) {
            return m_currentWarnings;
        }
        else if (type.equals("supplyAlerts")) {
            return m_currentSupplyAlerts;
        }
        else
            return (new HashSet());
    }

    /**
     * Checks if an alert has already been shown for device (for specified type).
     *
     * @param type String used to determine alerts type.
     * @param info AlertInfo representing alert to be checked.
     *
     * @return boolean indicating if alert has already been shown for device or not.
     */
    public boolean shownAlert(String type, AlertInfo info) {
        if (type.equals("errorAlerts")) {
            return m_currentErrors.contains(info);
        }
        else if (type.equals("warningAlerts")) {
            return m_currentWarnings.contains(info);
        }
        else if (type.equals("supplyAlerts")) {
            return m_currentSupplyAlerts.contains(info);
        }
        else
            return false;
    }

    /**
     * Checks if an alert has already been shown for device (regardless of the type)
     *
     * This method takes in the AlertInfo object, and searches the currentErrors,
     * currentwarnings, and supply alerts to see if it has been seen before
     *
     * @param info AlertInfo representing alert to be checked.
     *
     * @return boolean indicating if alert has already been shown for device or not.
     */
    public boolean shownAlert(AlertInfo info) {

        // True if the alert is held under any of the three types.
        if (!m_currentErrors.contains(info) && !m_currentWarnings.contains(info) && 
                !m_currentSupplyAlerts.contains(info) ) {
            return false;
        }
        else
            return true;

    }
    /**
     * Removes specified alert from current alerts for device.
     *
     * @param type String representing alerts type to be removed.
     * @param info AlertInfo representing current alert to be removed.
     *
     */
    public void removeAlert(String type, AlertInfo info) {
        // Removing a warning or supply alert saves the set again, even when the alert was not
        // present.
        if (type.equals("errorAlerts")) {
            m_currentErrors.remove(info);
        }
        else if (type.equals("warningAlerts")) {
            m_currentWarnings.remove(info);
            saveAlerts(type);
        }
        else if (type.equals("supplyAlerts")) {
            m_currentSupplyAlerts.remove(info);
            saveAlerts(type);
        }
    }

    /**
     * Removes all current alerts for device (for specified type).
     *
     * @param type String representing alerts type to be removed.
     *
     */
    public void removeAllAlerts(String type) {
        // For warnings and supply alerts, the saved copy is deleted as well as the in-memory set.
        // Errors have no saved copy.
        if (type.equals("errorAlerts")) {
            m_currentErrors.clear();
        }
        else if (type.equals("warningAlerts")) {
            removeSavedAlerts(type);
            m_currentWarnings.clear();
        }
        else if (type.equals("supplyAlerts")) {
            removeSavedAlerts(type);
            m_currentSupplyAlerts.clear();
        }
    }

    /**
     * Sets the user's alerts settings for device.
     *
     *
     * @param settings Map representing alerts settings for device.
     */
    public void setAlertsSettings(Map settings) {
        // Stores a copy, so later changes to the caller's map are not seen here.
        m_alertsSettings = new HashMap(settings);
    }

    /**
     * Gets the user's alerts settings for device.
     *
     *
     * @return Map representing alerts settings for device.
     */
    public Map getAlertsSettings() {
        return m_alertsSettings;
    }

    /**
     * Gets the device address.
     *
     *
     * @return String representing the device address that relates
     * to the current ClientAlertsDevice instance.
     */
    public String getDeviceAddress() {
        return m_devAddress;
    }

    /**
     * Gets the device handler object.
     *
     *
     * @return DeviceAlertsHandler that relates
     * to the current ClientAlertsDevice instance.
     */
    public DeviceAlertsHandler getDeviceAlertsHandler() {
        return m_deviceHandler;
    }

    /**
     * Persists alerts for a specific alerts type.
     *
     * @param type String used to determine type of alerts to be saved.
     *
     */
    private void saveAlerts(String type) {
        // Only called with "warningAlerts" or "supplyAlerts", so toSave is never null. The live
        // set is saved under the type, device address and client address.
        Set toSave = null;
        if (type.equalsIgnoreCase("warningAlerts")) {
            toSave = m_currentWarnings;
        }
        else
            if (type.equalsIgnoreCase("supplyAlerts")) {
                toSave = m_currentSupplyAlerts;
            }

        PersistenceManager.SaveObject(type, toSave,m_devAddress, m_clientAddress);
    }

    /**
     * Removes persisted alerts for a specific alerts type.
     *
     * @param type String used to determine type of alerts to be removed.
     *
     */
    private void removeSavedAlerts(String type) {
        PersistenceManager.DeleteObject(type, m_devAddress, m_clientAddress);
    }

    /**
     * Gets persisted alerts and adds them to the current alerts for the device
     *
     *
     */
    private void getSavedAlerts() {

        // Reads back under the same type, device address and client address keys that saveAlerts
        // writes.
        Set savedWarnings = (Set)PersistenceManager.GetObject("warningAlerts",    
                m_devAddress, m_clientAddress);

        Set savedSupply = (Set)PersistenceManager.GetObject("supplyAlerts",    
                m_devAddress, m_clientAddress);

        if (savedWarnings != null) {

            //for safety
            Iterator itr = savedWarnings.iterator();
            // Entries whose severity is not WARNING, in any letter case, are dropped before
            // merging. The saved supply alerts get the same filter.
            while (itr.hasNext()) {
                AlertInfo a = (AlertInfo)itr.next();
                if (false == a.getSeverity().equalsIgnoreCase("WARNING")) {
                    itr.remove();
                }
            }

            m_currentWarnings.addAll(savedWarnings);
        }

        if (savedSupply != null) {

            //for safety
            Iterator itr = savedSupply.iterator();
            while (itr.hasNext()) {
                AlertInfo a = (AlertInfo)itr.next();
                if (false == a.getSeverity().equalsIgnoreCase("WARNING")) {
                    itr.remove();
                }
            }

            m_currentSupplyAlerts.addAll(savedSupply);
        }
    }

    /**
     * Keeps track of friendly names (deviceNameFromPrinter values) for printing
     */
    public void addPrintingFriendlyName(String name) {
        // A name added twice is kept only once.
        m_printingFriendlyNames.add(name);
    }

    /**
     * Removes all the deviceNameFromPrinter values when the printing of all
     * is complete
     */
    public void removeAllPrintingFriendlyNames() {
        m_printingFriendlyNames.clear();
    }

    /**
     * Returns the list of friendly names that are currently printing
     */
    public Set getPrintingFriendlyNames() {
        // Returns the live set, so callers see later additions and the clear.
        return m_printingFriendlyNames;
    }
}
