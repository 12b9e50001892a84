package com.hp.webapp.tablerock;

import static com.hp.webapp.tablerock.ToolboxFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.webapp.tablerock.devkit.PersistenceManager;

import stubs.DeviceStandIn;
import stubs.StatusClientStandIn;
import stubs.ToolboxServer;

/**
 * Status alerts through the running program with the status client stand-in: pop-ups by queue
 * status and alert settings, the alerts summary page, the set-up page and its settings.
 */
public class StatusClientTest {

    private ToolboxFixture fixture;
    /** an XML printer in the program's device list (queue officeA) */
    private DeviceStandIn listed;
    /** an XML printer the program knows only from the status client's report (queue officeB) */
    private DeviceStandIn reported;
    private StatusClientStandIn client;
    /**
     * Every block read from the client, in order; waitFor appends to it, and tests use its size as
     * an index or count.
     */
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        fixture = new ToolboxFixture();
        listed = fixture.addDevice("xmlprinter", "NetworkEX");
        // Opened in append mode: defaultPollRate=100 is added to the product's device file so
        // alerts are polled quickly.
        FileWriter product = new FileWriter(new File(fixture.webRoot, "products/xmlprinter/device.txt"), true);
        product.write("\ndefaultPollRate=100\n");
        product.close();
        // Binding port 0 finds a free port, which is closed again so the application's status
        // client listener can take it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        fixture.setPreference("StatusClientPort", String.valueOf(port));
        fixture.setPreference("DebugLevel", "0");
        fixture.setPreference("ScrubberInterval", "200");
        fixture.start();
        reported = new DeviceStandIn(ToolboxServer.copyWebApp(new File("stubs/devices/xmlprinter"),
                new File(fixture.root, "reported")), 0).start();
        client = new StatusClientStandIn("en_US").connect(port);
        client.reportPrinter(listed.getAddress(), "xmlprinter", "NetworkEX", "officeA");
        client.reportPrinter(reported.getAddress(), "xmlprinter", "NetworkEX", "officeB");
        client.enumerationChanged();
        // the reported printer joins the client's devices (the summary lists each with its setting)
        long end = System.currentTimeMillis() + 10000;
        while (!fixture.browse("/Toolbox/ToolBox.jsp").body.contains("/device/" + reported.getAddress() + "/")) {
            // Fails once ten seconds pass without the summary listing the reported printer.
            assertTrue("the reported printer was not enumerated", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @After
    public void stop() throws Exception {
        client.close();
        reported.stop();
        fixture.stop();
    }

    /** Posts the set-up form of the device. */
    private void settings(String address, String form) throws Exception {
        // The form always carries the device and the set-up entry (cat 4, pos 0); the caller adds
        // the rest.
        ToolboxFixture.Response saved = fixture.post("/Toolbox/controller/alertsSettings/" + address + "/DeviceContent.jsp",
                "alertsSettingsDevice=" + address + "&cat=4&pos=0&" + form);
        assertEquals(saved.body, 302, saved.status);
        assertTrue(saved.location, saved.location.endsWith("/controller/device/" + address + "/DeviceContent.jsp?param=nouse&device="
                + address + "&cat=4&pos=0"));
    }

    /** Sets what the device reports in alerts.xml (sums of alert bits, see its comment). */
    private static void deviceAlerts(DeviceStandIn device, int printerAlerts, int spsAlerts) throws Exception {
        // DeviceReady is always 1 and EmailAlerts 0; only the two alert sums vary.
        Files.write(new File(device.getDataDir(), "hp/device/alerts.xml").toPath(), ("<AlertsPage><DeviceReady>1</DeviceReady>"
                + "<Alerts><PrinterAlerts>" + printerAlerts + "</PrinterAlerts><SPS_Alerts>" + spsAlerts
                + "</SPS_Alerts><EmailAlerts>0</EmailAlerts></Alerts></AlertsPage>").getBytes("UTF-8"));
    }

    /** Reads the client's blocks until one has every part; returns it. */
    private String waitFor(String... parts) throws Exception {
        // Searches only blocks not yet seen, so a block that arrived earlier does not satisfy a
        // new wait.
        return waitFor(seen.size(), parts);
    }

    /** Returns the first block from the given index of those seen (reading more) with every part. */
    private String waitFor(int from, String... parts) throws Exception {
        // One ten-second deadline covers both the search of stored blocks and the reading of new
        // ones.
        long end = System.currentTimeMillis() + 10000;
        // Blocks already read from index from are checked first, because an earlier wait may have
        // read past them.
        for (int i = from; i < seen.size(); i++) {
            boolean all = true;
            for (String part : parts)
                all &= seen.get(i).contains(part);
            if (all)
                return seen.get(i);
        }
        while (System.currentTimeMillis() < end) {
            // Waits at most the time left; null means nothing arrived in time and ends the
            // reading.
            String block = client.next(end - System.currentTimeMillis());
            if (block == null)
                break;
            // Kept even when it does not match, so later waits and the final failure message can
            // see it.
            seen.add(block);
            boolean all = true;
            for (String part : parts)
                all &= block.contains(part);
            if (all)
                return block;
        }
        // fail throws, so the return after it is never reached.
        fail("no block with " + Arrays.asList(parts) + " in " + seen);
        return null;
    }

    private static Pattern setting(String onOff, String address) {
        // Matches the On or Off text cell followed by the next cell's link to the device's alert
        // set-up page; whitespace between tags is allowed, while the URL and link text are quoted
        // literally.
        return Pattern.compile(onOff + "\\s*</font>\\s*</td>\\s*<td>\\s*<font[^>]*>\\s*<a href=\"" + Pattern.quote("/Toolbox/controller/device/"
                + address + "/DeviceContent.jsp?device=" + address + "&cat=4&pos=0\">" + text("res_Setup_Status_Alerts")));
    }

    private static String field(String block, String key) {
        // Returns the value after "key=" on the first line starting with it, or null; for example
        // key DEV on the line "DEV=x" gives "x".
        for (String line : block.split("\n"))
            if (line.startsWith(key + "="))
                return line.substring(key.length() + 1);
        return null;
    }

    @Test
    public void alertsPopUpWhileTheQueuePrintsAndTheSummaryListsThem() throws Exception {
        String a = listed.getAddress();
        String b = reported.getAddress();
        // Both devices report PrinterAlerts 8, which the expected pop-up shows as the paper-jam
        // alert.
        deviceAlerts(listed, 8, 0);
        deviceAlerts(reported, 8, 0);
        // Only B gets alerts turned on, with pop-up and tray notification.
        settings(b, "alertsOnOff=On&errorAlerts=Yes&supplyAlerts=Yes&alertsNotifyPopUp=Yes&alertsNotifySysTrayIcon=Yes");

        // alerts are off for A: its queue's reports send nothing, so B's pop-up comes first
        client.queueStatus("PRINTING", "officeA");
        client.queueStatus("PAUSED", "officeA");
        client.queueStatus("IDLE", "officeA");
        client.queueStatus("PRINTING", "officeB");
        String jam = waitFor("ACTION=SHOW");
        // Exactly one block was read, so officeA's statuses produced nothing.
        assertEquals(1, seen.size());
        assertEquals(b, field(jam, "DEV"));
        assertEquals("POP-UP_SYSTRAY", field(jam, "NOTIFYBY"));
        assertEquals("officeB", field(jam, "QUEUE"));
        assertEquals(text("res_SD_PrintEnginePaperJam"), field(jam, "SHORT"));
        assertEquals(text("res_LD_PrintEnginePaperJam"), field(jam, "LONG"));

        // a trailing ':' of the device is dropped
        client.queueStatus("PAUSED", "officeB", b + ":");
        // The paused queue's alert comes with ERROR severity.
        String paused = waitFor("ACTION=SHOW", "SHORT=" + text("res_SD_PausedPrintQueue2"));
        assertEquals("ERROR", field(paused, "SEVERITY"));

        // The summary updates asynchronously, so it is polled up to 50 times at 100 ms until the
        // paused-queue alert appears.
        String summary = fixture.browse("/Toolbox/ToolBox.jsp").body;
        for (int i = 0; i < 50 && !summary.contains(text("res_SD_PausedPrintQueue2")); i++) {
            Thread.sleep(100);
            summary = fixture.browse("/Toolbox/ToolBox.jsp").body;
        }
        assertTrue(summary, summary.contains(text("res_SD_PrintEnginePaperJam")));
        // The summary links the alert's help with '&' escaped and a space at the start of the
        // href.
        assertTrue(summary, summary.contains("href=\" " + field(jam, "HELP").replace("&", "&amp;") + "\""));
        assertTrue(summary, summary.contains(text("res_SD_PausedPrintQueue2")));
        // each device's setting, then its set-up link
        assertTrue(summary, setting("On", b).matcher(summary).find());
        assertTrue(summary, setting("Off", a).matcher(summary).find());

        // Once the device reports no alerts, the jam alert is cleared by its ALERT id.
        deviceAlerts(reported, 0, 0);
        waitFor("ALERT=" + field(jam, "ALERT") + "\nACTION=CLEAR");
        // An idle queue clears the paused-queue alert.
        client.queueStatus("IDLE", "officeB");
        waitFor("ALERT=" + field(paused, "ALERT") + "\nACTION=CLEAR");
        // the ready device with an idle queue: monitoring stops
        waitFor("LISTENER=1");
        // No block ever names the listed device, whose alerts stay off.
        for (String block : seen)
            assertFalse(block, block.contains("DEV=" + a));
    }

    @Test
    public void theSummaryLeavesOutADeviceNoLongerListed() throws Exception {
        String b = reported.getAddress();
        File list = new File(fixture.webRoot, "WEB-INF/devices.txt");
        // Keeps only the first line of devices.txt, then asks for a refresh so the list is
        // re-read.
        Files.write(list.toPath(), Files.readAllLines(list.toPath()).subList(0, 1));
        fixture.browse("/Toolbox/controller/clientMgr/servlet.controller?clientMgr=getClient&refresh=true");
        ToolboxFixture.Response summary = fixture.browse("/Toolbox/ToolBox.jsp");
        // Waits up to about five seconds for the summary to stop linking B.
        for (int i = 0; i < 50 && summary.body.contains("/device/" + b + "/"); i++) {
            Thread.sleep(100);
            summary = fixture.browse("/Toolbox/ToolBox.jsp");
        }
        assertEquals(summary.body, 200, summary.status);
        // The listed device is still shown, with its setting Off.
        assertTrue(summary.body, setting("Off", listed.getAddress()).matcher(summary.body).find());
    }

    @Test
    public void theSetUpPageSavesAndAChangeTakesEffectAtOnce() throws Exception {
        String b = reported.getAddress();
        String page = fixture.get("/Toolbox/controller/device/" + b + "/DeviceContent.jsp?device=" + b + "&cat=4&pos=0").body;
        assertTrue(page, page.contains("action=\"/Toolbox/controller/alertsSettings/" + b + "/DeviceContent.jsp\""));
        // Alerts start off for the reported device.
        assertTrue(page, page.contains("value=\"Off\" checked"));

        // SPS_Alerts 1 is shown later as the low black cartridge alert; at first only error alerts
        // are chosen, so it stays hidden.
        deviceAlerts(reported, 0, 1);
        settings(b, "alertsOnOff=On&errorAlerts=Yes&alertsNotifyPopUp=Yes");
        // a queue paused before it prints shows its alert when a job starts
        client.queueStatus("PAUSED", "officeB");
        client.queueStatus("PRINTING", "officeB");
        // The paused-queue alert pops up once PRINTING follows PAUSED.
        String paused = waitFor("SHORT=" + text("res_SD_PausedPrintQueue2"));

        // supply alerts chosen while printing: the low cartridge pops up at once
        settings(b, "alertsOnOff=On&errorAlerts=Yes&supplyAlerts=Yes&alertsNotifyPopUp=Yes");
        String low = waitFor("ACTION=SHOW", "SHORT=" + text("res_SD_BlackCartridgeLow"));
        // Exactly two blocks: the paused-queue alert and the low-cartridge alert.
        assertEquals(2, seen.size());
        assertEquals("WARNING", field(low, "SEVERITY"));

        // alerts turned off while printing: both are cleared at once
        settings(b, "alertsOnOff=Off&errorAlerts=Yes&supplyAlerts=Yes&alertsNotifyPopUp=Yes&SMTPServer=localhost"
                + "&EmailAddress1=admin%40localhost&EmailAddress2=&PrintEnginePaperJamDest1=Yes&errorAlerts2=Yes");
        // Both clears are searched from the same index, since they may arrive in either order.
        int change = seen.size();
        waitFor(change, "ALERT=" + field(paused, "ALERT") + "\nACTION=CLEAR");
        waitFor(change, "ALERT=" + field(low, "ALERT") + "\nACTION=CLEAR");
        page = fixture.get("/Toolbox/controller/device/" + b + "/DeviceContent.jsp?device=" + b + "&cat=4&pos=0").body;
        assertTrue(page, page.contains("value=\"Off\" checked"));
        assertTrue(page, page.contains("name=\"supplyAlerts\" value=\"Yes\" checked"));
        // warningAlerts was not posted, so it shows unchecked.
        assertFalse(page, page.contains("name=\"warningAlerts\" value=\"Yes\" checked"));

        // the e-mail settings PrinterObjectAlertsHandler reads, per device
        assertEquals("localhost", PersistenceManager.GetObject("SMTPServer", b));
        assertEquals("admin@localhost", PersistenceManager.GetObject("EmailAddress1", b));
        // The empty second address is stored as nothing.
        assertNull(PersistenceManager.GetObject("EmailAddress2", b));
        // The alert options map holds only the destination field PrintEnginePaperJamDest1;
        // errorAlerts2 is not part of it.
        Map options = new HashMap();
        options.put("PrintEnginePaperJamDest1", "Yes");
        assertEquals(options, PersistenceManager.GetObject("AlertOptions", b));
    }
}
