package CydeDor.fax.faxLogMgr;

import java.io.Serializable;

/**
 * Persistence object used to save how a Fax Log (sent or received) was last sorted
 */
class SortingOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private so code in this package reads and sets them directly. The sort field is
	 * one of the FaxLogSorter columns (jobNum, dateTime, faxNum, pages, result, faxRead), the
	 * order "asc" or "dec"; either may be null.
	 */
	String m_sortField;
	String m_sortOrder;

	/**
	 * Constructor of <code>SortingOptions</code> class.
	 * @param sortField the column the log is sorted on
	 * @param sortOrder the sort order, "asc" or "dec"
	 */
	public SortingOptions (String sortField, String sortOrder) {
		m_sortField = sortField;
		m_sortOrder = sortOrder;
	}
}
