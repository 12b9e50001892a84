package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.devkit.proxy.HttpResponse;

import java.io.UnsupportedEncodingException;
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
public class MapAttribute extends PollingAttribute {

    /** where setMultipleElements posts */
    private static final String SET_PATH = "/hp/device/set";

    /** where getDynElement asks */
    private static final String GET_PATH = "/hp/device/get";

    /** the attribute of the poll before */
    private Attribute m_lastPolled;

    public MapAttribute(Device device) {
        super(device);
    }

    /** Copy constructor: copies the device data, not the control elements, listeners or polling. */
    public MapAttribute(MapAttribute attribute) {
        super(attribute);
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
        putUpdate(mode, path, values);
        return true;
    }

    /** Asks the device for the element; see the class comment. */
    public Object getDynElement(String name, String index) {
        String fullName = (index == null) ? name : name + "." + index;
        HttpRequest request = new HttpRequest(m_device);
        if (request.SendRequest(GET_PATH + "?name=" + HttpRequest.encode(fullName))) {
            String value;
            try {
                value = new String(request.getResponseContent(),
                    HttpRequest.charsetOf(new HttpResponse(request.getResponseCode(),
                        request.getResponseHeaders()).getHeaderValue("Content-Type"), "UTF-8")).trim();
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
            body.append(HttpRequest.encode((String) entry.getKey())).append("=")
                .append(HttpRequest.encode(entry.getValue().toString()));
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

    /** Fetches the poll request and fires the result to the listeners. */
    protected void poll() {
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
}
