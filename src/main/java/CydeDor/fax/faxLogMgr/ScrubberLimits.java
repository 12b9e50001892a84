package CydeDor.fax.faxLogMgr;

import java.io.Serializable;

/**
 * Persistence object used to save the Fax Log Scrubber Limits
 */
class ScrubberLimits implements Serializable{
	
	/**
	 * Package-private so code in this package reads them directly. Nothing here checks for null or
	 * range.
	 */
	Integer m_numDays;
	Integer m_numBytes;
	
	/**
	 * Constructor of <code>ScrubberLimits</code> class.
	 * @param numDays Represents an <code>Integer</code> of
	 * Days to keep the Log and its associated data
	 * @param numBytes Represents an <code>Integer</code> of
	 * the maximum amount of data to keep for the Data Files.
	 */
	public ScrubberLimits (Integer numDays, Integer numBytes) {
		m_numDays = numDays;
		m_numBytes = numBytes;	
	}
}
