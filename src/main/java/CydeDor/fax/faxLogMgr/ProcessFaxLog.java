package CydeDor.fax.faxLogMgr;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.UIConfig;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Frontend to fax log management. This class is
 * used to process the web pages for Fax Log operations
 * 
 */
public class ProcessFaxLog extends ComboDispatchee implements IFaxConstants {
	/**
	 * Request and response are kept in fields during doRequest so the helper methods can reach
	 * them.
	 */
	private HttpServletRequest m_request;
	private HttpServletResponse m_response;
	
	/** XML String representing the main input */
	protected String m_xmlRequest;	
	
	/** Requested Fax Log type, sent or received */
	protected String m_faxType;

	/** Sent Fax Log */
	protected Set m_sentFaxLog;	

	/** Received Fax Log */
	protected Set m_receivedFaxLog;	
	
	/** Variable for the Fax Log sort field */
	protected String m_sortField;
	
	/** Variable for the Fax Log sort order */
	protected String m_sortOrder;
	
	/** Variable for the Fax Log ID */
	protected String m_faxLogID;
	
	/** Variable for the SW ID */
	protected String m_swFaxLogID;	
	
	/** Variable for the Fax Data File Log Entry Reference */
	protected String m_fileReference;
	
	/** Indicates whether the Fax Data File Log Entry has be View or forwarded */
	protected boolean m_faxRead;
	
	/** For Displaying the Fax Log Entries */
	protected String m_logAction; 
	
	/** Number of Days to keep the Fax Data Files on the system */
	protected Integer m_maxNumDays;
	
	/** Number of Megabytes to keep the Fax Data Files on the system */
	protected Integer m_maxBytes;
	
	/** FaxLogProcessor to be used to handle all operation with the Fax Log */
	private FaxLogProcessor m_faxLogProcessor;
	
	private String m_position;
	private String m_category;
	
	/**
	 * Handles the page requests for Fax Log Operations.  It delegates all Fax
	 * initial request operations to a private method.
	 * It sets the query string and forwards the request to the appropriate Fax
	 * Processings which, will eventually return the set to display or results.
	 * @param request of date type <code>HttpServeletRequest</code> which is an
	 * object that contains all the parameter information being passed from the
	 * resource into the servlet container.
	 * @param response of date type <code>HttpServeletResponse</code> which is
	 * an object that represents the response message.
	 */
	public void doRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException, EnumerationException {
			
		boolean deviceException = false;
		String errorTagResponse = null;
		// An EnumerationException, including the one thrown when no device parameter is given,
		// skips every handler and is answered through handleResourceURI.
		try {

			initializeParameters(request, response);

			// Handlers run in this order and the first non-null error stops the chain. A failed
			// view or forward therefore skips the log fetch, the scrubber limits and the add.
			if ((errorTagResponse = handleLogAction()) != null) {
				deviceException = true;
			} else if ((errorTagResponse = handleFaxType()) != null) {
				deviceException = true;
			} else if ((errorTagResponse = handleScrubber()) != null) {
				deviceException = true;
			} else if ((errorTagResponse = handleAddFaxLogEntry()) != null) {
				deviceException = true;
			}		
			//Process Exceptions for the Displaying Log Data
			if (deviceException) {
				processError(errorTagResponse);
			} else { //Else get ready to forward to the appropriate JSP
				constructForwardPath();
			}
        } catch (EnumerationException ee) {
        	//Handle retrieving a resource from the cache
        	handleResourceURI(true);
		}
	}	
	
