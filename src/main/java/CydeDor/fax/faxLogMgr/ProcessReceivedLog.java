package CydeDor.fax.faxLogMgr;

import java.util.Iterator;
import java.util.Set;

/**
 * Subclass used for retrieving the received fax log, processing the entry log
 * to show the received fax log and sets the same values for sorting as the
 * Sent Log. The Set returned here however is only a display proxy and not
 * necessarily will reflect the the entry log, but rather the filtered with the
 * sort in place.
 */
public class ProcessReceivedLog extends SortedFaxLog {
	
	/**
	 * Constructor of class <code>ProcessReceivedLog</code>
	 * @param faxLogProcessor <code>FaxLogProcessor</code> represents
	 * Fax Log Processor that has all the Fax entries to be filtered
	 * for display purposes.
	 * @param sortField <code>String</code> represents the column field
	 * name the list will be sorted by.
	 * @param sortOrder <code>String</code> represents the sorting order
	 * the <code>sortField</code> column will use
	 */
	public ProcessReceivedLog (FaxLogProcessor faxLogProcessor,
							String sortField, String sortOrder) {
		super(faxLogProcessor, sortField, sortOrder);
	}
							
	/**
	 * Creates and returns a Set of the FaxLog sorted by the sortField,
	 * sortOrder, and filtered by received fax log. THe returned object
	 * is a proxy and not the actual Set that stores the entry log.
	 * @param refresh Flag to indicate whether the Fax Log entry
	 * should be refreshed with the native code.
	 * @return <code>Set</code> which is a collection of objects
	 */
	public Set getSortedFaxLog(boolean refresh) {	
		// Entries with the sent flag clear are added, so their order comes from the set's sorter.
		// The set is refilled on each call, so entries no longer in the log are not shown.
		m_sortedFaxLog.clear();
		for (Iterator iterator = getFaxLog(refresh).iterator(); iterator.hasNext();) {
			FaxLogEntry entry = (FaxLogEntry)iterator.next();
			//Add the entry to the Set of the entry is not a sent
			if (!entry.getSentFaxFlag()) {
				m_sortedFaxLog.add(entry);
			}
		}
		return m_sortedFaxLog;
	}
}
