package com.hp.webapp.tablerock;

import static com.hp.webapp.tablerock.ToolboxFixture.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.devkit.pml.SNMPAttribute;

import stubs.DeviceStandIn;
import stubs.SnmpAgentStandIn;

/**
 * The sample SNMP printer (SNMPv3): its information page asks for the SNMPv3 credentials first
 * and checks them with the SNMP agent stand-in; and the SNMP language attribute's reads and
 * polling, which the printer-object alerts rest on.
 */
public class SnmpRequestsTest {

    /** Starts the web application with one SNMP printer whose agent listens on the port (0: none). */
    private static ToolboxFixture start(DeviceStandIn[] device, boolean withAgent, SnmpAgentStandIn[] agent) throws Exception {
        ToolboxFixture fixture = new ToolboxFixture();
        device[0] = fixture.addDevice("snmpprinter", "Network");
        int port = 1;
        if (withAgent) {
            agent[0] = new SnmpAgentStandIn(device[0].getDataDir(), 0).start();
            port = agent[0].getPort();
        }
        fixture.setPreference("SNMPPort", String.valueOf(port));
        fixture.setPreference("SNMPTimeout", "300");
        return fixture.start();
    }

    @Test
    public void informationPageAsksForSnmpv3CredentialsAndReturnsOnceTheDeviceTakesThem() throws Exception {
        DeviceStandIn[] device = new DeviceStandIn[1];
        SnmpAgentStandIn[] agent = new SnmpAgentStandIn[1];
        ToolboxFixture fixture = start(device, true, agent);
        try {
            String address = device[0].getAddress();
            String infoPage = "/Toolbox/controller/infoPages/" + address + "/infoPage.jsp?device=" + address
                    + "&infoPageJSPFile=SystemPage.jsp&infoPageXMLFile=SysDescr,SysName,SysLocation,PageCount";
            String pages = fixture.get("/Toolbox/controller/device/" + address + "/DeviceContent.jsp?device=" + address + "&cat=0&pos=0").body;
            assertTrue(pages, pages.contains(infoPage.replace("&", "&amp;")));

            ToolboxFixture.Response asked = fixture.get(infoPage);
            String authentication = "/Toolbox/controller/SNMPv3Authentication/" + address
                    + "?SNMPv3Authentication=SNMPv3Authentication.jsp&osDev=" + address;
            assertEquals(302, asked.status);
            assertTrue(asked.location, asked.location.endsWith(authentication));
            String form = fixture.get(asked.location).body;
            String settings = "/Toolbox/controller/SNMPv3Settings/" + address + "/servlet.controller";
            assertTrue(form, form.contains("action=\"" + settings + "\"") && form.contains("name=\"PrivacyPassword\""));

            String credentials = "osDev=" + address + "&Username=toolbox&PrivacyPassword=priv-secret&AuthenticationPassword=";
            ToolboxFixture.Response empty = fixture.post(settings, credentials);
            assertTrue(empty.location, empty.location.endsWith(authentication + "&SNMPv3SettingsError=true"));
            assertTrue(fixture.get(empty.location).body.contains(text("res_SNMPv3_fields_required")));

            ToolboxFixture.Response wrong = fixture.post(settings, credentials + "wrong-secret");
            assertTrue(wrong.location, wrong.location.endsWith(authentication + "&SNMPv3AuthenticationError=true"));
            assertTrue(fixture.get(wrong.location).body.contains(text("res_SNMPv3_refused")));

            ToolboxFixture.Response right = fixture.post(settings, credentials + "auth-secret");
            assertTrue(right.location, right.location.endsWith(infoPage));
            String shown = fixture.browse(right.location).body;
            assertTrue(shown, shown.contains(text("res_system_page")) && shown.contains("Sample SNMP Printer") && shown.contains("12840"));
            assertFalse(new File(fixture.webRoot, "persist/configXML@" + address.replace(':', '_') + ".ser").exists());
            assertEquals(200, fixture.get(infoPage).status);
        }
        finally {
            fixture.stop();
            agent[0].stop();
        }
    }

