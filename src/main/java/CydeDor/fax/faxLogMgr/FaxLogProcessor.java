package CydeDor.fax.faxLogMgr;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;

/**
 * Processes the device fax log and stores
 * it locally through the persistence manager. The
 * stored object is the Set structure containing the
 * log. This class can be used to both get a fax log
 * and retrieve a fax log entry.
 * Fax logs can be scrubbed locally if a Product Base has
 * decided to enable scrubbing. Scrubbing allows for deleting
 * fax log entries either after the nth day, or after the device's
 * fax log size reaches a certain size.
 */
public class FaxLogProcessor implements IFaxConstants {

    /**
     * The device fax log
     */
    protected Set m_deviceFaxLog;

    /**
     * The local fax log after the device fax log got stored
     */
    protected TreeSet m_localFaxLog;

    /**
     * The device that generates the fax log.
     */
    protected Device m_theDevice;

    /**
     * Interval at which the log data scrubber runs
     */
    protected Integer m_numMinutes;

    /**
     * Enables to scrub log data. Is shared among threads.
     */
    protected LogDataScrubber m_logDataScrubber;

    /**
     * Path to the product folder where log files are scrubbed.
     */
    protected String m_logFolder;

    /**
     * The filter to apply to process a desired type of log files.
     */
    protected String m_filter;

    /**
     * XML request to deliver the fax log. Device specific.
     */
    protected String m_xmlRequest;

    protected Timer m_scrubberTimer;
    protected boolean m_scrubberStarted;
    protected String m_lastError;

    /**
     * Constructor
     *
     * @param theDevice   the device that generates the fax log
     * @param numMinutes  interval at which the log data scrubber runs
     * @param productName the product whose folder is scrubbed
     * @param filter      the filter applied to the log files
     */
    public FaxLogProcessor(Device theDevice,
                           Integer numMinutes,
                           String productName,
                           String filter) {
        // Steps run in order: load the persisted log, build the folder path, then start the
        // scrubber, which is handed m_logFolder and m_filter. A persisted log keeps whatever
        // comparator it was stored with. A new log is ordered by device ID parsed as an integer,
        // ascending, so two entries with equal device IDs count as one and the second add is
        // dropped.
        m_theDevice = theDevice;
        m_numMinutes = numMinutes;
        m_filter = filter;
        // tries to retrieve the previously store local fax log
        m_localFaxLog = getLocalStoredFaxLog();

        // fax log did not exist
        if (m_localFaxLog == null) {
            //creates a new local fax log
            m_localFaxLog = new TreeSet(new FaxLogSorter("jobNum", "asc"));
        }

        // creates the path for the products that use the faxing module
        String path = (String) Preferences.getValue("HomePath");

        // path to the fax log data scrubber's folder where log files are scrubbed
        m_logFolder = new File(
            path + "products/" + productName).getAbsolutePath();

        // Passing null limits makes the scrubber load the persisted limits. This call must stay
        // after m_logFolder and m_filter are set, because both are passed to the scrubber.
        createFaxLogDataScrubber(numMinutes, null);
    }

    /**
     * Sets the limits above which log data get deleted. Notice that
     * if number of bytes and number of days are set to zero, then scrubbing is
     * turned off and log data grow unbounded.
     *
     * @param numberOfBytes the number of bytes
     * @param numberOfDays  the number of days
     */
    public void setScrubberLimits(Integer numberOfBytes, Integer numberOfDays) {

        // ScrubberLimits takes days first and bytes second, the reverse of this method's
        // parameters. Both arguments must be non-null because intValue is called on them.
        ScrubberLimits scrubberLimits = new ScrubberLimits(numberOfDays, numberOfBytes);
        // While the scrubber runs, two zero limits stop it and delete the persisted limits. Any
        // other pair updates the live scrubber in place, including a pair where only one limit is
        // zero.
        if (m_scrubberStarted) {
            // stops or updates the data scrubber
            if (scrubberLimits.m_numBytes.intValue() == 0 &&
                scrubberLimits.m_numDays.intValue() == 0) {
                stopLogDataScrubber();
            } else {
                m_logDataScrubber.setNumberOfBytes(numberOfBytes);
                m_logDataScrubber.setNumberOfDays(numberOfDays);
            }
        }
        // creates the scrubber as it is not running
        else {
            // A scrubber is started only when both limits are nonzero. A single zero leaves it
            // stopped, although the limits are still saved below.
            createFaxLogDataScrubber(m_numMinutes, scrubberLimits);
        }
        // stores scrubber limits in persistent storage
        PersistenceManager.SaveObject("faxLogScrubber", scrubberLimits);

    }

