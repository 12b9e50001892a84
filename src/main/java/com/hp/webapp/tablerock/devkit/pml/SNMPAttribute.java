package com.hp.webapp.tablerock.devkit.pml;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.PollingAttribute;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.w3c.dom.Document;

/**
 * The language attribute of SNMP devices (also their "MapEmbeddedAttribute"): elements read and
 * written through SNMP4J.
 * <ul>
 * <li>Names: the product's OID map, the file named by the device element "oidMap" in the product
 * folder (name=OID lines), gives the OID of each name; "name.suffix" is the OID of name followed by
 * the suffix; a name made of digits and dots is an OID itself. Other names are only kept locally.</li>
 * <li>The agent is at the device address's host, UDP port from the setting "SNMPPort" (default
 * 161). The device element "snmpVersion" is "2c" (default, community from "snmpCommunity",
 * default "public") or "3": SNMPv3 with the credentials accepted by testVersionAccess (always
 * HMAC-SHA-256 authentication and AES-128 privacy); until then isSNMPv3Required() is true (the
 * pages that need the device ask for them first) and requests go as SNMPv2c, which devices that
 * take only SNMPv3 do not answer.
 * Timeout "SNMPTimeout" ms (default 1500), one retry.</li>
 * <li>getDynElement(name, index) GETs name (or name + "." + index), keeps and returns the value
 * as text; getNextElement(name) GETNEXTs and returns {next OID (dotted), value as text}, or null at
 * the end of the MIB or when the device does not answer.</li>
 * <li>update(mode, target): target lists names or OIDs separated by commas or blanks; each is
 * GOT and kept under that name; one ending in ".*" is walked with GETNEXT and each value is kept
 * under the prefix followed by the rest of its OID (e.g. "AlertTable.*" gives
 * "AlertTable.2.1.29"). "Complete" first drops all but the control elements (":::..."),
 * "NoUpdate" does nothing. False, with the last error set, when the device does not answer.</li>
 * <li>setMultipleElements(map) SETs the mapped names (digits as INTEGER, else OCTET STRING);
 * ":::" names and unmapped names are only set locally.</li>
 * <li>Polling: ":::PollingState" = ":::StartPolling" (with any ":::PollRequest") polls every
 * ":::PollRate" ms (Integer or String; default the device's "defaultPollRate", else 10000) while
 * the attribute has listeners: it GETs "JobInfoChangeId" and "PrinterStatus" and walks
 * "AlertTableOid", then fires "JobInfoChangeId" (old, new id) when the id changed, ":::Idle"
 * when PrinterStatus became 3 (idle), and ":::Alerts" (old, new table as text) on the first poll
 * and whenever the alert table changed. ":::StopPolling" stops.</li>
 * </ul>
 * Errors are GlobalStrings keys: res_err_device_not_available (no answer, or SNMPv3 credentials
 * missing), res_err_unknown (the device reported an error).
 */
public class SNMPAttribute extends PollingAttribute {

    /** name -> OID (dotted) */
    private Map m_oidMap;

    private Snmp m_snmp;

    /** guards the SNMP session: one request at a time */
    private Object m_snmpLock = new Object();

    /** the accepted SNMPv3 credentials, null until testVersionAccess accepts some */
    private volatile String m_v3User;
    private String m_v3AuthPassword;
    private String m_v3PrivPassword;

    /** the credentials the SNMP session's USM holds */
    private String m_usmCredentials;

    private String m_lastJobId;
    private String m_lastStatus;
    private String m_lastAlerts;

    public SNMPAttribute(Device device) {
        super(device);
    }

    /** Copy constructor: the elements only (for the pages). */
    public SNMPAttribute(SNMPAttribute attribute) {
        super(attribute);
        setLastError(attribute.getLastError());
    }

    public Attribute duplicate() {
        return new SNMPAttribute(this);
    }

    /** Tells whether the device is set to SNMPv3 and no credentials were accepted yet. */
    public boolean isSNMPv3Required() {
        return "3".equals(m_device.getElement("snmpVersion")) && m_v3User == null;
    }

