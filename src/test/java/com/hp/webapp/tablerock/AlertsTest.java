package com.hp.webapp.tablerock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

import stubs.DeviceStandIn;
import stubs.SnmpAgentStandIn;
import stubs.StatusClientStandIn;

/**
 * Status alerts: the XML and SNMP devices' alert handlers fire the alerts their stand-ins
 * report, e-mail alerts reach the SMTP server (GreenMail), and the alerts test page drives the XML
 * handler's test path. A test listener is registered on the device's handler of the running
 * program, as ClientAlerts and EmailAlertsMonitor are.
 */
public class AlertsTest {

    private ToolboxFixture fixture;
    private GreenMail mail;
    private SnmpAgentStandIn agent;
    private StatusClientStandIn client;

    /**
     * Each resource field stays null unless the test created it, so each is stopped only if it was
     * set; a test that fails early still releases what it did start.
     */
    @After
    public void stop() throws Exception {
        if (fixture != null)
            fixture.stop();
        if (mail != null)
            mail.stop();
        if (agent != null)
            agent.stop();
        if (client != null)
            client.close();
    }

    /** Keeps the events of a device's alert handler; the alert sets are copied on arrival. */
    static class Events implements ElementChangeListener {
        /**
         * Each entry is {element name, recorded value}, kept in arrival order.
         */
        private final List<Object[]> events = new ArrayList<Object[]>();
        /**
         * Index of the first event that no await has consumed yet; awaits scan forward from here,
         * so an event already returned or skipped is never matched again.
         */
        private int next = 0;

        public synchronized void elementChange(ElementChangeEvent event) {
            // A Map value is reduced to the Set held by its first entry, copied into a new
            // HashSet; an AlertInfo is cloned. Either way, the recorded value does not change if
            // the handler later changes its own objects.
            Object value = event.getNewValue();
            if (value instanceof Map)
                value = new HashSet((Set) ((Map) value).values().iterator().next());
            else if (value instanceof AlertInfo) {
                try {
                    value = ((AlertInfo) value).clone();
                }
                catch (CloneNotSupportedException e) {
                    // elementChange declares no checked exceptions, so a failed clone is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
            events.add(new Object[] { event.getElemName(), value });
            // Wakes any thread blocked in await so it rescans the new event.
            notifyAll();
        }

        /** Waits (10 s at most) for the next event of that name whose value the check accepts. */
        synchronized Object await(String name, java.util.function.Predicate<Object> check) throws InterruptedException {
            // The deadline is fixed once, so all waits of one call share the same 10 seconds.
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                // Events whose name or value does not match are passed over for good, because next
                // moves past them.
                for (; next < events.size(); next++) {
                    Object[] event = events.get(next);
                    // On a match, next is moved past the returned event, so the following await
                    // starts after it.
                    if (event[0].equals(name) && check.test(event[1]))
                        return events.get(next++)[1];
                }
                long left = end - System.currentTimeMillis();
                // The test fails here once the deadline has passed. This check also keeps wait
                // from getting 0, which would wait without limit, or a negative time, which wait
                // rejects.
                assertTrue("no " + name + " event; events: " + describe(), left > 0);
                // wait releases the monitor, so elementChange can add events meanwhile; after a
                // wake-up or timeout the loop rescans from next.
                wait(left);
            }
        }

        /** Waits for an alert set of that group holding the named alert, and returns the alert. */
        AlertInfo awaitAlert(String group, String alertName) throws InterruptedException {
            // The predicate accepts only a set that holds the named alert; the alert is then
            // looked up again in the returned set.
            return find((Set) await(group, set -> find((Set) set, alertName) != null), alertName);
        }

        /**
         * Waits for an empty set of that group, meaning the handler has cleared every alert in it.
         */
        void awaitEmpty(String group) throws InterruptedException {
            await(group, set -> ((Set) set).isEmpty());
        }

        /**
         * Builds the failure text from every recorded event, consumed or not; sets are shown as
         * the names of their alerts.
         */
        private String describe() {
            StringBuffer sb = new StringBuffer();
            for (Object[] event : events)
                sb.append(event[0]).append('=').append(event[1] instanceof Set ? names((Set) event[1]) : event[1]).append(' ');
            return sb.toString();
        }
    }