    /**
     * Adds a new local fax log entry to the fax log. The most recent device
     * fax log is retrieved and compared against the new entry:
     * <ul>
     * <li> Same sw fax log entry ID but a different device fax log entry ID:
     * the entry is added to the local fax log.
     * <li> Different sw fax log entry ID but same device fax log entry ID:
     * the entry is synchronized with the device entry and added to the
     * local fax log.
     * </ul>
     *
     * @param entry the fax entry to store locally. Sw fax log ID and device fax
     *              log ID must be set
     *
     * @return the local fax log
     *
     * @exception FaxLogEntryException when no matching device entry is found
     */
    public Set addFaxLogEntry(FaxLogEntry entry)
        throws FaxLogEntryException {

        // retrieves the most recent device fax log and sets it locally
        m_deviceFaxLog = this.getDeviceFaxLog(true);


        // If the fetch fails, getDeviceFaxLog returns the previously fetched log, or null if none
        // was ever fetched. Both IDs on the entry, and on every device entry, must be non-null for
        // the equals calls below.
        if (m_deviceFaxLog == null)
            throw new FaxLogEntryException("FaxLogProcessor.addFaxLogEntry: no device fax log: " +
                                           getLastError());
        String SWFaxLogEntryID =   entry.getSWFaxLogID();
        String deviceFaxLogEntryID = entry.getDeviceFaxLogID();

        /* possible values that can change:
          a.- device fax log entry ID.
          b.- sw fax log entry ID.
          In both cases, the newly sent (or received) entry must be stored
          locally.
        */
        Iterator it = m_deviceFaxLog.iterator();
        // The first matching device entry decides the outcome. A device entry with the same
        // software ID and the same device ID triggers neither branch, and the walk continues.
        while (it.hasNext()) {
            FaxLogEntry faxLogEntry = (FaxLogEntry) it.next();
            // a.-
            if (faxLogEntry.getSWFaxLogID().equals(SWFaxLogEntryID)) {
                if (!faxLogEntry.getDeviceFaxLogID().equals(deviceFaxLogEntryID)) {
                    // stores new entry locally
                    m_localFaxLog.add(entry);
                    storeFaxLogLocally(m_localFaxLog);
                    return m_localFaxLog;
                }
            }
            // b.-
            else if (faxLogEntry.getDeviceFaxLogID().equals(deviceFaxLogEntryID)) {
                // sychronizes local fax log entry with device fax log entry
                synchronizeFaxLogEntries(faxLogEntry, entry);

                // stores it locally, in place of the local entry with the same device ID
                m_localFaxLog.remove(entry);
                m_localFaxLog.add(entry);
                storeFaxLogLocally(m_localFaxLog);
                return m_localFaxLog;
            }

        }

        // Reached when no device entry gives a match of either kind. The local log is then left
        // unchanged.
        throw new FaxLogEntryException("FaxLogProcessor.setFaxLogEntryAsRead: " +
                                       "fax log ID, " +
                                       "faxLogID" +
                                       "not found");
    }

    /**
     * Sets the fax log entry corresponding to the faxLogID to "Read".
     *
     * @param faxLogID the fax log ID obtainable from the device fax log
     *
     * @return the fax log entry that got read
     *
     * @exception FaxLogEntryException when the fax log ID is not found
     */
    public FaxLogEntry setFaxLogEntryAsRead(String faxLogID)
        throws FaxLogEntryException {

        // A linear scan by string equality. Under that test "07" and "7" differ, even though the
        // jobNum sorter treats them as equal.
        Iterator it = m_localFaxLog.iterator();

        while (it.hasNext()) {
            FaxLogEntry entry = (FaxLogEntry) it.next();
            if (entry.getDeviceFaxLogID().equals(faxLogID)) {
                // The whole local log is persisted again for this one flag change.
                entry.setFaxReadFlag(true);
                // stores local fax log with modification made to entry
                storeFaxLogLocally(m_localFaxLog);
                return entry;
            }
        }

        throw new FaxLogEntryException("FaxLogProcessor.setFaxLogEntryAsRead: " +
                                       "fax log ID, " +
                                       faxLogID +
                                       "not found");
    }

