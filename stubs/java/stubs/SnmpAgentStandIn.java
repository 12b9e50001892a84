package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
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

/**
 * Stand-in for a printer's SNMP agent (the real device is outside this program): an SNMP4J
 * responder on 127.0.0.1 UDP answering GET, GETNEXT and SET from the OID=value lines of
 * DATA/oids.txt (read again on each request, so a person or a test can edit it while it runs;
 * integer values are sent as INTEGER, others as OCTET STRING). A SET of OIDs it holds keeps the
 * new values in memory, over those of the file, until it stops; a SET of an OID it does not hold
 * is refused (noCreation, noSuchName in SNMPv1) and sets nothing.
 * DATA/agent.properties gives its access: "community" for SNMPv1/v2c, and the SNMPv3 user
 * "v3User" with "v3AuthPassword" (HMAC-SHA-256) and "v3PrivPassword" (AES-128).
 */
public class SnmpAgentStandIn implements CommandResponder {

    private final File dataDir;
    private final int requestedPort;
    private final Properties settings = new Properties();
    private final Map<OID, Variable> sets = new TreeMap<OID, Variable>();
    private Snmp snmp;
    private DefaultUdpTransportMapping transport;

    public SnmpAgentStandIn(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.requestedPort = port;
        File file = new File(dataDir, "agent.properties");
        if (file.isFile()) {
            FileInputStream in = new FileInputStream(file);
            settings.load(in);
            in.close();
        }
    }

    public SnmpAgentStandIn start() throws IOException {
        // like most printers, report wrong SNMPv3 credentials without authentication, so that the
        // manager can read the report
        SNMP4JSettings.setReportSecurityLevelStrategy(SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
        transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + requestedPort));
        byte[] engineId = MPv3.createLocalEngineID(new OctetString("toolbox-agent-" + System.nanoTime()));
        USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), new OctetString(engineId), 0);
        usm.addUser(new UsmUser(new OctetString(settings.getProperty("v3User", "toolbox")), AuthHMAC192SHA256.ID,
                new OctetString(settings.getProperty("v3AuthPassword", "authpass1")), PrivAES128.ID,
                new OctetString(settings.getProperty("v3PrivPassword", "privpass1"))));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        snmp = new Snmp(dispatcher, transport);
        snmp.addCommandResponder(this);
        snmp.listen();
        return this;
    }

    public void stop() throws IOException {
        if (snmp != null)
            snmp.close();
    }

    public int getPort() {
        return transport.getListenAddress().getPort();
    }

    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        if (request == null)
            return;
        if (event.getSecurityModel() == SecurityModel.SECURITY_MODEL_USM) {
            if (event.getSecurityLevel() != SecurityLevel.AUTH_PRIV)
                return;
        }
        else if (!settings.getProperty("community", "public").equals(new String(event.getSecurityName()))) {
            return;
        }
        TreeMap<OID, Variable> values = readValues();
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(0);
        response.setErrorIndex(0);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            if (request.getType() == PDU.GET) {
                Variable value = values.get(vb.getOid());
                vb.setVariable(value == null ? Null.noSuchObject : value);
            }
            else if (request.getType() == PDU.GETNEXT) {
                Map.Entry<OID, Variable> next = values.higherEntry(vb.getOid());
                if (next == null) {
                    vb.setVariable(Null.endOfMibView);
                }
                else {
                    vb.setOid(next.getKey());
                    vb.setVariable(next.getValue());
                }
            }
            else if (request.getType() == PDU.SET && !values.containsKey(vb.getOid()) && response.getErrorStatus() == 0) {
                // an object the agent does not hold cannot be set (SNMPv1 has no noCreation)
                response.setErrorStatus(event.getMessageProcessingModel() == MessageProcessingModel.MPv1 ? PDU.noSuchName : PDU.noCreation);
                response.setErrorIndex(i + 1);
            }
        }
        if (request.getType() == PDU.SET && response.getErrorStatus() == 0) {
            synchronized (sets) {
                for (int i = 0; i < request.size(); i++)
                    sets.put(request.get(i).getOid(), request.get(i).getVariable());
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
        }
        catch (Exception e) {
            System.out.println("SnmpAgentStandIn: cannot answer: " + e);
        }
        event.setProcessed(true);
    }

    /** The values of DATA/oids.txt, with the SETs received so far laid over them. */
    private TreeMap<OID, Variable> readValues() {
        TreeMap<OID, Variable> values = new TreeMap<OID, Variable>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dataDir, "oids.txt")), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('=');
                if (line.trim().startsWith("#") || eq < 0)
                    continue;
                String value = line.substring(eq + 1).trim();
                values.put(new OID(line.substring(0, eq).trim()),
                        value.matches("-?[0-9]{1,9}") ? (Variable) new Integer32(Integer.parseInt(value)) : new OctetString(value));
            }
            in.close();
        }
        catch (IOException e) {
            System.out.println("SnmpAgentStandIn: cannot read oids.txt: " + e);
        }
        synchronized (sets) {
            values.putAll(sets);
        }
        return values;
    }
}