    /**
     * Returns the first alert with that name, or null if there is none; name must be non-null, and
     * every element must be an AlertInfo.
     */
    static AlertInfo find(Set alerts, String name) {
        for (Object alert : alerts)
            if (name.equals(((AlertInfo) alert).getName()))
                return (AlertInfo) alert;
        return null;
    }

    /**
     * Duplicate names collapse, so the result can be smaller than the set of alerts.
     */
    static Set<String> names(Set alerts) {
        Set<String> names = new HashSet<String>();
        for (Object alert : alerts)
            names.add(((AlertInfo) alert).getName());
        return names;
    }

    /** Starts the program with the device, its alerts polled every 200 ms. */
    private DeviceStandIn startWith(String product, String connection) throws Exception {
        fixture = new ToolboxFixture();
        DeviceStandIn device = fixture.addDevice(product, connection);
        fixture.setPreference("StatusClientPort", "0");  // no status client of another run
        // The path is set before SaveObject, so the poll rate is saved under this fixture's web
        // root for the device's address.
        PersistenceManager.SetPath(fixture.webRoot.getPath());
        // With a 200 ms poll rate, the 10-second waits in Events cover many polls.
        PersistenceManager.SaveObject("alertsPollRate", "200", device.getAddress());
        return device;
    }

    /** Registers a test listener on the device's alert handler in the running program. */
    private Events listen(DeviceStandIn device, String... groups) throws Exception {
        // DeviceManager.current() is the running program, so this must follow fixture.start().
        Attribute handler = (Attribute) DeviceManager.current().getDevice(device.getAddress()).getElement("DeviceAlertsHandler");
        Events events = new Events();
        // The listener is added for the given element names only, such as errorAlerts or
        // supplyAlerts.
        handler.addElementChangeListener(events, new HashSet<String>(java.util.Arrays.asList(groups)));
        return events;
    }

    /** Sets values of the XML stand-in's alerts page (element name -> value), as a person edits it. */
    private static void setAlerts(DeviceStandIn device, String... nameValues) throws Exception {
        // nameValues alternates element name and new value; an odd count fails on nameValues[i +
        // 1].
        File file = new File(device.getDataDir(), "hp/device/alerts.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        for (int i = 0; i < nameValues.length; i += 2)
            xml = xml.replaceAll("<" + nameValues[i] + ">[^<]*</", "<" + nameValues[i] + ">" + nameValues[i + 1] + "</");
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), xml.getBytes("UTF-8"));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Starts the SNMP printer's agent stand-in (SNMPv2c for the test) with the HTTP stand-in. */
    private DeviceStandIn startSnmpPrinter(String connection) throws Exception {
        DeviceStandIn device = startWith("snmpprinter", connection);
        // Port 0 lets the agent take a free port, which is then given to the program through
        // SNMPPort.
        agent = new SnmpAgentStandIn(device.getDataDir(), 0).start();
        fixture.setPreference("SNMPPort", String.valueOf(agent.getPort()));
        fixture.setPreference("SNMPTimeout", "500");
        // Appends the version line to the product's device.txt in this fixture's web root, before
        // the program starts.
        Files.write(new File(fixture.webRoot, "products/snmpprinter/device.txt").toPath(), "\nsnmpVersion=2c\n".getBytes("UTF-8"),
                java.nio.file.StandardOpenOption.APPEND);
        return device;
    }

    /** The agent's OID=value lines of a row of the printer's alert table (prtAlertTable). */
    private static String alertRow(int row, int severity, int training, int group, int code, String text) {
        // Columns 2 to 7 take these values in order; columns 5 and 6 are always 1. For example,
        // alertRow(1, 3, 3, 13, 8, "Paper jam") gives ...18.1.1.2.1.1=3 up to ...18.1.1.7.1.1=8,
        // and then ...18.1.1.8.1.1=Paper jam.
        int[] values = { severity, training, group, 1, 1, code };
        StringBuffer lines = new StringBuffer();
        for (int column = 2; column <= 7; column++)
            lines.append("1.3.6.1.2.1.43.18.1.1.").append(column).append(".1.").append(row).append('=').append(values[column - 2]).append('\n');
        return lines.append("1.3.6.1.2.1.43.18.1.1.8.1.").append(row).append('=').append(text).append('\n').toString();
    }

