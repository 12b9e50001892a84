package CydeDor.fax.faxLogMgr;

import java.io.Serializable;

/**
 * Models a single fax log entry. A fax log entry contains
 * the following fields:
 * <ul>
 * <li> fax log entry ID obtainable from the device
 * <li> file reference
 * <li> sent fax flag (e.g.- true for sent; false for received)
 * <li> time date
 * <li> number of pages
 * <li> fax number
 * <li> result code (e.g.- success, error, etc.)
 * <li> fax read flag (e.g.- true if fax has been read). SW only
 * <li> recipient. SW only
 * <li> fax log entry ID. Unique to SW
 * </ul>
 */
 public class  FaxLogEntry implements Serializable {

/**
 * Device-obtainable fax log entry ID.
 */
	protected String 	m_deviceFaxLogID;

/**
 * Fax log reference. For received faxes only
 */
	protected String	m_fileRef;

/**
 * True for sent fax, false for received
 */
	protected boolean	m_sentFax;

/**
 * Fax log entry time/date
 */
	protected String	m_timeDate;

/**
 * Numbers of pages
 */
	protected Integer	m_numPages;

/**
 * Fax number
 */
	protected String	m_faxNumber;

/**
 * Result code (e.g.- success, error, etc.)
 */
	protected String	m_resultCode;

 /**
 * SW Faxing only: true if fax in log has been read. False otherwise
 */
	protected boolean	m_faxRead;

 /**
 * SW Faxing only: fax log entry recipient.
 */
	protected String 	m_recipient;

 /**
 * SW Faxing only: internal software fax log entry ID.
 */
	protected String 	m_swFaxLogID;

/**
 * Constructor.
 *
 * @param 	fileRef				the reference of the received fax
 * @param 	swFaxLogID			the software fax log entry ID
 */
	public FaxLogEntry(String fileRef, String swFaxLogID) {
		// Only the file reference and software ID are set. The device ID, time/date, page count,
		// fax number and result code stay null, and both flags stay false. An entry built this way
		// needs setDeviceFaxLogID before it joins a log sorted on "jobNum", which parses that ID
		// as an integer.
		m_fileRef = fileRef;
		m_swFaxLogID = swFaxLogID;
	}

/**
 * Constructor used to retrieve a fax log entry of any type (i.e.- hardware
 * fax log entries, software fax log entries)
 *
 * @param 	deviceFaxLogID	the fax log entry ID obtainable from the device
 * @param   fileRef			the received reference file
 * @param	sentFax			true if the fax was sent; false if received
 * @param	timeDate		the time and date when the fax was sent or received
 * @param	numPages		the number of pages sent or received
 * @param   faxNumber		the fax number, where it was sent or received
 * @param	resultCode		the result code of the transmission
 * @param	faxRead			true if the fax has been read
 * @param	recipient		the fax log entry recipient
 * @param	swFaxLogID		the software fax log entry ID
 */
	public FaxLogEntry(String deviceFaxLogID,
					   String fileRef,
					   boolean sentFax,
					   String timeDate,
					   Integer numPages,
					   String faxNumber,
					   String resultCode,
					   boolean faxRead,
					   String recipient,
					   String swFaxLogID) {

		// Values are stored as given, with no checks. numPages is an Integer and may be null.
		// FaxLogEntryHandler passes null for fileRef and recipient, and false for faxRead.
		m_deviceFaxLogID = deviceFaxLogID;
		m_fileRef = fileRef;
		m_sentFax = sentFax;
		m_timeDate = timeDate;
		m_numPages = numPages;
		m_faxNumber = faxNumber;
		m_resultCode = resultCode;
		m_faxRead = faxRead;
		m_recipient = recipient;
		m_swFaxLogID = swFaxLogID;
	}

/**
 * Returns the device-obtainable fax log entry ID
 *
 * @return 	the device-obtainable fax log entry ID
 */
	public String getDeviceFaxLogID() {
		// This is the key the local fax log is ordered and matched on.
		return m_deviceFaxLogID;
	}

/**
 * Returns the file reference or the file ID that enables
 * to retrieve a fax from a particular location (e.g.- inbox, folder)
 *
 * @return 	the file reference or the file ID that enables
 * 			to retrieve a fax from the device
 */
	public String getFileReference() {
		return m_fileRef;
	}

/**
 * Returns true if the fax was sent, false if it was received
 *
 * @return 	true if the fax was sent, false if it was received
 */
	public boolean getSentFaxFlag() {
		return m_sentFax;
	}

/**
 * Returns the time and date of either a sent or a received fax
 *
 * @return 	the time and date of either a sent or a received fax
 */
	public String getTimeDate() {
		return m_timeDate;
	}

/**
 * Returns the number of pages sent or received
 *
 * @return 	the number of pages sent or received
 */
	public Integer getNumberOfPages() {
		return m_numPages;
	}

/**
 * Returns the fax number to which a fax was sent or from which
 * a fax was received.
 *
 * @return 	the fax number to which a fax was sent or from which
 * 			a fax was received
 */
	public String getFaxNumber() {
		return m_faxNumber;
	}

/**
 * Returns the result code returned at the end of a fax transmission
 *
 * @return 	the result code returned at the end of a fax transmission
 */
	public String getResultCode() {
		return m_resultCode;
	}

/**
 * true if the fax was read, false otherwise
 *
 * @return 	true if the fax was read, false otherwise
 */
	public boolean getFaxReadFlag() {
		return m_faxRead;
	}

/**
 * Returns the fax log entry recipient
 *
 * @return 	the fax log entry recipient
 */
	public String getRecipient() {
		return m_recipient;
	}

/**
 * Returns the software fax log entry id
 *
 * @return 	the software fax log entry id
 */
	public String getSWFaxLogID() {
		return m_swFaxLogID;
	}

/**
 * Sets the fax log entry ID
 *
 * @param 	s		the fax log entry ID
 */
	public void setDeviceFaxLogID(String s) {
		// While the entry sits in a TreeSet ordered on "jobNum", a changed ID leaves it at its old
		// position, and lookups by comparison can then miss it. Change it only while the entry is
		// outside the set.
		m_deviceFaxLogID = s;
	}

/**
 * Sets the fax log entry reference
 *
 * @param 	ref		the fax log entry reference
 */
	public void setFileReference(String ref) {
		// FaxLogProcessor.synchronizeFaxLogEntries does not copy this field, so a device refresh
		// keeps the local value.
		m_fileRef = ref;
	}

/**
 * Flag indicating whether the fax was sent
 *
 * @param 	b		true if the fax was sent;
 * 					false if it was received
 */
	public void setSentFaxFlag(boolean b) {
		m_sentFax = b;
	}

/**
 * Sets the time and date the fax was sent or received
 *
 * @param 	s		the time and date the fax was sent or received
 */
	public void setTimeDate(String s) {
		m_timeDate = s;
	}

/**
 * Sets the number of pages sent or received
 *
 * @param 	i		the number of pages sent or received
 */
	public void setNumberOfPages(Integer i) {
		// Sorting on "pages" calls intValue on this value, so a null count throws
		// NullPointerException once such entries are compared.
		m_numPages = i;
	}

/**
 * Sets the fax number either the one to which the fax was sent,
 * or the fax number where the fax was received
 *
 * @param 	fn		the fax number the fax was sent or received
 */
	public void setFaxNumber(String fn) {
		m_faxNumber = fn;
	}

/**
 * Sets the result code returned at the end of a fax transmission
 *
 * @param 	resultCode		the result code
 */
	public void setResultCode(String resultCode) {
		m_resultCode = resultCode;
	}

/**
 * Sets the flag indicating whether a fax has been read. False setting
 * is default.
 *
 * @param 	read		true if the fax is read, false otherwise
 */
	public void setFaxReadFlag(boolean read) {
		// Read state exists only locally. Parsed device entries start false, and device
		// synchronization does not copy this flag, so a mark survives refreshes.
		m_faxRead = read;
	}

/**
 * Sets the fax log entry recipient
 *
 * @param 	recipient	the recipient
 */
	public void setRecipient(String recipient) {
		m_recipient = recipient;
	}

/**
 * Sets the software fax log ID
 *
 * @param 	swFaxLogID	the sw fax log entry id
 */
	public void setSWFaxLogID(String swFaxLogID) {
		m_swFaxLogID = swFaxLogID;
	}
}