	/**
	 * Delegates all the initial request operation.  It gets the device object
	 * corresponding to the device over which the this transaction is being requested
	 * and retrieves the Fax Log Processor of the device.
	 * Moreover, it grabs the input parameters and stores it in appropriate globally
	 * declared variables.
	 * @param request of data type <code>HttpServeletRequest</code>.
	 * @param response of data type <code>HttpServeletResponse</code>.
	 */
	private void initializeParameters(HttpServletRequest request, HttpServletResponse response)
		throws IOException, EnumerationException {

		// Capture request and response
		m_request = request;
		m_response = response;
		
		m_queryString = request.getQueryString();
		m_category = request.getParameter("cat");
		m_position = request.getParameter("pos");
		String deviceName = request.getParameter("device");
		
		//Get the XML request for the Fax Log Processor
		m_xmlRequest = request.getParameter("devRequest");
		
		m_faxType = request.getParameter(faxLogType);		
		m_sortOrder = request.getParameter(faxLogSortOrder);
		m_sortField = request.getParameter(faxLogSortColumn);
		m_logAction = request.getParameter(faxLogAction);
		// An absent logAction becomes "", so the equals checks in the handlers never see null.
		if (m_logAction == null) {
			m_logAction = "";
		}
		String maxBytes = request.getParameter(faxLogBytesToDelete);
		if (maxBytes != null) {
			// Parsed only when present; an absent parameter leaves the field as it was. A
			// non-numeric value throws NumberFormatException, which doRequest does not catch.
			m_maxBytes = new Integer(maxBytes);
		}
		String maxDays = request.getParameter(faxLogDaysDelete);
		if (maxDays != null) {
			m_maxNumDays = new Integer(maxDays);
		}
		String faxRead = request.getParameter(faxLogFaxReadFlag);
		if (faxRead != null) {
			// Any value other than exactly "true", including "TRUE", gives false.
			m_faxRead = faxRead.equals("true");
		}
		
		m_faxLogID = request.getParameter(faxLogID);
		m_fileReference = request.getParameter(faxLogFileRef);
		m_swFaxLogID = request.getParameter(faxLogSWID);
		
		if (deviceName != null) {
			
			m_device = getDevice(deviceName);
			//Get our Fax Processor Object for Fax Log Operations
			m_faxLogProcessor = (FaxLogProcessor)m_device.getElement(faxLogRef);
			// Set before any handler runs, so every processor call below sees this request's XML.
			m_faxLogProcessor.setXMLRequest(m_xmlRequest);
			
		} else {
			// Caught in doRequest.
			throw new EnumerationException("NoDevice");							
		}
	}

	/**
	 * Entry method for determining what kind of operation and then poposes
	 * whether to PERFORM-FORWARD-RETURN.  Each of those operations are handled
	 * by other helper methods within this class.
	 * @return <code>String</code> if there is a failure, it will return an
	 * exception string to be handled by <code>doRequest()</code>
	 */
	protected String handleLogAction() {
		String errorResponse = null;
		// Forward and view both mark the entry read, but only view exposes the entry to the page.
		// Both do nothing without faxLogID, and that value is what is passed on as swFaxLogID.
		if (m_logAction.equals(faxLogActionForward)) {
			if (m_faxLogID != null) {
				errorResponse = handleForwardFaxes(m_faxLogID);
			}
		} else if (m_logAction.equals(faxLogActionView)) {
			if (m_faxLogID != null) {
				errorResponse = handleViewingFaxes(m_faxLogID);
			}
		}
		return errorResponse;
	}
	
	/**
	 * Entry method for determining what kind of operation and then propose
	 * whether to PERFORM-FORWARD-RETURN.  Each of those operations are handled
	 * by other helper methods within this class.
	 * @return <code>String</code> if there is a failure, it will return an
	 * exception string
	 */
	protected String handleFaxType() {
		String errorResponse = null;
		boolean refresh = false;
		//Check if this is a refresh operation from the Webpage
		if (m_logAction.equals(faxLogActionRefresh)) {
			refresh = true;
		}		
		if (m_faxType != null) {
			if (m_faxType.equals(faxLogSendType)) {
				m_sentFaxLog = getSentFaxLog(refresh);
			} else if (m_faxType.equals(faxLogReceiveType)) {
				m_receivedFaxLog = getReceivedFaxLog(refresh);
			}
			// The last error is read whenever logType is given, even when it matches neither type.
			errorResponse = m_faxLogProcessor.getLastError();
		}
		return errorResponse;
	}
	
