package com.hp.webapp.tablerock.devkit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The device language attribute of XML devices: the device's data as a tree of dotted names.
 * <ul>
 * <li>update(mode, path) fetches the XML at the device path (a path without a leading slash is
 * taken under /hp/device/) and flattens it like XMLAttribute. "Complete" replaces the device data
 * (the control elements, whose names start with ":::", stay); "NoUpdate" does not contact the
 * device and returns true; any other mode adds the fetched elements.</li>
 * <li>getDynElement(name, index) asks the device for the element name (or name + "." + index):
 * GET /hp/device/get?name=&lt;url-encoded name&gt;, answered with the value as the text of the
 * response (charset from the Content-Type, else UTF-8). The value is kept in the tree. When the
 * device answers 404, or does not answer, the value in the tree is returned (the latter also sets
 * the last error).</li>
 * <li>setMultipleElements(map) POSTs the elements to /hp/device/set, form encoded
 * (application/x-www-form-urlencoded; charset=UTF-8; name=value pairs sorted by name, values as
 * strings); when the device accepts (status below 400) they are also put in the tree. Names
 * starting with ":::" are only set locally.</li>
 * <li>Polling: setting ":::PollingState" to ":::StartPolling" starts a daemon thread that, while
 * the attribute has listeners, fetches the path in ":::PollRequest" every ":::PollRate" ms
 * (Integer or String; default the device element "defaultPollRate", else 10000), and fires an
 * event for each element name its listeners registered, with a DynXMLAttribute holding the
 * flattened XML as the new value and the one of the poll before as the old value.
 * ":::StopPolling" stops it. Setting ":::StartPolling" again polls at once.</li>
 * </ul>
 * Errors are GlobalStrings keys, see HttpRequest; res_parse_failed when the XML cannot be parsed.
 */
public class MapAttribute extends Attribute {

    /** where setMultipleElements posts */
    public static final String SET_PATH = "/hp/device/set";

    /** where getDynElement asks */
    public static final String GET_PATH = "/hp/device/get";

    private static final int DEFAULT_POLL_RATE = 10000;

    protected Device m_device;

    /** the polling thread, null when not polling */
    private Thread m_poller;

    private Object m_pollLock = new Object();

    /** the attribute of the poll before */
    private Attribute m_lastPolled;

    public MapAttribute(Device device) {
        m_device = device;
    }

    /** Copy constructor: copies the device data, not the control elements, listeners or polling. */
    public MapAttribute(MapAttribute attribute) {
        super(attribute);
        m_device = attribute.m_device;
        setLastError(attribute.getLastError());
        Iterator it = getNameIterator(":::");
        while (it.hasNext())
            m_Tree.remove(it.next());
    }

    public Attribute duplicate() {
        return new MapAttribute(this);
    }

    /**
     * Fetches the XML at the path from the device into the tree.
     *
     * @param mode "Complete", "NoUpdate" or another mode (adds)
     * @param path the device path
     * @return whether the XML was fetched (true for "NoUpdate")
     */
    public boolean update(String mode, String path) {
        if ("NoUpdate".equals(mode))
            return true;
        Map values = new HashMap();
        String error = XMLAttributeHandler.readFromDevice(m_device, path, values);
        if (error != null) {
            setLastError(error);
            return false;
        }
        synchronized (this) {
            if ("Complete".equals(mode)) {
                Map control = new HashMap(m_Tree.subMap(":::", ":::\uffff"));
                m_Tree.clear();
                m_Tree.putAll(control);
            }
            m_Tree.putAll(values);
        }
        m_updateTarget = path;
        setLastError(null);
        return true;
    }

    /** Asks the device for the element; see the class comment. */
    public Object getDynElement(String name, String index) {
        String fullName = (index == null) ? name : name + "." + index;
        HttpRequest request = new HttpRequest(m_device);
        if (request.SendRequest(GET_PATH + "?name=" + encode(fullName))) {
            String value;
            try {
                value = new String(request.getResponseContent(),
                    HttpRequest.charsetOf(contentType(request), "UTF-8")).trim();
            }
            catch (UnsupportedEncodingException e) {
                value = new String(request.getResponseContent()).trim();
            }
            setElement(fullName, value);
            return value;
        }
        if (request.getResponseCode() != 404) {
            setLastError(request.getLastError());
            DebugOutput.println("MapAttribute: cannot get " + fullName + " from the device: " + request.getLastError(), 3);
        }
        return getElement(fullName);
    }

    private static String contentType(HttpRequest request) {
        Iterator it = request.getResponseHeaders().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() != null && ((String) entry.getKey()).equalsIgnoreCase("Content-Type")) {
                java.util.List values = (java.util.List) entry.getValue();
                if (values != null && !values.isEmpty())
                    return (String) values.get(0);
            }
        }
        return null;
    }

    /** Posts the elements to the device; see the class comment. */
    public boolean setMultipleElements(Map elements) {
        TreeMap sorted = new TreeMap();
        StringBuffer body = new StringBuffer();
        Iterator it = elements.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() == null || entry.getValue() == null)
                continue;
            String name = entry.getKey().toString();
            if (name.startsWith(":::"))
                setElement(name, entry.getValue());
            else
                sorted.put(name, entry.getValue());
        }
        if (sorted.isEmpty())
            return true;
        it = sorted.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (body.length() > 0)
                body.append("&");
            body.append(encode((String) entry.getKey())).append("=").append(encode(entry.getValue().toString()));
        }
        HttpRequest request = new HttpRequest(m_device);
        String requestString = "POST " + SET_PATH + " HTTP/1.0\r\n"
            + "Content-Type: application/x-www-form-urlencoded; charset=UTF-8\r\n\r\n" + body;
        if (!request.SendRequest(requestString)) {
            setLastError(request.getLastError());
            LogFile.msg("MapAttribute: the device " + m_device.getElement("address") + " refused the elements: " + request.getLastError());
            return false;
        }
        synchronized (this) {
            m_Tree.putAll(sorted);
        }
        setLastError(null);
        return true;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return s;
        }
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
                m_poller = new Thread("MapAttribute poller " + m_device.getElement("address")) {
                    public void run() {
                        poll(this);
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
    private void poll(Thread self) {
        DebugOutput.println("MapAttribute: polling " + m_device.getElement("address") + " started", 3);
        while (true) {
            synchronized (m_pollLock) {
                if (m_poller != self)
                    break;
            }
            try {
                if (m_handler.hasListeners())
                    pollOnce();
            }
            catch (RuntimeException e) {
                DebugOutput.println("MapAttribute: poll failed: " + e, 1);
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
        DebugOutput.println("MapAttribute: polling " + m_device.getElement("address") + " stopped", 3);
    }

    /** Fetches the poll request and fires the result to the listeners. */
    private void pollOnce() {
        Object request = getElement(":::PollRequest");
        if (!(request instanceof String))
            return;
        String path = (String) request;
        Map values = new HashMap();
        String error = XMLAttributeHandler.readFromDevice(m_device, path, values);
        if (error != null) {
            DebugOutput.println("MapAttribute: polling " + path + " on " + m_device.getElement("address") + " failed: " + error, 3);
            return;
        }
        Attribute polled = new DynXMLAttribute(m_device, path, values);
        Attribute old = m_lastPolled;
        m_lastPolled = polled;

        Set names = new TreeSet();
        synchronized (m_handler.m_listeners) {
            Iterator it = m_handler.m_listeners.values().iterator();
            while (it.hasNext())
                names.addAll((Set) it.next());
        }
        Iterator it = names.iterator();
        while (it.hasNext())
            fireElementChangeEvent((String) it.next(), old, polled);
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
