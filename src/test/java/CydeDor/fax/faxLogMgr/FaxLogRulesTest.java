/*
 * Checks the fax log scrubber's age rule with a 30-day limit and "png" as the extension. The fax
 * dated 30 days ago keeps its files. Both 31-day faxes, which share one time stamp, lose their
 * png. A png outside the product folder stays, even though its entry is 400 days old.
 */
package CydeDor.fax.faxLogMgr;

import static org.junit.Assert.assertEquals;

import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The scrubber's age rule and the sorter it relies on: the cutoff day is kept, older faxes lose
 * their files even when they share a time stamp, and nothing outside the fax folder is deleted.
 */
public class FaxLogRulesTest {

    private static FaxLogEntry received(String id, long daysAgo, File files) {
        // The day part comes from now minus daysAgo days; for example, 31 gives the yyyyMMdd of 31
        // days back.
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        // The time is fixed at "120000" (noon), so entries with equal daysAgo get identical time
        // stamps.
        return new FaxLogEntry(id, files.getPath(), false, date.substring(0, 8) + "120000", new Integer(1), "5550100", "OK", false, null, "0");
    }

    private static File fax(File folder) throws Exception {
        folder.mkdirs();
        // Each fax folder holds one png and one txt file: two files left means nothing was
        // deleted, one means only the png went.
        Files.write(new File(folder, "page1.png").toPath(), new byte[10]);
        Files.write(new File(folder, "notes.txt").toPath(), new byte[10]);
        return folder;
    }

    @Test
    public void ageRuleKeepsCutoffDaySameTimeFaxesBothGoNothingOutsideFolder() throws Exception {
        File root = Files.createTempDirectory("faxrules").toFile();
        PersistenceManager.SetPath(root.getPath()); // no saved limits: the processor starts no timer
        File folder = new File(root, "products/xmlprinter");
        File cutoff = fax(new File(folder, "received/fax1"));
        File older = fax(new File(folder, "received/fax2"));
        File sameTime = fax(new File(folder, "received/fax3"));
        File outside = fax(new File(root, "elsewhere"));
        final Set entries = new HashSet();
        entries.add(received("1", 30, cutoff));
        entries.add(received("2", 31, older));
        entries.add(received("3", 31, sameTime));
        entries.add(received("4", 400, outside));
        // getFaxLog is overridden to hand the scrubber the fixed entries instead of a fetched log.
        FaxLogProcessor processor = new FaxLogProcessor(null, new Integer(1), "xmlprinter", "png") {
            public Set getFaxLog(boolean refresh) {
                return entries;
            }
        };

        new LogDataScrubber(new Integer(30), null, folder.getPath(), "png", processor).run();

        assertEquals(2, cutoff.list().length);
        assertEquals(1, older.list().length);
        assertEquals(1, sameTime.list().length);
        // The scrubber deletes only files with the listed extension, so notes.txt stays.
        assertEquals("notes.txt", sameTime.list()[0]);
        assertEquals(2, outside.list().length);
    }
}