	/**
	 * Sets the Fax Log flag as read since true means that it has been
	 * forwarded.
	 * @param swFaxLogID <code>String</code>Represents the client side software
	 * entry ID for the Fax Log.
	 * @return <code>String</code> if there is a failure, it will return an
	 * exception string
	 */
	protected String handleForwardFaxes(String swFaxLogID) {
		String errorResponse = null;
		//Make the call to set the entry as read
		try {
			this.setFaxRead(swFaxLogID);		
		} catch (FaxLogEntryException e) {
			errorResponse = "res_fax_log_entry_exception";
		}
		return errorResponse;
	}
	
	/**
	 * Sets the Fax Log entry as read and stores the entry in the request
	 * attributes so that the web page can retrieve the file.
	 * @param swFaxLogID <code>String</code>Represents the client side software
	 * entry ID for the Fax Log.
	 * @return <code>String</code> if there is a failure, it will return an
	 * exception string
	 */
	protected String handleViewingFaxes(String swFaxLogID) {
		String errorResponse = null;
		try {
			// If logType is also given, handleFaxType later replaces this faxLogResponse attribute
			// with the log Set.
			FaxLogEntry entry = this.setFaxRead(swFaxLogID);
			//Set the entry to the Request object
			m_request.setAttribute(faxLogResponse, entry);			
		} catch (FaxLogEntryException e) {
			errorResponse = "res_fax_log_entry_exception";
		}
		return errorResponse;
	}	

	/**
	 * Sets the Scrubber Limit Details.  This is just a pass thru to the
	 * the Fax Log Processor
	 * @return <code>String</code> if there is a failure, it will return an
	 * exception string
	 */
	protected String handleScrubber() {
		String errorResponse = null;
		// Both limits must be present; one alone is ignored.
		if ((m_maxNumDays != null) && (m_maxBytes != null)) {
			m_faxLogProcessor.setScrubberLimits(m_maxBytes, m_maxNumDays);
		}
		return errorResponse;
	}
	
	/**
	 * Adds Fax Log entry to the list.  This is just a pass thru to the
	 * the Fax Log Processor
	 * @return <code>String</code> if there is a failure, it will return an
	 * exception string
	 */
	protected String handleAddFaxLogEntry() {
		String errorResponse = null;
		if ((m_faxLogID != null) && (m_fileReference != null)) {
			errorResponse = addFaxLogEntry();
		}
		return errorResponse;
	}
	
	/**
	 * Retrieves the new Sent Fax Log from the Fax processor. If none of the
	 * sorting fields are given, the last stored settings are retrieved.
	 * The sort settings will be persisted.  
	 * 
	 * @param refresh Tells us whether the list should be the entire list of 
	 * Fax Log entries (default) or if its a reload from the web.
	 * @return <code>Set</code> representing the Sent Fax Log.
	 */
	protected Set getSentFaxLog(boolean refresh) {
		// Built with the request's sort values; setSortingOptions replaces them when either is
		// missing.
		ProcessSentLog processLog =
			new ProcessSentLog(m_faxLogProcessor, m_sortField,m_sortOrder);
		//Get the SortingOption
		SortingOptions sortingOptions = 
			(SortingOptions)PersistenceManager.GetObject(faxLogSentLog);	
		// Fallback order: request values, then persisted options, then the configured defaults.
		if (m_sortField == null || m_sortOrder == null ) {
			//Get the persisted sort field or the default
			if (sortingOptions != null) {
				m_sortField = sortingOptions.m_sortField;		
				m_sortOrder = sortingOptions.m_sortOrder;
			} else {
				// Fresh options with null fields let setSortingOptions fill in the defaults and
				// record them for saving.
				sortingOptions = new SortingOptions(null, null);
			}
			//No need for a if block, if the objects are not null, it will set
			//the new sort with the new values
			setSortingOptions(processLog, sortingOptions);
		}
		// Fetched after the sort is settled, because the TreeSet orders entries as they are added.
		Set faxLog = processLog.getSortedFaxLog(refresh);
		//Persist the sort options so that we know what the page is
		//going to present to the user
		PersistenceManager.SaveObject(faxLogSentLog, new SortingOptions(m_sortField, m_sortOrder));
		//Set the stuff to the Request object
		m_request.setAttribute(faxLogResponse, faxLog);
		//Populate the query String with the sort values
		m_queryString += "&" + faxLogSortOrder + "=" +
			m_sortOrder + "&" + faxLogSortColumn + "=" + m_sortField;
		return faxLog;
	}
	
