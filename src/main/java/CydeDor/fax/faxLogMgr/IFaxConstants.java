/*
 * Defines shared string constants: request parameter names and values, sort column names,
 * configuration and persistence keys, and tag names. ProcessFaxLog and LogDataScrubber implement
 * the interface so they can use these names unqualified, both to read requests and to build the
 * sent and received folder paths.
 */
package CydeDor.fax.faxLogMgr;

public interface IFaxConstants {
	//Local Fax Operations
	public static final String localFaxLogRef		 			= "localFaxLogRef";		
	
	// Constants
	public static final String faxLogRef						= "FaxLog";
	/**
	 * Request attribute under which ProcessFaxLog stores either the filtered, sorted log Set or
	 * the single entry being viewed.
	 */
	public static final String faxLogResponse					= "faxLogResponse";
	public static final String faxLogType						= "logType";
	/**
	 * Also the name of the subdirectory under the fax log folder that LogDataScrubber sizes and
	 * scans, as is the received value.
	 */
	public static final String faxLogSendType					= "sent";
	public static final String faxLogReceiveType				= "received";
	public static final String faxLogSortOrder					= "sortOrder";
	/**
	 * The scrubber sorts by dateTime in this order, so the size limit deletes the oldest data
	 * first.
	 */
	public static final String faxLogSortOrderAsc				= "asc";
	public static final String faxLogSortOrderDec				= "dec";
	public static final String faxLogSortColumn					= "sortColumn";
	public static final String faxLogSortColumnDateTime			= "dateTime";
	public static final String faxLogSortColumnJobNum			= "jobNum";
	public static final String faxLogSortColumnFaxNum			= "faxNum";		
	public static final String faxLogSortColumnPages			= "pages";
	public static final String faxLogSortColumnResult			= "result";
	public static final String faxLogSortColumnFaxRead			= "faxRead";	
	/**
	 * Read through UIConfig when the request and the sorter each lack a sort field or a sort
	 * order.
	 */
	public static final String faxLogDefaultSortField          	= "defaultSortField";
	public static final String faxLogDefaultSortOrder          	= "defaultSortOrder";
	public static final String faxLogAction						= "logAction";
	/**
	 * A missing logAction parameter is stored as an empty string, so it matches none of these
	 * three actions.
	 */
	public static final String faxLogActionRefresh				= "refresh";
	public static final String faxLogActionForward				= "forward";
	public static final String faxLogActionView					= "view";	
	public static final String faxLogDaysDelete					= "Max_Data_Days";
	/**
	 * Read as megabytes and multiplied by 1048576 by the scrubber; the limits change only when
	 * Max_Data_Days is also given.
	 */
	public static final String faxLogBytesToDelete				= "Max_Data_MB";	
	public static final String faxLogScrubber					= "faxLogScrubber";
	public static final String faxLogID							= "faxLogID";
	public static final String faxLogFaxReadFlag				= "faxRead";
	public static final String faxLogFileRef					= "faxLogFileRef";
	public static final String faxLogSWID						= "swFaxLogID";
	public static final String faxLogTagEntry					= "FaxLogEntry";
	public static final String faxLogTagEntryID 				= "entryID";
	public static final String faxLogTagType					= "Type";
	public static final String faxLogTagTimeDate				= "TimeDate";
	public static final String faxLogTagNumPages				= "NumPages";
	public static final String faxLogTagResultCode				= "ResultCode";
	public static final String faxLogTagFaxNumber				= "FaxNumber";
	public static final String faxLogTagSWFaxLogEntryID			= "SWFaxLogEntryID";
	public static final String faxLogSentLog					= "sentLog";	
	public static final String faxLogReceivedLog				= "receivedLog";
	public static final String faxLogXMLRequest					= "faxLogXMLRequest";
	public static final String faxUploadTagFileHandle			= "FileHandle";
	public static final String faxUploadTagEntryID				= "entryID";
	public static final String faxUploadTagFaxLogID				= "FaxLogID";
	public static final String faxUploadTagFirstPage			= "FirstPageInMemory";
	public static final String faxUploadTagLastPage				= "LastPageInMemory";
	public static final String faxUploadTagFaxComplete			= "FaxComplete";
	public static final String faxUploadNewFaxNotify			= "newIncomingFax";
	public static final String faxUploadHostPort				= "hostPort";
}
