package CydeDor.fax.faxLogMgr;

import static com.hp.webapp.tablerock.ToolboxFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.ToolboxFixture;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * Fax log through the running program: the sent and received logs of the sample XML printer,
 * sorting, refresh, entries added with a file reference, view/forward marking them read, the
 * scrubber limits and a device log that cannot be fetched.
 */
public class FaxLogTest {

    private ToolboxFixture fixture;
    private String sentLog;
    private String receivedLog;

    @After
    public void stop() throws Exception {
        if (sentLog != null)
            fixture.post(sentLog, "Max_Data_Days=0&Max_Data_MB=0"); // stops the scrubber's timer
        fixture.stop();
    }

    /** The table rows of a fax log page: for each, the font class and the texts of its cells. */
    static List<String[]> rows(String page) {
        List<String[]> rows = new ArrayList<String[]>();
        Matcher row = Pattern.compile("<tr>(.*?)</tr>", Pattern.DOTALL).matcher(page);
        while (row.find()) {
            Matcher cell = Pattern.compile("<font class=\"(\\w+)\">([^<]*)</font>").matcher(row.group(1));
            List<String> cells = new ArrayList<String>();
            while (cell.find()) {
                if (cells.isEmpty())
                    cells.add(cell.group(1));
                cells.add(cell.group(2));
            }
            if (cells.size() == 6)
                rows.add(cells.toArray(new String[6]));
        }
        return rows;
    }

    /** The job numbers of the rows, in page order. */
    static String jobs(String page) {
        StringBuffer jobs = new StringBuffer();
        for (String[] row : rows(page))
            jobs.append(row[2]).append(' ');
        return jobs.toString().trim();
    }

    static String[] row(String page, String job) {
        for (String[] row : rows(page))
            if (row[2].equals(job))
                return row;
        return null;
    }

