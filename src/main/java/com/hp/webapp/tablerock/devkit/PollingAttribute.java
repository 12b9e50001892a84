package com.hp.webapp.tablerock.devkit;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the device language attributes that poll their device (MapAttribute, SNMPAttribute).
 * Setting ":::PollingState" to ":::StartPolling" starts a daemon thread that, while the attribute
 * has listeners, calls poll() every ":::PollRate" ms (Integer or String; default the device element
 * "defaultPollRate", else 10000, at least 100). Setting ":::StartPolling" again polls at once;
 * ":::StopPolling" stops it. putUpdate keeps what their update read.
 */
public abstract class PollingAttribute extends Attribute {

    private static final int DEFAULT_POLL_RATE = 10000;

    protected Device m_device;

    /** the polling thread, null when not polling */
    private Thread m_poller;

    private Object m_pollLock = new Object();

    public PollingAttribute(Device device) {
        m_device = device;
    }

    /** Copies the elements and the device, not the listeners or polling. */
    public PollingAttribute(PollingAttribute attribute) {
        super(attribute);
        m_device = attribute.m_device;
    }

    /** Polls the device once and fires the changes to the listeners. */
    protected abstract void poll();

    /** Keeps the values update read from the target: "Complete" first drops all but the control elements (":::..."). */
    protected void putUpdate(String mode, String target, Map values) {
        synchronized (this) {
            if ("Complete".equals(mode)) {
                Map control = new HashMap(m_Tree.subMap(":::", ":::\uffff"));
                m_Tree.clear();
                m_Tree.putAll(control);
            }
            m_Tree.putAll(values);
        }
        m_updateTarget = target;
        setLastError(null);
    }

    /** Sets the element; ":::PollingState" = ":::StartPolling" / ":::StopPolling" starts / stops polling. */
    public void setElement(String name, Object value) {
        super.setElement(name, value);
        if (":::PollingState".equals(name)) {
            if (":::StartPolling".equals(value))
                startPolling();
            else if (":::StopPolling".equals(value))
                stopPolling();
        }
    }

    private void startPolling() {
        synchronized (m_pollLock) {
            if (m_poller == null) {
                m_poller = new Thread(getClass().getSimpleName() + " poller " + m_device.getElement("address")) {
                    public void run() {
                        pollLoop(this);
                    }
                };
                m_poller.setDaemon(true);
                m_poller.start();
            }
            else {
                m_pollLock.notifyAll();
            }
        }
    }

    private void stopPolling() {
        synchronized (m_pollLock) {
            m_poller = null;
            m_pollLock.notifyAll();
        }
    }

    /** The polling thread's loop: poll, then wait the poll rate, until stopped. */
    private void pollLoop(Thread self) {
        String name = getClass().getSimpleName();
        DebugOutput.println(name + ": polling " + m_device.getElement("address") + " started", 3);
        while (true) {
            synchronized (m_pollLock) {
                if (m_poller != self)
                    break;
            }
            try {
                if (m_handler.hasListeners())
                    poll();
            }
            catch (RuntimeException e) {
                DebugOutput.println(name + ": poll failed: " + e, 1);
                DebugOutput.printStackTrace(e, 3);
            }
            synchronized (m_pollLock) {
                if (m_poller != self)
                    break;
                try {
                    m_pollLock.wait(getPollRate());
                }
                catch (InterruptedException e) {
                    break;
                }
            }
        }
        DebugOutput.println(name + ": polling " + m_device.getElement("address") + " stopped", 3);
    }

    /** The poll rate in ms: ":::PollRate", else the device's "defaultPollRate", else 10000. */
    private long getPollRate() {
        long rate = toMillis(getElement(":::PollRate"));
        if (rate <= 0)
            rate = toMillis(m_device.getElement("defaultPollRate"));
        if (rate <= 0)
            rate = DEFAULT_POLL_RATE;
        return Math.max(rate, 100);
    }

    private static long toMillis(Object value) {
        try {
            if (value instanceof Number)
                return ((Number) value).longValue();
            if (value != null)
                return Long.parseLong(value.toString().trim());
        }
        catch (NumberFormatException e) {
        }
        return -1;
    }
}