    /** Replaces the agent's alert rows (and printer status) as the printer changes them. */
    private static void setAgentAlerts(DeviceStandIn device, String printerStatus, String... rows) throws Exception {
        File file = new File(device.getDataDir(), "oids.txt");
        StringBuffer oids = new StringBuffer();
        // Drops every existing alert-table line and the printer-status line, keeping all other
        // objects, so the new rows replace the old ones entirely. With no rows given, the table
        // ends up empty.
        for (String line : Files.readAllLines(file.toPath()))
            if (!line.startsWith("1.3.6.1.2.1.43.18.") && !line.startsWith("1.3.6.1.2.1.25.3.5.1.1.1="))
                oids.append(line).append('\n');
        oids.append("1.3.6.1.2.1.25.3.5.1.1.1=").append(printerStatus).append('\n');
        for (String row : rows)
            oids.append(row);
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), oids.toString().getBytes("UTF-8"));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private GreenMail startMail() throws Exception {
        // dynamicPort picks a free port; the tests call this after startWith and before
        // fixture.start, so the SMTP preferences are in place when the program starts.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
        fixture.setPreference("SMTPHost", "127.0.0.1");
        fixture.setPreference("SMTPPort", String.valueOf(mail.getSmtp().getPort()));
        return mail;
    }

    /**
     * Keys are first recipient plus subject, sorted by the TreeMap; two mails with the same key
     * collapse into one entry, keeping the last body.
     */
    private static Map<String, String> received(GreenMail mail) throws Exception {
        Map<String, String> mails = new TreeMap<String, String>();
        for (MimeMessage message : mail.getReceivedMessages())
            mails.put(message.getAllRecipients()[0] + " " + message.getSubject(), String.valueOf(message.getContent()));
        return mails;
    }

    @Test
    public void xmlDeviceAlertsFireWithTheirLinksAndClear() throws Exception {
        DeviceStandIn device = startWith("xmlprinter", "Direct");
        fixture.start();
        Events events = listen(device, "errorAlerts", "supplyAlerts");

        // The test expects these values to raise PrintEnginePaperJam in errorAlerts and
        // BlackCartridgeLow in supplyAlerts.
        setAlerts(device, "PrinterAlerts", "8", "SPS_Alerts", "1");
        AlertInfo jam = events.awaitAlert("errorAlerts", "PrintEnginePaperJam");
        assertEquals("res_SD_PrintEnginePaperJam", jam.getSDKey());
        // The help page linked from the alert must be served by the program itself, using only the
        // path of the URL.
        assertEquals(200, fixture.get(new URL(jam.getHelpURL()).getPath()).status);
        assertTrue(jam.getHelpURL(), jam.getHelpURL().endsWith("/Toolbox/products/xmlprinter/help/PrintEnginePaperJam.htm"));
        AlertInfo low = events.awaitAlert("supplyAlerts", "BlackCartridgeLow");
        assertTrue(low.getHelpURL(), low.getHelpURL().endsWith("/help/BlackCartridgeLow.htm"));
        assertTrue(low.getOrderSuppliesURL(), low.getOrderSuppliesURL().endsWith(
                "/Toolbox/controller/orderSupplies/" + device.getAddress() + "?orderSupplies=OrderSupplies.jsp&osDev="
                + device.getAddress() + "&osXMLFile=/hp/device/osp.xml"));

        // Zeroing both values must empty both groups, shown by a later event with an empty set.
        setAlerts(device, "PrinterAlerts", "0", "SPS_Alerts", "0");
        events.awaitEmpty("errorAlerts");
        events.awaitEmpty("supplyAlerts");
    }

