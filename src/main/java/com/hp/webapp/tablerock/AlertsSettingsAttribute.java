package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The alert settings of a client, one Map per device address: "alertsOnOff" ("On" or "Off"),
 * and, each present with "Yes" only when chosen, the alert types "errorAlerts", "warningAlerts",
 * "supplyAlerts" and the ways to notify "alertsNotifyPopUp", "alertsNotifySysTrayIcon".
 * A device without saved settings has alerts off, with every type and the pop-up chosen.
 * Settings are saved through the PersistenceManager ("alertsSettings", device, client); a
 * change is fired to the listeners of the device address with the old and the new Map.
 */
public class AlertsSettingsAttribute extends Attribute {

    private String m_clientName;

    public AlertsSettingsAttribute(String clientName) {
        m_clientName = clientName;
    }

    /** Returns a copy of the settings of the device (saved, or the defaults). */
    public synchronized Object getElement(String devAddress) {
        if (devAddress == null)
            return null;
        Map settings = (Map) super.getElement(devAddress);
        if (settings == null) {
            settings = (Map) PersistenceManager.GetObject("alertsSettings", devAddress, m_clientName);
            if (settings == null) {
                settings = new HashMap();
                settings.put("alertsOnOff", "Off");
                settings.put("errorAlerts", "Yes");
                settings.put("warningAlerts", "Yes");
                settings.put("supplyAlerts", "Yes");
                settings.put("alertsNotifyPopUp", "Yes");
            }
            super.setElement(devAddress, settings);
        }
        return new HashMap(settings);
    }

    /** Stores and saves the device's settings (a Map), and fires the change when they differ. */
    public void setElement(String devAddress, Object value) {
        Map newSettings = new HashMap((Map) value);
        Map oldSettings;
        synchronized (this) {
            oldSettings = (Map) getElement(devAddress);
            super.setElement(devAddress, newSettings);
            PersistenceManager.SaveObject("alertsSettings", newSettings, devAddress, m_clientName);
        }
        DebugOutput.println("AlertsSettingsAttribute: " + devAddress + " of " + m_clientName + " = " + newSettings, 3);
        if (!newSettings.equals(oldSettings))
            fireElementChangeEvent(devAddress, oldSettings, new HashMap(newSettings));
    }
}
