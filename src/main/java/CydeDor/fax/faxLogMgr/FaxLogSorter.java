package CydeDor.fax.faxLogMgr;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This class sorts any externally provided list of FaxLogEntry objects
 * on the current sort column according to the current sort order.
 */
public class  FaxLogSorter implements Comparator, Serializable, IFaxConstants {

/**
 * Current sort column. (jobNum, dateTime, faxNum, pages,
 * result, faxRead)
 */
	protected String m_sortField;

/**
 * Current sort order
 *	(asc, dec)
 */
	protected String m_sortOrder;

/**
 * Constructs a <code>FaxLogSorter</code> object.
 *
 * @param 	sortField		sort field in which to order a fax log
 * @param 	sortOrder		order ("asc" or "dec") on which to order a fax log
 */
	public FaxLogSorter(String sortField,
						String sortOrder) {
		// Used as a TreeSet comparator, so a result of 0 marks two entries as duplicates and the
		// set keeps only one; only entries with the same device ID compare as 0.
		m_sortField = sortField;
		m_sortOrder = sortOrder;
	}

/**
 * Sets the current sort column to the supplied field name.
 *
 * @param 	field		the current sort field (jobNum, dateTime, faxNum,
 * 						pages, result, faxRead)
 **/
	public void setSortField (String field) {
		// Changing the field while this sorter orders a TreeSet leaves the existing order stale,
		// and lookups can miss entries.
		m_sortField = field;
	}

/**
 * Sets the current sort column to the supplied order ("asc" or "dec").
 *
 * @param 	order		the current sort order
 **/
	public void setSortOrder (String order) {
		// Any value other than "dec" sorts ascending. The same staleness applies as for the sort
		// field.
		m_sortOrder = order;
	}

/**
 * Compares two fax log entries on the current sort field to
 * determine relative sort order.
 *
 * @param 	o1	a member of the current collection
 * @param 	o2	a second member of the collection
 * @return <code>Integer</code> 	The relative order of the two FaxLogEntry objects.
 * <ul>
 * <li>Returns a negative value if the o1 object precedes the o2 object
 * <li>Returns 0 if the o1 object is equivalent to the o2 object
 * <li>Returns a positive value if the o1 object follows the o2 object
 * </ul>
 */
	public int compare(Object o1, Object o2) {
// sortValue<0 returned if o1 should come before o2; >0 if reverse;
// 0 if no preference
		int sortValue = 0;
// typecast the objects
		FaxLogEntry entry1 = (FaxLogEntry) o1;
		// An unknown sort field orders by device ID alone. Null field or order values throw
		// NullPointerException.
		FaxLogEntry entry2 = (FaxLogEntry) o2;
// compare on the current sort field
		if (m_sortField.equals("jobNum"))
			sortValue = sortByFaxLogID(entry1.getDeviceFaxLogID(), entry2.getDeviceFaxLogID());
		else if (m_sortField.equals("dateTime"))
			sortValue = sortByTimeDate(entry1.getTimeDate(), entry2.getTimeDate());
		else if (m_sortField.equals("faxNum"))
			sortValue = sortByFaxNumber(entry1.getFaxNumber(), entry2.getFaxNumber());
		else if (m_sortField.equals("pages"))
			sortValue = sortByNumberOfPages(entry1.getNumberOfPages(), entry2.getNumberOfPages());
		else if (m_sortField.equals("result"))
			sortValue = sortByResultCode(entry1.getResultCode(), entry2.getResultCode());
		else if (m_sortField.equals("faxRead"))
			sortValue = sortByFaxReadField(entry1.getFaxReadFlag(), entry2.getFaxReadFlag());
// equal keys are ordered by the device ID, so no entry counts as a duplicate of another
		if (sortValue == 0)
			sortValue = sortByFaxLogID(entry1.getDeviceFaxLogID(), entry2.getDeviceFaxLogID());
// adjust relative order for decreasing sort
		if (m_sortOrder.equals("dec"))
			sortValue = -1 * sortValue;
// return the relative order --> negative if precedes, positive if follows, 0 if equal
		return sortValue;
	}

/**
 * Compares the first time date field argument to the second
 * time date field argument, both read as numbers. Positive 1 returned
 * if the first time date field follows the second. Negative 1 returned
 * if the first time date field precedes the second.
 *
 * @param 	dateTime1	Time date 1
 * @param 	dateTime2	Time date 2
 *
 * @return	<code>Integer</code> 	The relative order of the two time date objects.
 * <ul>
 * <li>Returns -1 if the dateTime1 object precedes the dateTime 2 object
 * <li>Returns 0 if the dateTime1 object is equivalent to the dateTime 2 object
 * <li>Returns +1 if the dateTime1 object follows the dateTime 2 object
 * </ul>
 */
	private int sortByTimeDate(String dateTime1, String dateTime2) {
		int result = 0;
		// Both strings must parse as numbers, otherwise NumberFormatException is thrown. Numeric
		// order puts "945" before "1530", where string order would not. A double holds integers
		// exactly only up to 2^53, so digit strings past 15 digits can compare equal. "NaN"
		// compares as 0 against anything.
		double val1 = new Double(dateTime1);
		double val2 = new Double(dateTime2);
		if (val1 < val2) result = -1;
		else if (val1 > val2) result = 1;
		else if (val1 == val2) result = 0;

		return result;
	}