    @Test
    public void snmpDeviceAlertTableGivesItsAlertsAndUnknownOnesKeepThePrintersText() throws Exception {
        DeviceStandIn device = startSnmpPrinter("Network");
        // no object after the alert table: the walk ends on the device's end of objects
        Files.write(new File(device.getDataDir(), "oids.txt").toPath(), ("# no enterprise objects\n" + new String(Files.readAllBytes(
                new File(device.getDataDir(), "oids.txt").toPath()), "UTF-8").replaceAll("(?m)^1\\.3\\.6\\.1\\.4\\..*$", "")).getBytes("UTF-8"));
        // the device information (its alert lists) cannot be read while the program starts
        File info = new File(device.getDataDir(), "hp/device/info.xml"), away = new File(info.getPath() + ".away");
        // info.xml is moved away only while the program starts, then restored, so later polls can
        // read it.
        Files.move(info.toPath(), away.toPath());
        fixture.start();
        Files.move(away.toPath(), info.toPath());
        Events events = listen(device, "errorAlerts", "warningAlerts");

        // The test expects the first two rows in errorAlerts (a known PaperJam and an unknown
        // alert) and the third as InputTrayEmpty in warningAlerts.
        setAgentAlerts(device, "5", alertRow(1, 3, 3, 13, 8, "Paper jam in tray 2"),
                alertRow(2, 3, 4, 5, 1, "50.1 Fuser error"), alertRow(3, 4, 3, 8, 808, "Tray 1 empty"));
        // Waits for an event holding both error rows; earlier events with one row are skipped.
        Set errors = (Set) events.await("errorAlerts", set -> ((Set) set).size() == 2);
        AlertInfo jam = find(errors, "PaperJam");
        assertEquals("res_SD_PaperJam", jam.getSDKey());
        assertTrue(jam.getHelpURL(), jam.getHelpURL().endsWith("/Toolbox/products/snmpprinter/help/PaperJamsPage.htm"));
        assertEquals(200, fixture.get(new URL(jam.getHelpURL()).getPath()).status);
        assertNotNull(jam.getDeviceStatusURL());
        // An unknown alert is named by the printer's own text and keeps it as its description, in
        // language en.
        AlertInfo unknown = find(errors, "50.1 Fuser error");
        assertFalse(unknown.isAlertKnown());
        assertEquals("50.1 Fuser error", unknown.getCPDescription());
        assertEquals("en", unknown.getCPLanguage());
        assertNotNull(events.awaitAlert("warningAlerts", "InputTrayEmpty"));

        // A printer status with no alert rows must clear both groups.
        setAgentAlerts(device, "3");
        events.awaitEmpty("errorAlerts");
        events.awaitEmpty("warningAlerts");
    }

    @Test
    public void emailAlertIsSentOncePerActivationToEachAddressThatChoseIt() throws Exception {
        DeviceStandIn device = startSnmpPrinter("Network");
        PersistenceManager.SaveObject("EmailAddress1", "admin@localhost", device.getAddress());
        PersistenceManager.SaveObject("EmailAddress2", "ops@localhost", device.getAddress());
        PersistenceManager.SaveObject("SMTPServer", "127.0.0.1", device.getAddress());
        java.util.HashMap<String, String> options = new java.util.HashMap<String, String>();
        // Both addresses chose PaperJam; only the first address chose DoorOpen.
        options.put("PaperJamDest1", "Yes");
        options.put("PaperJamDest2", "Yes");
        options.put("DoorOpenDest1", "Yes");
        PersistenceManager.SaveObject("AlertOptions", options, device.getAddress());
        startMail();
        fixture.start();
        Events events = listen(device, "errorAlerts");
        // Row 1 is expected to become PaperJam and row 2 DoorOpen; the sequence below raises the
        // jam, adds the door, clears the jam and raises it again.
        String jam = alertRow(1, 3, 3, 13, 8, "Paper jam"), door = alertRow(2, 3, 3, 6, 3, "Door open");

        setAgentAlerts(device, "3", jam);
        events.awaitAlert("errorAlerts", "PaperJam");
        setAgentAlerts(device, "3", jam, door);
        events.awaitAlert("errorAlerts", "DoorOpen");
        setAgentAlerts(device, "3", door);
        // A set of size 1 after the door was added means the jam alone has cleared.
        events.await("errorAlerts", set -> ((Set) set).size() == 1);
        setAgentAlerts(device, "3", jam, door);
        events.await("errorAlerts", set -> ((Set) set).size() == 2);
        // Expected mails: 2 for the first jam, 1 for the door, 2 for the second jam, so 5 in
        // total.
        assertTrue(mail.waitForIncomingEmail(10000, 5));

        List<String> sent = new ArrayList<String>();
        for (MimeMessage message : mail.getReceivedMessages()) {
            sent.add(message.getAllRecipients()[0] + " " + message.getSubject());
            assertTrue(String.valueOf(message.getContent()).contains("Printer address: " + device.getAddress()));
        }
        java.util.Collections.sort(sent);
        // Paper jam appears twice per address because it was raised twice; Door open appears once,
        // to admin only, because it stayed active and only address 1 chose it.
        assertEquals(java.util.Arrays.asList("admin@localhost Printer alert Event: Door open",
                "admin@localhost Printer alert Event: Paper jam", "admin@localhost Printer alert Event: Paper jam",
                "ops@localhost Printer alert Event: Paper jam", "ops@localhost Printer alert Event: Paper jam"), sent);
    }