    /**
     * Sets the XML request to get the fax Log
     *
     * @param request the XML request
     */
    public void setXMLRequest(String request) {
        m_xmlRequest = request;
    }

    /**
     * Returns the sorted local fax log.
     *
     * @param refreshFaxLog if true a new device fax log is retrieved from the
     *                      device. The device fax log is merged into the local
     *                      fax log, which is then persisted.
     *
     * @return a sorted local fax log
     */
    public Set getFaxLog(boolean refreshFaxLog) {

        getDeviceFaxLog(refreshFaxLog);

        // The device log, freshly fetched on refresh, else the cached one (fetched only when none
        // is cached), is merged. Nothing is merged while no fetch has ever succeeded.
        if (m_deviceFaxLog != null)
            synchronizeLocalDeviceFaxLogs();

        return m_localFaxLog;
    }

    /**
     * Returns the locally persisted fax log.
     *
     * @return the local fax log. Returns null if none has been stored yet.
     */
    protected TreeSet getLocalStoredFaxLog() {
        // This sets the field as a side effect as well as returning it. The stored object must be
        // a TreeSet, otherwise the cast fails. The result is null when nothing has been stored
        // yet.
        m_localFaxLog = (TreeSet) PersistenceManager.GetObject("localFaxLogRef");
        return m_localFaxLog;
    }

    /**
     * Retrieves the most recent device fax log. The XML format is used to parse the fax log.
     * return the device fax log
     */
    protected Set getDeviceFaxLog(boolean refreshFaxLog) {
        // The error is cleared first, so a cached result leaves no error from an earlier fetch.
        setLastError(null);
        // stores the Set in m_deviceFaxLog
        if (refreshFaxLog || m_deviceFaxLog == null) {
            // sets XML fax request to get device fax log
            if (m_xmlRequest == null)
                m_xmlRequest = (String) m_theDevice.getElement("faxLogXMLRequest");

            // extracts the log from the XML request
            FaxLogXMLParser faxLogParser = new FaxLogXMLParser(m_theDevice, m_xmlRequest);
            String error = faxLogParser.getLastError();
            setLastError(error);
            // On error the previous device log is kept and returned.
            if (error == null) {
                m_deviceFaxLog = faxLogParser.getFaxLogContainer();
            }
        }
        return m_deviceFaxLog;
    }

    /**
     * Needed to synchronize the local fax log with the fax log on the device
     * <BR>We go through all the device fax log's elements and for each
     * <BR>element we perform the following:
     * <BR>- if the device id of the local exists, then update the local entry (match)
     * <BR>- if the device id of the local does not exist, then add a fax log entry
     */

    //NYI - this needs to be looked at and optimized
    protected Set synchronizeLocalDeviceFaxLogs() {
        // Entries are paired by device ID: the local log is ordered by device ID (jobNum), so the
        // least local entry not below the device entry is its match when the IDs are equal. Device
        // entries without a match are queued for insertion. m_deviceFaxLog must be non-null.
        Iterator deviceIterator = m_deviceFaxLog.iterator();
        // inserted after the walk so the local log is not changed while it is searched
        List newEntries = new ArrayList();

        while (deviceIterator.hasNext()) {
            FaxLogEntry deviceFaxLogEntry = (FaxLogEntry) deviceIterator.next();
            FaxLogEntry localFaxLogEntry = (FaxLogEntry) m_localFaxLog.ceiling(deviceFaxLogEntry);
            // update
            if (localFaxLogEntry != null &&
                localFaxLogEntry.getDeviceFaxLogID().equals(deviceFaxLogEntry.getDeviceFaxLogID())) {
                // Values flow from the device entry into the local one.
                synchronizeFaxLogEntries(deviceFaxLogEntry, localFaxLogEntry);
            }
            // insert
            else
                newEntries.add(deviceFaxLogEntry);

        }
        // Entries equal under the comparator are not added twice.
        m_localFaxLog.addAll(newEntries);
        storeFaxLogLocally(m_localFaxLog);

        return m_localFaxLog;
    }

