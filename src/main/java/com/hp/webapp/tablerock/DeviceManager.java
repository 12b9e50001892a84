package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.EnumerationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * The device enumerator of the client: it enumerates the devices that EnumerationData lists,
 * builds a Device for each and keeps it in the context's "devContainer", and holds the client
 * elements.
 */
public class DeviceManager implements Client {

    private static DeviceManager s_current;

    private ServletContext m_context;
    private Map m_devContainer;
    private Map m_clientElements = Collections.synchronizedMap(new HashMap());

    /** sends the e-mail alerts of the enumerated devices */
    private EmailAlertsMonitor m_emailAlertsMonitor = new EmailAlertsMonitor();

    /** the addresses of the enumerated devices, in list order; null before the first enumeration */
    private List m_addresses;

    public DeviceManager(String hostAddress, String docPath, ServletContext context) {
        m_context = context;
        m_devContainer = (Map) context.getAttribute("devContainer");
        m_clientElements.put("ClientName", hostAddress);
        m_clientElements.put("AlertsSettingsAttrib", new AlertsSettingsAttribute(hostAddress));
        s_current = this;
        // the client's alerts: it enumerates the devices and listens to the status client
        m_clientElements.put("ClientAlerts", new ClientAlerts(this, new ContextWrapper(context)));
    }

    /** The device manager most recently created, for the device scrubber. */
    static DeviceManager current() {
        return s_current;
    }

    public synchronized Iterator Enumerate(Object options) throws EnumerationException {
        if (m_addresses == null)
            return ReEnumerate(options);
        return new ArrayList(m_addresses).iterator();
    }

    public synchronized Iterator ReEnumerate(Object options) throws EnumerationException {
        EnumerationData data = (EnumerationData) m_context.getAttribute("enumerationDataObject");
        if (data == null)
            throw new EnumerationException("No device list");
        List addresses = new ArrayList();
        Iterator it = data.getDevices().iterator();
        while (it.hasNext()) {
            String[] entry = (String[]) it.next();
            Device device = (Device) m_devContainer.get(entry[0]);
            if (device == null) {
                device = new Device(entry[0], entry[1], entry[2], entry[3]);
                m_devContainer.put(entry[0], device);
                DebugOutput.println("DeviceManager: added " + device, 3);
            }
            else
                device.setElement("queues", entry[3]);
            m_emailAlertsMonitor.monitorDevice(device);
            addresses.add(entry[0]);
        }
        m_addresses = addresses;
        return new ArrayList(m_addresses).iterator();
    }

    public Device getDevice(String address) throws EnumerationException {
        if (address == null)
            return null;
        return (Device) m_devContainer.get(address);
    }

    public synchronized int getDevCount() {
        return m_addresses == null ? 0 : m_addresses.size();
    }

    /**
     * The print queue names of the device named by options (its name when it has none), else
     * the names of all devices.
     */
    public synchronized Iterator getFriendlyNames(String options) throws EnumerationException {
        List names = new ArrayList();
        Device named = getDevice(options);
        if (named != null) {
            String queues = (String) named.getElement("queues");
            if (queues == null || queues.length() == 0)
                names.add(named.getElement("name"));
            else
                names.addAll(Arrays.asList(queues.split(";")));
            return names.iterator();
        }
        Iterator it = Enumerate(null);
        while (it.hasNext()) {
            Device device = getDevice((String) it.next());
            if (device != null)
                names.add(device.getElement("name"));
        }
        return names.iterator();
    }

    public Object getElement(String name) {
        return m_clientElements.get(name);
    }
}
