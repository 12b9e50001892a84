package CydeDor.fax.faxUploadMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import CydeDor.fax.faxLogMgr.LogDataScrubber;

import com.hp.webapp.tablerock.ToolboxFixture;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * Fax upload through the running program: the device stand-in's fax-received bit makes the
 * Toolbox pull each complete fax once, store it with a JPG per page and one PDF, log it unread
 * with View and Forward, and confirm it to the device; the scrubber counts and deletes the files.
 */
public class FaxUploadTest {

    private ToolboxFixture fixture;
    private String receivedLog;

    @After
    public void stop() throws Exception {
        if (fixture == null)
            return;
        if (receivedLog != null)
            fixture.post(receivedLog, "Max_Data_Days=0&Max_Data_MB=0"); // stops the scrubber's timer
        fixture.stop();
    }

    /** Measures what the fax log's scrubber counts. */
    static class Measure extends LogDataScrubber {
        Measure(String folder) {
            super(new Integer(30), new Integer(1), folder, "png,jpg,pdf", null);
        }

        long size() {
            return calculateFaxLogDataSize();
        }
    }

    private static List<DeviceStandIn.Post> confirmations(DeviceStandIn device) {
        List<DeviceStandIn.Post> posts = new ArrayList<DeviceStandIn.Post>();
        for (DeviceStandIn.Post post : device.getPosts())
            if (post.path.equals("/hp/device/faxUpload.xml"))
                posts.add(post);
        return posts;
    }

    @Test
    public void faxReceivedBitUploadsEachCompleteFaxOnce() throws Exception {
        fixture = new ToolboxFixture();
        DeviceStandIn device = fixture.addDevice("xmlprinter", "NetworkEX");
        FileWriter deviceTxt = new FileWriter(new File(fixture.webRoot, "products/xmlprinter/device.txt"), true);
        deviceTxt.write("\ndefaultPollRate=200\n");
        deviceTxt.close();
        fixture.start();
        String addr = device.getAddress();
        receivedLog = "/Toolbox/controller/faxLog/" + addr + "/DeviceContent.jsp?device=" + addr + "&logType=received&cat=3&pos=1";
        File productFolder = new File(fixture.webRoot, "products/xmlprinter");
        File received = new File(productFolder, "received");

        Thread.sleep(600);
        assertFalse(received.exists());

        File alerts = new File(device.getDataDir(), "hp/device/alerts.xml");
        String xml = new String(Files.readAllBytes(alerts.toPath()), "UTF-8");
        Files.write(alerts.toPath(), xml.replace("<FaxNotifications>0</FaxNotifications>", "<FaxNotifications>1</FaxNotifications>").getBytes("UTF-8"));

        String page = null;
        for (int i = 0; i < 100; i++) {
            page = fixture.get(receivedLog).body;
            if (page.contains("logAction=view&amp;faxLogID=4"))
                break;
            Thread.sleep(100);
        }
        assertTrue(page, page.contains("logAction=view&amp;faxLogID=4"));
        assertTrue(page, page.contains("logAction=forward&amp;faxLogID=4"));
        assertTrue(page, page.contains("<font class=\"clf\">4</font>"));
        assertFalse(page, page.contains("faxLogID=2"));

        // the complete fax (2 pages) is stored and converted; the incomplete one is not stored
        File fax = new File(received, "fax4");
        assertEquals("[fax.pdf, page1.jpg, page1.png, page2.jpg, page2.png]", new TreeSet<String>(java.util.Arrays.asList(fax.list())).toString());
        assertEquals(1, received.list().length);
        assertNotNull(ImageIO.read(new File(fax, "page2.jpg")));
        PDDocument pdf = PDDocument.load(new File(fax, "fax.pdf"));
        assertEquals(2, pdf.getNumberOfPages());
        pdf.close();

        // confirmed once, and not uploaded again while the bit stays set
        for (int i = 0; i < 100 && confirmations(device).isEmpty(); i++)
            Thread.sleep(50);
        Thread.sleep(800);
        List<DeviceStandIn.Post> confirmations = confirmations(device);
        assertEquals(confirmations.toString(), 1, confirmations.size());
        assertTrue(confirmations.get(0).body, confirmations.get(0).body.contains(
                "<FaxLog><FileHandle entryID=\"21\"><FaxUploadStateDone>1</FaxUploadStateDone></FileHandle></FaxLog>"));

        // the scrubber counts these files and deletes them (the fax is older than 30 days)
        long size = 0;
        for (File file : fax.listFiles())
            size += file.length();
        assertEquals(size, new Measure(productFolder.getPath()).size());
        fixture.post(receivedLog, "Max_Data_Days=30&Max_Data_MB=1");
        for (int i = 0; i < 100 && fax.list().length > 0; i++)
            Thread.sleep(100);
        assertEquals(0, fax.list().length);
    }
}