    @Test
    public void credentialsOfADeviceThatDoesNotAnswerLeadToTheErrorPage() throws Exception {
        DeviceStandIn[] device = new DeviceStandIn[1];
        ToolboxFixture fixture = start(device, false, null);
        try {
            String address = device[0].getAddress();
            String infoPage = "/Toolbox/controller/infoPages/" + address + "/infoPage.jsp?device=" + address
                    + "&infoPageJSPFile=SystemPage.jsp&infoPageXMLFile=SysDescr";
            assertEquals(302, fixture.get(infoPage).status);
            ToolboxFixture.Response failed = fixture.post("/Toolbox/controller/SNMPv3Settings/" + address + "/servlet.controller",
                    "osDev=" + address + "&Username=toolbox&PrivacyPassword=priv-secret&AuthenticationPassword=auth-secret");
            assertEquals(200, failed.status);
            assertTrue(failed.body, failed.body.contains(text("res_err_file_not_found")));
        }
        finally {
            fixture.stop();
        }
    }

    /** Records the element changes it is told of. */
    private static class Recorder implements ElementChangeListener {
        final List<String> changes = Collections.synchronizedList(new ArrayList<String>());

        public void elementChange(ElementChangeEvent event) {
            changes.add(event.getElemName() + "=" + event.getNewValue());
        }
    }

    @Test
    public void snmpAttributeReadsByNameWalksAndPollsTheChanges() throws Exception {
        File home = Files.createTempDirectory("snmphome").toFile();
        File data = stubs.ToolboxServer.copyWebApp(new File("stubs/devices/snmpprinter"), new File(home, "agent"));
        stubs.ToolboxServer.copyWebApp(new File("src/main/webapp/products/snmpprinter"), new File(home, "products/snmpprinter"));
        Files.write(new File(home, "products/snmpprinter/device.txt").toPath(), "language=snmp\noidMap=oids.txt\nsnmpVersion=2c\n".getBytes("UTF-8"));
        SnmpAgentStandIn agent = new SnmpAgentStandIn(data, 0).start();
        FileWriter preferences = new FileWriter(new File(home, "preferences.txt"));
        preferences.write("SNMPPort=" + agent.getPort() + "\nSNMPTimeout=300\n");
        preferences.close();
        Preferences.load(new File(home, "preferences.txt").getPath(), home.getPath());
        try {
            SNMPAttribute snmp = (SNMPAttribute) new Device("127.0.0.1:1", "snmpprinter", "Network", null).getElement("DeviceLanguageAttribute");
            assertEquals("en", snmp.getDynElement("AlertsLocalization", "1"));
            assertArrayEquals(new Object[] { "1.3.6.1.2.1.43.7.1.1.2.1.1", "en" }, snmp.getNextElement("1.3.6.1.2.1.43.5.1.1.2.1"));
            assertTrue(snmp.update("Complete", "SysName Supplies.*"));
            assertEquals("snmpprinter", snmp.getElement("SysName"));
            assertEquals("62", snmp.getElement("Supplies.9.1.1"));
            assertNull(snmp.getElement("AlertsLocalization.1"));

            // the first poll reports the alert table; then a new job and the printer turning idle
            File oids = new File(data, "oids.txt");
            String values = new String(Files.readAllBytes(oids.toPath()), "UTF-8");
            write(oids, values.replace(".25.3.5.1.1.1=3", ".25.3.5.1.1.1=4") + "1.3.6.1.2.1.43.18.1.1.2.1.29=3\n");
            Recorder recorder = new Recorder();
            java.util.Set names = new java.util.HashSet();
            Collections.addAll(names, "JobInfoChangeId", ":::Idle", ":::Alerts");
            snmp.addElementChangeListener(recorder, names);
            snmp.setElement(":::PollRate", new Integer(100));
            snmp.setElement(":::PollRequest", "GET Printer Object Alerts");
            snmp.setElement(":::PollingState", ":::StartPolling");
            waitFor(recorder, 1);
            write(oids, values.replace(".6.5.1.0=1", ".6.5.1.0=2") + "1.3.6.1.2.1.43.18.1.1.2.1.29=3\n");
            waitFor(recorder, 3);
            snmp.setElement(":::PollingState", ":::StopPolling");
            assertEquals("[:::Alerts=AlertTableOid.2.1.29=3\n, JobInfoChangeId=2, :::Idle=3]", recorder.changes.toString());
        }
        finally {
            agent.stop();
        }
    }

    /** Replaces the file at once, so that the agent never reads half of it. */
    private static void write(File file, String content) throws Exception {
        File next = new File(file.getPath() + ".next");
        Files.write(next.toPath(), content.getBytes("UTF-8"));
        Files.move(next.toPath(), file.toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    private static void waitFor(Recorder recorder, int count) throws InterruptedException {
        for (int i = 0; i < 100 && recorder.changes.size() < count; i++)
            Thread.sleep(50);
    }
}