    @Test
    public void testPageDrivesReadyAndTheChosenAlerts() throws Exception {
        DeviceStandIn device = startWith("xmlprinter", "NetworkEX");
        setAlerts(device, "DeviceReady", "0");
        // Binds port 0 to learn a free port, then closes it so the program can listen there for
        // the status client.
        ServerSocket free = new ServerSocket(0);
        fixture.setPreference("StatusClientPort", String.valueOf(free.getLocalPort()));
        free.close();
        fixture.start();
        Events events = listen(device, "errorAlerts", "supplyAlerts", "DevStatusReady");
        String page = "/Toolbox/AlertsTest.jsp?send=Send&emailAddress=&device=" + device.getAddress();
        // the status client shows the device's alerts as pop-ups while its queue prints
        client = new StatusClientStandIn("en_US").connect(free.getLocalPort());
        client.reportPrinter(device.getAddress(), "xmlprinter", "NetworkEX", "xmlprinter");
        // Turns error alerts and pop-up notification on for the device; a 302 redirect means the
        // settings were accepted.
        assertEquals(302, fixture.post("/Toolbox/controller/alertsSettings/" + device.getAddress() + "/DeviceContent.jsp",
                "alertsSettingsDevice=" + device.getAddress() + "&cat=4&pos=0&alertsOnOff=On&errorAlerts=Yes&alertsNotifyPopUp=Yes").status);
        // Pop-ups are expected while the client's queue is printing.
        client.queueStatus("PRINTING", "xmlprinter");

        // The page raises only the alerts named in the query.
        ToolboxFixture.Response sent = fixture.get(page + "&prtEnginePaperJam=Yes");
        assertEquals(200, sent.status);
        assertTrue(sent.body, sent.body.contains("id=\"sent\""));
        assertEquals("Alerts Test Module: PrintEnginePaperJam", events.awaitAlert("errorAlerts", "PrintEnginePaperJam").getDescription());
        String popUp = client.next(10000);
        // The pop-up must be a SHOW action whose SHORT line is the localized short description of
        // the alert.
        assertTrue(popUp, popUp.contains("ACTION=SHOW\n") && popUp.contains("\nSHORT=" + ToolboxFixture.text("res_SD_PrintEnginePaperJam") + "\n"));

        fixture.get(page + "&devStatusReady=Yes&prtEnginePaperJam=Yes&blkCartridgeLow=Yes&nonHPBlkSupplyDetected=Yes");
        // The first DevStatusReady event is taken, whatever its value.
        AlertInfo ready = (AlertInfo) events.await("DevStatusReady", alert -> true);
        assertEquals(1, ready.getStatus());
        // Waits for the two supply alerts from the same request; the jam from that request stays
        // in errorAlerts.
        Set supplies = (Set) events.await("supplyAlerts", set -> ((Set) set).size() == 2);
        assertEquals(new HashSet<String>(java.util.Arrays.asList("BlackCartridgeLow", "NonHPBlackCartridgeDetected")), names(supplies));

        // A request naming only devStatusReady leaves out the jam, so errorAlerts must become
        // empty.
        fixture.get(page + "&devStatusReady=Yes");
        events.awaitEmpty("errorAlerts");

        // a device the program does not know: the error text instead of a failed page
        ToolboxFixture.Response unknown = fixture.get("/Toolbox/AlertsTest.jsp?send=Send&device=127.0.0.1:9&prtEnginePaperJam=Yes");
        // The page still answers with status 200 and shows the error text.
        assertEquals(unknown.body, 200, unknown.status);
        assertTrue(unknown.body, unknown.body.contains(ToolboxFixture.text("res_err_v1")));
    }