    /**
     * Tests SNMPv3 access with the settings saved under "configXML" for this device (see
     * ProcessSNMPv3Settings): on success they become the credentials of this attribute.
     *
     * @return true when the device refused them, false when it answered
     * @throws PrinterObjectAttributeException when no settings are saved or the device does not
     *                                         answer at all
     */
    public boolean testVersionAccess() throws PrinterObjectAttributeException {
        String address = (String) m_device.getElement("address");
        Object config = PersistenceManager.GetObject("configXML", address);
        if (config == null)
            throw new PrinterObjectAttributeException("No SNMPv3 settings saved for " + address);
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(config.toString().getBytes("UTF-8")));
        }
        catch (Exception e) {
            throw new PrinterObjectAttributeException("Bad SNMPv3 settings for " + address + ": " + e);
        }
        String user = text(document, "Username");
        String authPassword = text(document, "AuthenticationPassword");
        String privPassword = text(document, "PrivacyPassword");
        // SNMPv3 keys cannot be made from passwords shorter than 8 characters: no device takes them
        if (user == null || authPassword == null || authPassword.length() < 8 || privPassword == null || privPassword.length() < 8)
            return true;

        PDU pdu = new ScopedPDU();
        pdu.setType(PDU.GETNEXT);
        pdu.add(new VariableBinding(new OID("1.3.6.1")));
        PDU response;
        try {
            response = send(pdu, v3Target(user, authPassword, privPassword));
        }
        catch (IOException e) {
            throw new PrinterObjectAttributeException("SNMP failed for " + address + ": " + e);
        }
        if (response == null)
            throw new PrinterObjectAttributeException("The device " + address + " does not answer");
        if (response.getType() == PDU.REPORT || response.getErrorStatus() != 0) {
            DebugOutput.println("SNMPAttribute: SNMPv3 access to " + address + " refused: " + response, 3);
            return true;
        }
        synchronized (this) {
            m_v3User = user;
            m_v3AuthPassword = authPassword;
            m_v3PrivPassword = privPassword;
        }
        return false;
    }

    private static String text(Document document, String tag) {
        if (document.getElementsByTagName(tag).getLength() == 0)
            return null;
        String value = document.getElementsByTagName(tag).item(0).getTextContent();
        return "null".equals(value) ? null : value;
    }

    /** Returns the OID of the name (see the class comment), or null when it has none. */
    private OID resolve(String name) {
        if (name == null)
            return null;
        if (name.matches("[0-9]+(\\.[0-9]+)+"))
            return new OID(name);
        Map map = getOidMap();
        String suffix = "";
        String prefix = name;
        while (true) {
            String oid = (String) map.get(prefix);
            if (oid != null)
                return new OID(oid + suffix);
            int dot = prefix.lastIndexOf('.');
            if (dot < 0)
                return null;
            suffix = prefix.substring(dot) + suffix;
            prefix = prefix.substring(0, dot);
        }
    }

    private synchronized Map getOidMap() {
        if (m_oidMap == null) {
            m_oidMap = new HashMap();
            String file = (String) m_device.getElement("oidMap");
            if (file != null) {
                File path = new File(Preferences.getValue("HomePath") + "products/" + m_device.getElement("product") + "/" + file);
                try {
                    m_oidMap.putAll(Preferences.read(path));
                }
                catch (IOException e) {
                    DebugOutput.println("SNMPAttribute: cannot read the OID map " + path + ": " + e, 1);
                }
            }
        }
        return m_oidMap;
    }

    /** GETs the element; see the class comment. */
    public Object getDynElement(String name, String index) {
        String fullName = (index == null) ? name : name + "." + index;
        OID oid = resolve(fullName);
        if (oid == null)
            return getElement(fullName);
        VariableBinding vb = request(PDU.GET, oid);
        if (vb == null || vb.getVariable().isException())
            return getElement(fullName);
        String value = vb.getVariable().toString();
        setElement(fullName, value);
        return value;
    }

    /** GETNEXTs from the element; see the class comment. */
    public Object[] getNextElement(String name) {
        OID oid = resolve(name);
        if (oid == null)
            return null;
        VariableBinding vb = request(PDU.GETNEXT, oid);
        if (vb == null || vb.getVariable().isException())
            return null;
        return new Object[] { vb.getOid().toDottedString(), vb.getVariable().toString() };
    }

    /** Reads the target's elements from the device; see the class comment. */
    public boolean update(String mode, String target) {
        if ("NoUpdate".equals(mode))
            return true;
        Map values = new HashMap();
        String[] names = (target == null) ? new String[0] : target.trim().split("[,\\s]+");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() == 0)
                continue;
            boolean ok = names[i].endsWith(".*") ? walk(names[i].substring(0, names[i].length() - 2), values)
                : get(names[i], values);
            if (!ok)
                return false;
        }
        putUpdate(mode, target, values);
        return true;
    }

    /** GETs one name into the map; false when the device did not answer. */
    private boolean get(String name, Map values) {
        OID oid = resolve(name);
        if (oid == null)
            return true;
        VariableBinding vb = request(PDU.GET, oid);
        if (vb == null)
            return false;
        if (!vb.getVariable().isException())
            values.put(name, vb.getVariable().toString());
        return true;
    }

    /** Walks the subtree of the name into the map; false when the device did not answer. */
    private boolean walk(String name, Map values) {
        OID root = resolve(name);
        if (root == null)
            return true;
        OID oid = root;
        while (true) {
            VariableBinding vb = request(PDU.GETNEXT, oid);
            if (vb == null)
                return false;
            if (vb.getVariable().isException() || !vb.getOid().startsWith(root) || vb.getOid().compareTo(oid) <= 0)
                return true;
            oid = vb.getOid();
            String rest = oid.toDottedString().substring(root.toDottedString().length());
            values.put(name + rest, vb.getVariable().toString());
        }
    }

    /** SETs the mapped elements; see the class comment. */
    public boolean setMultipleElements(Map elements) {
        PDU pdu = new PDU();
        pdu.setType(PDU.SET);
        Map sent = new TreeMap();
        Iterator it = elements.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() == null || entry.getValue() == null)
                continue;
            String name = entry.getKey().toString();
            OID oid = name.startsWith(":::") ? null : resolve(name);
            if (oid == null) {
                setElement(name, entry.getValue());
                continue;
            }
            String value = entry.getValue().toString();
            Variable variable = value.matches("-?[0-9]{1,9}") ? (Variable) new Integer32(Integer.parseInt(value)) : new OctetString(value);
            pdu.add(new VariableBinding(oid, variable));
            sent.put(name, value);
        }
        if (pdu.size() == 0)
            return true;
        PDU response = sendToDevice(pdu);
        if (response == null)
            return false;
        if (response.getErrorStatus() != 0) {
            setLastError("res_err_unknown");
            LogFile.msg("SNMPAttribute: the device " + m_device.getElement("address") + " refused the elements: " + response.getErrorStatusText());
            return false;
        }
        synchronized (this) {
            m_Tree.putAll(sent);
        }
        setLastError(null);
        return true;
    }

    /** Sends one GET or GETNEXT; returns its first binding, or null (last error set) when it failed. */
    private VariableBinding request(int type, OID oid) {
        PDU pdu = new PDU();
        pdu.setType(type);
        pdu.add(new VariableBinding(oid));
        PDU response = sendToDevice(pdu);
        if (response == null)
            return null;
        if (response.getErrorStatus() == PDU.noSuchName)
            return new VariableBinding(oid, type == PDU.GET ? Null.noSuchObject : Null.endOfMibView);
        if (response.getErrorStatus() != 0 || response.size() == 0) {
            setLastError("res_err_unknown");
            return null;
        }
        setLastError(null);
        return response.get(0);
    }

    /** Sends the PDU with this device's version and credentials; null (last error set) on failure. */
    private PDU sendToDevice(PDU pdu) {
        Target target = null;
        String address = (String) m_device.getElement("address");
        String version = (String) m_device.getElement("snmpVersion");
        if ("3".equals(version)) {
            synchronized (this) {
                if (m_v3User != null) {
                    target = v3Target(m_v3User, m_v3AuthPassword, m_v3PrivPassword);
                    ScopedPDU scoped = new ScopedPDU();
                    scoped.setType(pdu.getType());
                    scoped.addAll(pdu.getVariableBindings());
                    pdu = scoped;
                }
            }
        }
        if (target == null) {
            // also SNMPv3 devices before their credentials are given: those that take SNMPv2c
            // reads answer them
            String community = (String) m_device.getElement("snmpCommunity");
            CommunityTarget communityTarget = new CommunityTarget(agentAddress(), new OctetString(community == null ? "public" : community));
            communityTarget.setVersion(SnmpConstants.version2c);
            target = communityTarget;
        }
        PDU response = null;
        try {
            response = send(pdu, target);
        }
        catch (IOException e) {
            DebugOutput.println("SNMPAttribute: " + address + ": " + e, 2);
        }
        if (response == null || response.getType() == PDU.REPORT) {
            LogFile.msg("SNMPAttribute: no answer from " + address + " for " + pdu.getVariableBindings());
            setLastError("res_err_device_not_available");
            return null;
        }
        return response;
    }

    private Target v3Target(String user, String authPassword, String privPassword) {
        synchronized (m_snmpLock) {
            Snmp snmp;
            try {
                snmp = getSnmp();
            }
            catch (IOException e) {
                return null;
            }
            OctetString name = new OctetString(user);
            String credentials = user + "\n" + authPassword + "\n" + privPassword;
            USM usm = snmp.getUSM();
            if (!credentials.equals(m_usmCredentials)) {
                // making the keys takes a while: only when the credentials change
                m_usmCredentials = credentials;
                usm.removeAllUsers(name);
                usm.addUser(new UsmUser(name, AuthHMAC192SHA256.ID, new OctetString(authPassword), PrivAES128.ID,
                    new OctetString(privPassword)));
            }
            UserTarget target = new UserTarget();
            target.setAddress(agentAddress());
            target.setVersion(SnmpConstants.version3);
            target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
            target.setSecurityName(name);
            return target;
        }
    }

    private PDU send(PDU pdu, Target target) throws IOException {
        if (target == null)
            return null;
        target.setTimeout(Preferences.getInt("SNMPTimeout", 1500));
        target.setRetries(1);
        synchronized (m_snmpLock) {
            ResponseEvent event = getSnmp().send(pdu, target);
            return (event == null) ? null : event.getResponse();
        }
    }

    private UdpAddress agentAddress() {
        String address = (String) m_device.getElement("address");
        String host = address.indexOf(':') >= 0 ? address.substring(0, address.indexOf(':')) : address;
        return new UdpAddress(host + "/" + Preferences.getInt("SNMPPort", 161));
    }

    private Snmp getSnmp() throws IOException {
        synchronized (m_snmpLock) {
            if (m_snmp == null) {
                // an own USM, not the process-wide one: each device has its own SNMPv3 users
                USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), new OctetString(MPv3.createLocalEngineID()), 0);
                MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
                dispatcher.addMessageProcessingModel(new MPv2c());
                dispatcher.addMessageProcessingModel(new MPv3(usm));
                Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
                snmp.listen();
                m_snmp = snmp;
            }
            return m_snmp;
        }
    }

    /** Reads the polled elements and fires their changes; see the class comment. */
    protected void poll() {
        if (getElement(":::PollRequest") == null)
            return;
        Map values = new HashMap();
        if (!get("JobInfoChangeId", values) || !get("PrinterStatus", values) || !walk("AlertTableOid", values))
            return;
        String jobId = (String) values.get("JobInfoChangeId");
        String status = (String) values.get("PrinterStatus");
        StringBuffer alerts = new StringBuffer();
        Iterator it = new TreeMap(values).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((String) entry.getKey()).startsWith("AlertTableOid."))
                alerts.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        synchronized (this) {
            m_Tree.putAll(values);
        }
        String oldJobId = m_lastJobId;
        String oldStatus = m_lastStatus;
        String oldAlerts = m_lastAlerts;
        m_lastJobId = jobId;
        m_lastStatus = status;
        m_lastAlerts = alerts.toString();
        if (oldJobId != null && jobId != null && !jobId.equals(oldJobId))
            fireElementChangeEvent("JobInfoChangeId", oldJobId, jobId);
        if (oldStatus != null && "3".equals(status) && !"3".equals(oldStatus))
            fireElementChangeEvent(":::Idle", oldStatus, status);
        if (!m_lastAlerts.equals(oldAlerts))
            fireElementChangeEvent(":::Alerts", oldAlerts, m_lastAlerts);
    }
}