    /**
     * Six fields are copied from the device entry. Device ID, file reference, read flag and
     * recipient keep their local values, so read state survives a merge. None of the copied fields
     * is the jobNum sort key, so the entry keeps its place in a log ordered that way.
     */
    private void synchronizeFaxLogEntries(FaxLogEntry deviceFaxLogEntry, FaxLogEntry localFaxLogEntry) {
        localFaxLogEntry.setSentFaxFlag(deviceFaxLogEntry.getSentFaxFlag());
        localFaxLogEntry.setTimeDate(deviceFaxLogEntry.getTimeDate());
        localFaxLogEntry.setNumberOfPages(deviceFaxLogEntry.getNumberOfPages());
        localFaxLogEntry.setFaxNumber(deviceFaxLogEntry.getFaxNumber());
        localFaxLogEntry.setResultCode(deviceFaxLogEntry.getResultCode());
        localFaxLogEntry.setSWFaxLogID(deviceFaxLogEntry.getSWFaxLogID());
    }

    /**
     * Stores the local fax log (internal)
     */
    protected void storeFaxLogLocally(Set faxLog) {
        // This is the same key that getLocalStoredFaxLog reads back.
        PersistenceManager.SaveObject("localFaxLogRef", faxLog);
    }

    /**
     * Creates a fax log data scrubber in the Timer thread.
     */
    protected void createFaxLogDataScrubber(Integer numMinutes,
                                            ScrubberLimits scrubberLimits) {
        // Callers reach this only while no scrubber is running, so clearing the flag orphans no
        // timer.
        m_scrubberStarted = false;

        if (scrubberLimits == null) {
            scrubberLimits =
                (ScrubberLimits) PersistenceManager.GetObject("faxLogScrubber");
        }

        // Both limits must be nonzero to start. Otherwise nothing is created, and m_numMinutes
        // keeps its previous value.
        if (scrubberLimits != null &&
            scrubberLimits.m_numBytes.intValue() != 0 &&
            scrubberLimits.m_numDays.intValue() != 0) {
            m_logDataScrubber = new LogDataScrubber(scrubberLimits.m_numDays,
                                                    scrubberLimits.m_numBytes,
                                                    m_logFolder,
                                                    m_filter,
                                                    this);

            m_numMinutes = numMinutes;
            startLogDataScrubber();
        }
    }

    /**
     * Starts the fax data scrubber
     */
    protected void startLogDataScrubber() {
        if (!m_scrubberStarted) {
            // The non-daemon thread keeps the JVM alive until cancel is called. A delay of zero
            // runs the first scrub immediately. The period is given in minutes; Timer rejects a
            // period that is not positive.
            m_scrubberTimer = new Timer(false);
            m_scrubberTimer.scheduleAtFixedRate(m_logDataScrubber,
                                                0L,
                                                m_numMinutes.longValue() * 60000L);
            m_scrubberStarted = true;

        }
    }

    /**
     * Stops the fax data scrubber
     */
    protected void stopLogDataScrubber() {
        if (m_scrubberStarted) {
            // A cancelled Timer cannot be reused, so the next start creates a new one. Deleting
            // the persisted limits keeps a new processor from restarting the scrubber.
            m_scrubberTimer.cancel();
            m_scrubberTimer = null;
            m_scrubberStarted = false;
            m_logDataScrubber = null;
            PersistenceManager.DeleteObject("faxLogScrubber");
        }
    }

    /**
     * Null means the last fetch succeeded or was served from the cache.
     */
    protected void setLastError(String lastError) {
        m_lastError = lastError;
    }

    public String getLastError() {
        return m_lastError;
    }
}