    /** A supply alert the status client was shown before a restart is cleared once the device no longer has it. */
    @Test
    public void savedSupplyAlertIsClearedWhenTheDeviceNoLongerReportsIt() throws Exception {
        DeviceStandIn device = startWith("xmlprinter", "NetworkEX");
        AlertInfo low = new AlertInfo();
        low.setId(40);
        low.setName("BlackCartridgeLow");
        low.setDevAddress(device.getAddress());
        low.setSeverity("WARNING");
        PersistenceManager.SaveObject("supplyAlerts", new HashSet(java.util.Arrays.asList(low)), device.getAddress(), "127.0.0.1");
        ServerSocket free = new ServerSocket(0);
        fixture.setPreference("StatusClientPort", String.valueOf(free.getLocalPort()));
        free.close();
        fixture.start();
        client = new StatusClientStandIn("en_US").connect(free.getLocalPort());
        client.reportPrinter(device.getAddress(), "xmlprinter", "NetworkEX", "xmlprinter");
        // Turns supply alerts and pop-ups on, as the previous test does for error alerts.
        assertEquals(302, fixture.post("/Toolbox/controller/alertsSettings/" + device.getAddress() + "/DeviceContent.jsp",
                "alertsSettingsDevice=" + device.getAddress() + "&cat=4&pos=0&alertsOnOff=On&supplyAlerts=Yes&alertsNotifyPopUp=Yes").status);
        client.queueStatus("PRINTING", "xmlprinter");
        String cleared = client.next(10000);
        // The client must receive a CLEAR action for the saved alert's id 40.
        assertTrue(cleared, cleared != null && cleared.contains("ALERT=40\nACTION=CLEAR"));
    }

    /** XML e-mail rule: an alert is mailed to an address when its mask bit is in both the address's
     *  enabled value and the device's EmailAlerts value. */
    @Test
    public void xmlEmailAlertGoesOnlyToAddressesWhoseEnabledBitsHoldIt() throws Exception {
        DeviceStandIn device = startWith("xmlprinter", "NetworkEX");
        File alerts = new File(device.getDataDir(), "hp/device/alerts.xml");
        // Adds a second address whose enabled value is 16, inside AlertsEnabled, plus the address
        // element itself. This is written directly, before the program starts.
        String xml = new String(Files.readAllBytes(alerts.toPath()), "UTF-8").replace("</AlertsEnabled>",
                "  <EmailAddress2Alerts>16</EmailAddress2Alerts>\n  </AlertsEnabled>\n  <EmailAddress2>ops@localhost</EmailAddress2>");
        Files.write(alerts.toPath(), xml.getBytes("UTF-8"));
        startMail();
        fixture.start();
        Events events = listen(device, "errorAlerts");

        // 24 = 8 + 16 raises two error alerts, but EmailAlerts 8 allows only bit 8. The second
        // address's 16 lacks bit 8, so only the first address should get mail.
        setAlerts(device, "PrinterAlerts", "24", "EmailAlerts", "8");
        events.await("errorAlerts", set -> ((Set) set).size() == 2);
        // Waits for one mail, then clears the alerts; the size check below catches any extra mail.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        setAlerts(device, "PrinterAlerts", "0", "EmailAlerts", "0");
        events.awaitEmpty("errorAlerts");
        Map<String, String> mails = received(mail);
        // Exactly one entry must remain: the Paper jam mail to admin.
        assertEquals(mails.toString(), 1, mails.size());
        String body = mails.get("admin@localhost Printer alert Event: Paper jam");
        assertNotNull(mails.toString(), body);
        assertTrue(body, body.contains("Printer model: Sample XML Printer"));
        assertTrue(body, body.contains("Printer address: " + device.getAddress()));
    }
}