	/**
	 * Retrieves the new Received Fax Log from the Fax processor.  If none of
	 * the sorting fields are given, the last stored settings are retrieved.
	 * The sort settings will be persisted.
	 * 
	 *  @param refresh Tells us whether the list should be the entire list of 
	 *  Fax Log entries (default) or if its a reload from the web.
	 *  @return <code>Set</code> representing the Received Fax Log.
	 */
	protected Set getReceivedFaxLog(boolean refresh) {
		// Same flow as getSentFaxLog, keyed by faxLogReceivedLog so each log keeps its own
		// persisted sort.
		ProcessReceivedLog processLog =
			new ProcessReceivedLog(m_faxLogProcessor,m_sortField,m_sortOrder);		
		//Get the SortingOption
		SortingOptions sortingOptions = (SortingOptions)
			PersistenceManager.GetObject(faxLogReceivedLog);	
		if (m_sortField == null || m_sortOrder == null ) {
			//Get the persisted sort field or the default
			if (sortingOptions != null) {
				m_sortField = sortingOptions.m_sortField;		
				m_sortOrder = sortingOptions.m_sortOrder;
			} else {
				sortingOptions = new SortingOptions(null, null);
			}
			//No need for a if block, if the objects are not null, it will set
			//the new sort with the new values
			setSortingOptions(processLog, sortingOptions);
		}
		Set faxLog = processLog.getSortedFaxLog(refresh);
		//Persist the sort options so that we know what the page is
		//going to present to the user
		PersistenceManager.SaveObject(faxLogReceivedLog, new SortingOptions(m_sortField, m_sortOrder));
		//Set the stuff to the Request object
		m_request.setAttribute(faxLogResponse, faxLog);
		//Populate the query String with the sort values
		m_queryString += "&" + faxLogSortOrder + "=" +
			m_sortOrder + "&" + faxLogSortColumn + "=" + m_sortField;		
		return faxLog;
	}
	
	/**
	 * Sets the SortedFaxLog variables to indicate how the list will
	 * be sorted.
	 * 
	 * @param sortedLog Object that is used to represent the logic
	 * for sorting.  It can either be the Received or Sent Sorting
	 * class.
	 * @param sortOptions Object used to represent the sort setting
	 * that will be persisted
	 */
	protected void setSortingOptions(SortedFaxLog sortedLog, SortingOptions sortOptions) {
		// When either request value is still missing, the sorter's pair is checked. If either half
		// of that pair is missing, both are replaced by the configured defaults, which become the
		// request's pair (carried by the links and saved) and are also copied into sortOptions.
		if (m_sortField == null || m_sortOrder == null) {
			String storedSortField = sortedLog.getSortField();
			String storedSortOrder = sortedLog.getSortOrder();		
			if ( storedSortField == null || storedSortOrder == null) {
				//Retrieve the default from the Configuration Manager
				UIConfig uiManager = (UIConfig)m_device.getElement("UIConfigurationAttribute");
				String sortField = uiManager.getConfigurationValue(faxLogDefaultSortField);	
				String sortOrder = uiManager.getConfigurationValue(faxLogDefaultSortOrder);	
				sortedLog.setSortField(sortField);
				sortedLog.setSortOrder(sortOrder);
				m_sortField = sortField;
				m_sortOrder = sortOrder;
				//Set the default values to the Sorting Object, so it is ready to 
				//be persisted
				sortOptions.m_sortField = sortField;
				sortOptions.m_sortOrder = sortOrder;
			} 
		} else {
			// Otherwise the request or persisted pair is applied as it is.
			sortedLog.setSortField(m_sortField);
			sortedLog.setSortOrder(m_sortOrder);
		}
	}

