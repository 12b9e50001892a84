/*
 * Loops forever, sleeping and then scrubbing, and keeps only the addresses that the most recent
 * DeviceManager enumerates; it shares the container map with DeviceManager, which builds a new
 * Device if a dropped address is listed again.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A daemon thread that, every "ScrubberInterval" milliseconds, drops from the device container
 * the devices that the device manager no longer enumerates.
 */
public class DeviceScrubber extends Thread {

    private Map m_devContainer;

    public DeviceScrubber(Map devContainer) {
        super("DeviceScrubber");
        m_devContainer = devContainer;
        setDaemon(true);
    }

    public void run() {
        int interval = Preferences.getInt("ScrubberInterval", 60000);
        while (true) {
            try {
                // The first scrub comes only after a full interval; an interrupt ends the thread.
                Thread.sleep(interval);
            }
            catch (InterruptedException e) {
                return;
            }
            scrub();
        }
    }

    /** Removes the devices that are no longer enumerated. */
    public void scrub() {
        // This is null until a DeviceManager exists, and the pass is then skipped.
        DeviceEnumerator enumerator = DeviceManager.current();
        if (m_devContainer == null || enumerator == null)
            return;
        try {
            Set current = new HashSet();
            Iterator it = enumerator.Enumerate(null);
            while (it.hasNext())
                current.add(it.next());
            // Iterating over a copy of the keys lets the loop remove from the map as it goes.
            Iterator keys = new ArrayList(m_devContainer.keySet()).iterator();
            while (keys.hasNext()) {
                Object address = keys.next();
                if (!current.contains(address)) {
                    m_devContainer.remove(address);
                    DebugOutput.println("DeviceScrubber: dropped " + address, 3);
                }
            }
        }
        catch (Exception e) {
            // A failure, such as EnumerationException when there is no device list, skips only
            // this pass.
            DebugOutput.println("DeviceScrubber: " + e.toString(), 1);
        }
    }
}
