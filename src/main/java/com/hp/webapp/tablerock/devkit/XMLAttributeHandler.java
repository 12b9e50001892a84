package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.devkit.parser.XMLHandler;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;
import com.hp.webapp.tablerock.devkit.parser.XMLParserException;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/**
 * Flattens an XML document into a map of dotted names, for XMLAttribute, DynXMLAttribute and
 * MapAttribute. The root element is dropped; each element adds its tag name to the path; an
 * element with an "index" attribute adds ".&lt;index&gt;" after its name; its other attributes
 * are stored as "path.attrName"; its text is stored under the path.
 * <pre>
 *   &lt;layout&gt;&lt;category index="0"&gt;&lt;title&gt;res_x&lt;/title&gt;&lt;/category&gt;&lt;/layout&gt;
 *   gives  category.0.title = res_x
 * </pre>
 * The static read methods fill a map from a file or from a device and return the GlobalStrings
 * key of the error, or null when the document was read.
 */
class XMLAttributeHandler extends XMLHandler {

    /** the prefix of device paths given without a leading slash */
    static final String DEVICE_PATH_PREFIX = "/hp/device/";

    private Map m_values;

    /** paths of the open elements; the root's path is "" */
    private Stack m_paths = new Stack();

    /** {name, value} pairs of the attributes of the element just begun, not yet stored */
    private ArrayList m_pendingAttributes = new ArrayList();

    /** whether the path of the element just begun still waits for its attributes */
    private boolean m_pending = false;

    XMLAttributeHandler(Map values) {
        m_values = values;
    }

    public boolean onBeginTag(String name) {
        resolvePending();
        if (m_paths.isEmpty()) {
            m_paths.push("");
        }
        else {
            String parent = (String) m_paths.peek();
            m_paths.push(parent.length() == 0 ? name : parent + "." + name);
        }
        m_pending = true;
        return true;
    }

    public boolean onAttribute(String name, String value) {
        m_pendingAttributes.add(new String[] { name, value });
        return true;
    }

    public void onValue(String value) {
        resolvePending();
        if (m_paths.isEmpty())
            return;
        String path = (String) m_paths.peek();
        if (path.length() > 0)
            m_values.put(path, value);
    }

    public boolean onEndTag(String name) {
        resolvePending();
        if (!m_paths.isEmpty())
            m_paths.pop();
        return true;
    }

    /** Adds the index to the path of the element just begun and stores its other attributes. */
    private void resolvePending() {
        if (!m_pending)
            return;
        m_pending = false;
        String path = (String) m_paths.pop();
        boolean isRoot = m_paths.isEmpty();
        for (int i = 0; i < m_pendingAttributes.size(); i++) {
            String[] attr = (String[]) m_pendingAttributes.get(i);
            if (attr[0].equals("index") && !isRoot)
                path = path + "." + attr[1];
        }
        m_paths.push(path);
        for (int i = 0; i < m_pendingAttributes.size(); i++) {
            String[] attr = (String[]) m_pendingAttributes.get(i);
            if (attr[0].equals("index") && !isRoot)
                continue;
            m_values.put(path.length() == 0 ? attr[0] : path + "." + attr[0], attr[1]);
        }
        m_pendingAttributes.clear();
    }

    /**
     * Reads an XML file into the map.
     *
     * @return null when read, else the GlobalStrings key of the error
     */
    static String readFile(String fileName, Map values) {
        if (fileName == null || !new File(fileName).isFile()) {
            DebugOutput.println("XMLAttribute: no such file: " + fileName, 3);
            return "res_err_file_not_found";
        }
        try {
            if (!new XMLParser().parseDocument(new XMLAttributeHandler(values), fileName)) {
                DebugOutput.println("XMLAttribute: could not parse " + fileName, 3);
                return "res_parse_failed";
            }
        }
        catch (XMLParserException e) {
            DebugOutput.println("XMLAttribute: " + e.getMessage(), 3);
            return "res_err_file_not_found";
        }
        return null;
    }

    /**
     * Fetches an XML document from the device and reads it into the map.
     *
     * @return null when read, else the GlobalStrings key of the error
     */
    static String readFromDevice(Device device, String path, Map values) {
        HttpRequest request = new HttpRequest(device);
        if (!request.SendRequest(devicePath(path))) {
            LogFile.msg("XMLAttribute: cannot get " + path + ": " + request.getLastError());
            return request.getLastError();
        }
        if (!new XMLParser().parseStream(new XMLAttributeHandler(values), request.getResponseStream())) {
            DebugOutput.println("XMLAttribute: could not parse " + path, 3);
            return "res_parse_failed";
        }
        return null;
    }

    /**
     * Returns the device path for a path: paths starting with "/" stay as they are; other paths
     * are taken under /hp/device/.
     */
    static String devicePath(String path) {
        if (path == null)
            return null;
        if (path.startsWith("/"))
            return path;
        return DEVICE_PATH_PREFIX + path;
    }
}
