package CydeDor.fax.faxLogMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is the base class to implement the sorting of the 
 * fax log features and is not an entity resource.  It is responsible
 * for presenting the sortedFaxLog.
 */
public abstract class SortedFaxLog {

	/** Sorted Fax Log contain a sort of entries when requested */
	protected TreeSet m_sortedFaxLog;
	
	/** FaxSorter implements the comparable methods for the Tree structure */
	protected FaxLogSorter m_faxLogSorter;	
	
	/** Pointer to the Fax Log Processor */
	protected FaxLogProcessor m_faxLogProcessor;
	
	/** String defining the sort column that sorted fax log displays by. */
	protected String m_sortField;	
	
	/** String defining the sort order that sorted fax log with the sortField. */
	protected String m_sortOrder;
	
									
	/**
	 * Constructor of class <code>SortedFaxLog</code>.
	 * @param faxLogProcessor <code>FaxLogProcessor</code> is the processor 
	 * Object used by this class to retrieve the Fax Log.
	 * @param sortField <code>String</code> represents the table column by which
	 * the table should be sorted.<P>
	 * @param sortOrder <code>String</code> representing the type of sorting, Asc
	 * or Dec to be used on the order of the sorted list.  Valid values are the
	 * constants represented by <code>faxLogSortOrderAsc</code> or 
	 * <code>faxLogSortOrderDec</code>
	 */
	public SortedFaxLog (FaxLogProcessor faxLogProcessor,
								String sortField, String sortOrder) {
		m_faxLogProcessor = faxLogProcessor;
		m_sortField = sortField;
		m_sortOrder = sortOrder;
		// The sorter and the fields start from the same pair, and the setters keep them in step,
		// so the getters report what the sorter uses.
		m_faxLogSorter = new FaxLogSorter(sortField, sortOrder);
		// Filled only by getSortedFaxLog; the sort setters reorder entries already added.
		m_sortedFaxLog = new TreeSet(m_faxLogSorter);
	}
	
	/**
	 * Processes the list the Fax Entries according the 
	 * search conditions and/or criteria
	 */
	public abstract Set getSortedFaxLog(boolean refresh);	

	/**
	 * get the Local Fax Log Entry from the Fax processor.
	 * @return <code>Set</code>
	 */
	protected Set getFaxLog(boolean refresh) {
		return m_faxLogProcessor.getFaxLog(refresh);
	}
	
	
	///////////////////////////////////////////////////
	///////////////    Operators     //////////////////
	
	/**
	 * Sets the fax log processor Object
	 * @param faxLogProcessor of data type <code>FaxLogProcessor</code>
	 */
	public void setFaxLogProcessor(FaxLogProcessor faxLogProcessor) {
			// Affects only later getFaxLog calls; entries already in m_sortedFaxLog stay.
			m_faxLogProcessor = faxLogProcessor;
	}
	
	/**
	 * Gets the sort field that this Fax Log object uses to sort
	 * the set
	 */
	public String getSortField() {
		return m_sortField;
	}

	/**
	 * Gets the sort order that this Fax Log object uses to sort
	 * the set
	 */
	public String getSortOrder() {
		return m_sortOrder;
	}

	/**
	 * Sets the faxLogField tells this object the column field
	 * by which to sort by.
	 */
	public void setSortField(String sortField) {
		m_sortField = sortField;
		// Null is stored too, and ProcessFaxLog relies on getSortField returning null to detect a
		// missing value. Entries already in the set are added again in the new order.
		List entries = new ArrayList(m_sortedFaxLog);
		m_sortedFaxLog.clear();
		m_faxLogSorter.setSortField(sortField);
		m_sortedFaxLog.addAll(entries);
	}
	
	/**
	 * Sets the faxLogSoftOrder which tells us how the list
	 * should be sorted, ascending or descending.
	 */
	public void setSortOrder(String sortOrder) {
		m_sortOrder = sortOrder;
		List entries = new ArrayList(m_sortedFaxLog);
		m_sortedFaxLog.clear();
		m_faxLogSorter.setSortOrder(sortOrder);
		m_sortedFaxLog.addAll(entries);
	}
}