	/**
	 * Get the the set from the Fax Processor.  Setting
	 * this new set to the XML property is already taken 
	 * care of by the Fax Processor.
	 * @param refresh <code>boolean</code> to tell us whether we
	 * should always get the set or only if it hasn't been 
	 * retrieved before.
	 * @return <code>Set<code> representing the new Fax Log
	 * copy.
	 */
	protected Set getFaxLog(boolean refresh) {
		return m_faxLogProcessor.getFaxLog(refresh);
	}	

	/**
	 * Delegates the adding of the entry to the Log tag.
	 * @return <code>String</code> the error tag when the entry is not added, else null
	 */
	protected String addFaxLogEntry() {
		FaxLogEntry entry = new FaxLogEntry(m_fileReference, m_swFaxLogID);
		entry.setDeviceFaxLogID(m_faxLogID);
		try {
			m_faxLogProcessor.addFaxLogEntry(entry);
		} catch (FaxLogEntryException e) {
			return "res_fax_log_entry_exception";
		}
		return null;
	}
	
	/**
	 * Delegates the set flag to the Fax processor.
	 *
	 *  @param swFaxLogID <code>String</code> representing the the Fax Log
	 *  entry ID that represents the entry that should be set as true (read)
	 */
	protected FaxLogEntry setFaxRead(String swFaxLogID) throws FaxLogEntryException{
		return m_faxLogProcessor.setFaxLogEntryAsRead(swFaxLogID);
	}

	/**
	 * Protected method for constructing the forward path.
	 * It evaluates the setting provided by the browser(resource)
	 * in order to determine what size to forward too.
	 * Based on this information it sets the pathname string.  
	 */
	protected void constructForwardPath() {
		//Get the right location for the given type of screen size
		String fullURI = getResourceURI(true, true, true, false);
		StringBuffer absolutePathName = new StringBuffer();
		absolutePathName.append("/").append(fullURI);
		boolean fileExists = doesResourceExistLocally(	absolutePathName,
														m_request.getSession().getServletContext());
		if (!fileExists) {
			// delete clamps its end to the current length, so passing capacity clears the whole
			// buffer.
			m_forwardPath.delete(0,m_forwardPath.capacity());
			m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append(
				"message").append("=").append("res_err_file_not_found");
			// The path that was not found is passed on for the error page to show.
			m_request.setAttribute("additionalInfo", absolutePathName.toString());
		} else { 
			m_forwardPath.delete(0,m_forwardPath.capacity());
			// build the forward path
			String strJSP = (String) ((PositionAttribute) ((CategoryAttribute) ((LayoutAttribute)
				m_device.getElement("LayoutAttribute")).getElement(m_category))
				.getElement(m_position)).getElement("JSP");
			// "%3F" is an encoded "?": "page.jsp%3Fx=1" is cut to "page.jsp", and this request's
			// query string is appended instead.
			int iPos = strJSP.indexOf("%3F");
			strJSP = iPos == -1 ? strJSP : strJSP.substring(0, iPos);				
			m_forwardPath.append(strJSP).append("?").append(m_queryString);
			m_request.setAttribute("device",
				m_device.getElement("address"));
		}
	}
	
	/**
	 * Populates the field with the error tag so that appropriate error is
	 * resolved by the Error Page
	 * @param errorResponse <code>String</code> representing the error tag
	 */
	protected void processError(String errorResponse) {
		// Clears any earlier path. errorResponse is a resource tag, such as
		// res_fax_log_entry_exception, that the error page resolves.
		m_forwardPath.delete(0, m_forwardPath.capacity());
		m_forwardPath.append("/ErrorPage.jsp?param=nouse");
		m_forwardPath.append("&");
		m_forwardPath.append("message").append("=").append(errorResponse);
		m_forwardPath.append("&");
		m_forwardPath.append("device").append("=").
			append(m_device.getElement("address"));
	}
}