	private int sortByFaxLogID(String logID1, String logID2) {
		int result = 0;

		int log1, log2;
		// Parsing as int makes "007" and "7" equal, so a TreeSet keeps only one of them. Null,
		// non-numeric or out-of-range IDs throw NumberFormatException.
		log1 = new Integer(logID1);
		log2 = new Integer(logID2);

		if (log1 < log2) result = -1;
		else if (log1 > log2) result = 1;
		else if (log1 == log2) result = 0;

		return result;
	}

/**
 * Compares the first fax number argument to the second fax number
 * argument.
 *
 * @param 	fax1		Fax 1
 * @param 	fax2		Fax 2
 *
 * @return	<code>Integer</code> 	The relative order of the two fax number objects.
 * <ul>
 * <li>Returns a negative value if the fax1 object precedes the fax 2 object
 * <li>Returns 0 if the fax1 object is equivalent to the fax 2 object
 * <li>Returns a positive value if the fax1 object follows the fax 2 object
 * </ul>
 */
	private int sortByFaxNumber(String fax1, String fax2) {

		// Plain string order, so "10" sorts before "9". A null number throws NullPointerException.
		return fax1.compareTo(fax2);
	}

/**
 * Compares the first number of pages argument to the second number of pages
 * argument. Positive 1 returned if the first number of pages
 * follows the second. Negative 1 returned if the first
 * number of pages precedes the second.
 *
 * @param 	numberOfPages1		Number of pages 1
 * @param 	numberOfPages2		Number of pages 2
 *
 * @return	<code>Integer</code> 	The relative order of the two number of pages objects.
 * <ul>
 * <li>Returns -1 if the pages1 object precedes the pages 2 object
 * <li>Returns 0 if the pages1 object is equivalent to the pages 2 object
 * <li>Returns +1 if the pages1 object follows the pages 2 object
 * </ul>
 */
	private int sortByNumberOfPages(Integer numberOfPages1, Integer numberOfPages2) {
		int result = 0;

		// A null page count throws NullPointerException here.
		int numPages1 = numberOfPages1.intValue();
		int numPages2 = numberOfPages2.intValue();

		if (numPages1 < numPages2) result = -1;
		else if (numPages1 > numPages2) result = 1;
		else if (numPages1 == numPages2) result = 0;

		return result;
	}

/**
 * Compares the first fax read field argument to the second fax read field
 * argument. Positive 1 returned if the first read field
 * follows the second. Negative 1 returned if the first
 * read field precedes the second.
 *
 * @param 	faxRead1	Fax log 1
 * @param 	faxRead2	Fax log 2
 *
 * @return	<code>Integer</code> 	The relative order of the two read objects.
 * <ul>
 * <li>Returns -1 if the fax read 1 object precedes the fax read 2 object
 * <li>Returns 0 if the fax read 1 object is equivalent to the fax read 2 object
 * <li>Returns +1 if the fax read 1 object follows the fax read 2 object
 * </ul>
 */
	private int sortByFaxReadField(boolean faxRead1, boolean faxRead2) {
		int result = 0;

		// In ascending order, unread entries come before read ones.
		if ( (faxRead1 && faxRead2) || (!faxRead1 && !faxRead2)) result = 0;
		else if (faxRead1 && !faxRead2) result = 1;
		else if (!faxRead1 & faxRead2) result = -1;

		return result;
	}

/**
 * Compares the first fax result field argument to the second fax result field
 * argument.
 *
 * @param 	result1		Fax result 1
 * @param 	result2		Fax result 2
 *
 * @return	<code>Integer</code> 	The relative order of the two fax result objects.
 * <ul>
 * <li>Returns a negative value if the fax result 1 object precedes the fax result 2 object
 * <li>Returns 0 if the fax result 1 object is equivalent to the fax result 2 object
 * <li>Returns a positive value if the fax result 1 object follows the fax result 2 object
 * </ul>
 */
	private int sortByResultCode(String result1, String result2) {
		// Plain string order of the codes. A null code throws NullPointerException.
		return result1.compareTo(result2);
	}
}