    /** The href of the link whose target contains the text. */
    static String link(String page, String contains) {
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(contains) + "[^\"]*)\"").matcher(page);
        assertTrue(contains + " in " + page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    private static String entry(String id, String date, int pages) {
        return "<FaxLogEntry entryID=\"" + id + "\"><Type>received</Type><TimeDate>" + date + "</TimeDate><NumPages>" + pages
                + "</NumPages><FaxNumber>555020" + id + "</FaxNumber><ResultCode>OK</ResultCode><SWFaxLogEntryID>0</SWFaxLogEntryID></FaxLogEntry>";
    }

    private static File faxFiles(File folder, String name, int size) throws Exception {
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), new byte[size]);
        return folder;
    }

    @Test
    public void logsSortRefreshAddMarkReadScrubAndFail() throws Exception {
        fixture = new ToolboxFixture();
        DeviceStandIn device = fixture.addDevice("xmlprinter", "NetworkEX");
        fixture.start();
        String addr = device.getAddress();
        String base = "/Toolbox/controller/faxLog/" + addr + "/DeviceContent.jsp?device=" + addr;
        sentLog = base + "&logType=sent&cat=3&pos=0";
        receivedLog = base + "&logType=received&cat=3&pos=1";

        // an entry added while no device log was ever fetched: the error page
        File deviceLog = new File(device.getDataDir(), "hp/device/faxLog.xml");
        File moved = new File(device.getDataDir(), "faxLog.moved");
        assertTrue(deviceLog.renameTo(moved));
        String error = fixture.get(base + "&faxLogID=4&faxLogFileRef=x").body;
        assertTrue(error, error.contains(text("res_fax_log_entry_exception")));
        assertTrue(moved.renameTo(deviceLog));

        // the sent log, sorted by the UIConfig defaults (dateTime, dec), and the received log
        String sent = fixture.get(sentLog).body;
        assertEquals(sent, "5 3 1", jobs(sent));
        assertFalse(sent, sent.contains("sortOrder=null"));
        assertTrue(sent, link(sent, "sortColumn=dateTime").endsWith("sortOrder=asc"));
        assertEquals("4 2", jobs(fixture.get(receivedLog).body));

        // every column both ways: the arrow on it and no row lost (entries 1 and 3 have 2 pages)
        String[] columns = { "dateTime", "jobNum", "faxNum", "pages", "result" };
        String[] ascending = { "1 3 5", "1 3 5", "3 1 5", "1 3 5", "3 1 5" };
        for (int i = 0; i < columns.length; i++) {
            for (String order : new String[] { "asc", "dec" }) {
                String page = fixture.get(sentLog + "&sortColumn=" + columns[i] + "&sortOrder=" + order).body;
                String expected = order.equals("asc") ? ascending[i] : new StringBuffer(ascending[i]).reverse().toString();
                assertEquals(columns[i] + " " + order, expected, jobs(page));
                assertTrue(page, page.contains("sortColumn=" + columns[i] + "&sortOrder=" + (order.equals("asc") ? "dec" : "asc")
                        + "\"><font class=\"ilf\">" + text(new String[] { "res_fax_date_time", "res_fax_job_num", "res_fax_number",
                                "res_fax_pages", "res_fax_result" }[i]) + "</font></a>&nbsp;<img border=\"0\" src=\"images/"
                        + (order.equals("asc") ? "down" : "up") + ".gif\""));
            }
        }
        // the last sort (result, dec) is saved and used when the request names none
        assertEquals("5 1 3", jobs(fixture.get(sentLog).body));

        // new device entries: a plain view keeps the fetched log, refresh fetches them; the
        // device dropped entry 1 and changed entry 4, which the refresh updates all the same
        String today = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String yesterday = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 86400000L));
        String xml = new String(Files.readAllBytes(deviceLog.toPath()), "UTF-8");
        xml = xml.replaceFirst("(?s)<FaxLogEntry entryID=\"1\">.*?</FaxLogEntry>", "").replace("5550123", "5550124");
        Files.write(deviceLog.toPath(), xml.replace("</FaxLog>", entry("6", today, 1) + entry("7", yesterday, 1) + "</FaxLog>").getBytes("UTF-8"));
        assertEquals("4 2", jobs(fixture.get(receivedLog).body));
        String page = fixture.get(receivedLog + "&logAction=refresh&sortColumn=jobNum&sortOrder=asc").body;
        assertEquals("2 4 6 7", jobs(page));
        assertEquals("5550124", row(page, "4")[3]);

        // entries added with their file reference show View and Forward, unread until opened
        File received = new File(fixture.webRoot, "products/xmlprinter/received");
        File fax4 = faxFiles(new File(received, "fax4"), "page1.png", 1000);
        File fax6 = faxFiles(new File(received, "fax6"), "fax.pdf", 1000);
        File fax7 = faxFiles(new File(received, "fax7"), "page1.png", 1200000);
        String[][] added = { { "4", fax4.getPath() }, { "6", fax6.getPath() }, { "7", fax7.getPath() } };
        for (String[] add : added)
            fixture.get(receivedLog + "&faxLogID=" + add[0] + "&faxLogFileRef=" + java.net.URLEncoder.encode(add[1], "UTF-8"));
        for (Object saved : (java.util.Set) PersistenceManager.GetObject("localFaxLogRef"))
            if (((FaxLogEntry) saved).getDeviceFaxLogID().equals("7"))
                assertEquals(fax7.getPath(), ((FaxLogEntry) saved).getFileReference());
        page = fixture.get(receivedLog).body;
        assertEquals("clf", row(page, "6")[0]);
        assertEquals("if", row(page, "2")[0]);
        String view = link(page, "logAction=view&amp;faxLogID=6");
        assertTrue(view, view.contains("logType=received"));
        fixture.get(view);
        fixture.get(link(page, "logAction=forward&amp;faxLogID=4"));
        page = fixture.get(receivedLog).body;
        assertEquals("if", row(page, "6")[0]);
        assertEquals("if", row(page, "4")[0]);
        assertEquals("clf", row(page, "7")[0]);

        // limits saved; the scrubber deletes the files past 30 days (fax 4) and, oldest first,
        // while they take 1 MB or more (fax 7)
        page = fixture.post(receivedLog, "Max_Data_Days=30&Max_Data_MB=1").body;
        assertEquals("2 4 6 7", jobs(page));
        ScrubberLimits limits = (ScrubberLimits) PersistenceManager.GetObject("faxLogScrubber");
        assertEquals(new Integer(30), limits.m_numDays);
        assertEquals(new Integer(1), limits.m_numBytes);
        for (int i = 0; i < 100 && (fax4.list().length > 0 || fax7.list().length > 0); i++)
            Thread.sleep(100);
        assertEquals(0, fax4.list().length);
        assertEquals(0, fax7.list().length);
        assertEquals(1, fax6.list().length);

        // a device log that cannot be fetched: the error page with its message
        assertTrue(deviceLog.delete());
        page = fixture.get(receivedLog + "&logAction=refresh").body;
        assertTrue(page, page.contains(text("res_err_file_not_found")));
        assertTrue(page, rows(page).isEmpty());
    }
}
