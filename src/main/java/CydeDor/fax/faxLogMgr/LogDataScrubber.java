package CydeDor.fax.faxLogMgr;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * Responsible for implementing the page deletion functionality.  Processes the
 * file extensions for the type of files to be deleted, retrieves the entry log
 * from the Fax Log Processor, and deletes the corresponding data files from disk.
 */
public class LogDataScrubber extends TimerTask implements Serializable, IFaxConstants {
	
	/** Maximum Number of Days to keep log entry and data file */
	protected Integer m_numDays;
	
	/** Maximum Number of Megabytes of data to keep */
	protected Integer m_numBytes;
	
	/** Current fax Log the Fax Log Processor has */
	protected Set m_currentFaxLog;
	
	/** The directory of the Fax directory */
	protected String m_faxLogFolder;
	
	/** File Extensions to delete */
	protected String[] m_extensions;
	
	/** For counting total number of bytes */
	protected long m_totalNumBytes;	
	
	/** Fax Log Processor that contains the Entry Log and does all its processing */
	protected FaxLogProcessor m_faxLogProcessor;	
	
	/**
	 * Constructor of <code>LogDataScrubber</code>
	 * @param numOfDays <code>Integer</code> representing number of days to keep Fax Log entry and data file
	 * @param numOfBytes <code>Integer</code> representing number of megabytes to keep for Fax Log data files
	 * @param faxLogFolder <code>String</code> representing the location of the Fax Log data files
	 * @param extensions <code>String</code> representing the file extensions as to what kind of files
	 * to be deleted
	 * @param faxLogProcessor <code>FaxLogProcessor</code> represents the Fax Log Processor that has
	 * access to the entry log for read/write 
	 */
	public LogDataScrubber(Integer numOfDays, Integer numOfBytes, 
						   String faxLogFolder, String extensions, FaxLogProcessor faxLogProcessor) {
		m_numDays = numOfDays;
		m_numBytes = numOfBytes;
		m_faxLogFolder = faxLogFolder;
		m_faxLogProcessor = faxLogProcessor;
		m_totalNumBytes = 0;
		// Split once here; every later size count and delete uses this array.
		processExtensions(extensions);
	}
	
	/**
	 * Sets the current fax log
	 * @param currentFaxLog <code>Set</code> representing the current fax log
	 */
	public void setCurrentFaxLog(Set currentFaxLog) {
		m_currentFaxLog = currentFaxLog;
	}
	
	/**
	 * Sets the number of days to keep associated fax entries and data
	 * @param numberOfDays <code>Integer</code> representing number of days to keep associated fax entries and data
	 */
	public void setNumberOfDays(Integer numberOfDays) {
		m_numDays = numberOfDays;
	}
	
	/**
	 * Sets the number of Megabytes to keep for data entries.
	 * @param numberOfBytes <code>Integer</code> representing number of Megabytes to keep for data entries.
	 */
	public void setNumberOfBytes(Integer numberOfBytes) {
		m_numBytes = numberOfBytes;
	}
	
	/**
	 * Processes the file extensions to an array of Strings for later use
	 * @param extensions represents <code>String</code> a list of file extensions to be deleted
	 */
	private void processExtensions(String extensions) {
		// Splits on commas only and does not trim: "tif,pdf" gives "tif" and "pdf", but "tif, pdf"
		// gives " pdf", which matches no file. An empty string gives no extensions, so nothing is
		// counted or deleted.
		StringTokenizer tokenizer = new StringTokenizer(extensions, ",");
		m_extensions = new String[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			m_extensions[i] = tokenizer.nextToken();
			i++;
		}
	}
	
	/**
	 * Calls on FaxLogProcessor to return the entry log Set.
	 * @return <code>Set</code>
	 */
	private Set getFaxLog() {
		return m_faxLogProcessor.getFaxLog(false);
	}

	/**
	 * Entry point method for processing the Set of entries to be deleted.  Each entry is
	 * eventually passed to <code>deleteFaxLogData(FaxLogEntry entry)</code> where the 
	 * physical work of deleting the associated data files takes place.
	 * @param entries <code>Set</code> containing the entries to be checked
	 */
	private void deleteOldFaxLogData(Set entries) {
		// Entries are visited oldest first (dateTime with faxLogSortOrderAsc), so the size limit
		// removes the oldest faxes' data first. Entries the sorter ranks equal are kept only once.
		TreeSet tempSortedFaxLog = 
			new TreeSet(new FaxLogSorter(faxLogSortColumnDateTime, faxLogSortOrderAsc));
		tempSortedFaxLog.addAll(entries);

		//If the limit is by Data Size, we need to get the current Bytes
		if (m_numBytes != null) {
			// Measured once up front; handleNumberOfBytesToDelete measures again after each
			// deletion, so deleting stops once the total drops under the limit.
			m_totalNumBytes = calculateFaxLogDataSize();
		}
		for (Iterator iterator = tempSortedFaxLog.iterator(); iterator.hasNext();) {
			FaxLogEntry entry = (FaxLogEntry)iterator.next();
			// A null limit turns off that check. Both checks may apply to the same entry.
			if (m_numDays != null) {
				handleNumberOfDaysToDelete(entry);
			}
			//The limit is given in megabytes
			if (m_numBytes != null && m_totalNumBytes >= m_numBytes.intValue() * 1048576L) {
				handleNumberOfBytesToDelete(entry);
			}
		}
	}
	
	/**
	 * Effectively compares the number of days set compared to the current date and
	 * triggers the delete if the entry is older than the given number of days.
	 * @param entry The entry that is subject to deletion
	 */
	private void handleNumberOfDaysToDelete(FaxLogEntry entry) {
		//Convert the Time Date string to enable us to use the Calendar
		//object methods to evaluate whether we should delete this entry	
		String str = entry.getTimeDate().substring(0, 8);
		// TimeDate must start with eight digits in year, month, day order; a shorter or
		// non-numeric value throws.
		int year = new Integer(str.substring(0, 4)).intValue();
		int month = new Integer(str.substring(4, 6)).intValue();
		int date = new Integer(str.substring(6, 8)).intValue();
		// Today is rebuilt from year, month and day only, so both dates sit at midnight and whole
		// days are compared. With 30 days the cutoff is midnight 30 days back: an entry on the
		// cutoff day is kept, and only earlier ones are deleted.
		Calendar currentDate = Calendar.getInstance();
		
		//Calculate whether the number of days has passed and its time to delete
		GregorianCalendar currentCalDate =
			new GregorianCalendar(
				currentDate.get(Calendar.YEAR),
				currentDate.get(Calendar.MONTH),
				currentDate.get(Calendar.DAY_OF_MONTH));
		//Calendar months are zero based
		GregorianCalendar entryDate = new GregorianCalendar(year, month - 1, date);
		//First modify the current date minus the number of days allotted
		currentCalDate.add(Calendar.DAY_OF_MONTH, m_numDays.intValue() * -1);
		//Boolean comparison to see if this sent log entry are older than the
		//max number see if the number of data has passed
		if (currentCalDate.after(entryDate)) {
			deleteFaxLogData(entry);
		}
	}
	
	/**
	 * Deletes the data files of the entry and recalculates the total size
	 * afterwards.  Called for each entry while the total size is greater
	 * than the allotted size.
	 * @param entry The entry that is subject to deletion
	 */
	private void handleNumberOfBytesToDelete(FaxLogEntry entry) {
		// Deletes first, then measures again so the caller's next limit check sees the new total.
		deleteFaxLogData(entry);
		m_totalNumBytes = calculateFaxLogDataSize();
	}
	
	/**
	 * Physically does the deletion of the Fax data files.  If the
	 * data file reference is not found, it uses an indirect method of deleting by
	 * scanning through the sent or received directory and deleting all files with
	 * a matching extension there.
	 * @param entry
	 */
	private void deleteFaxLogData(FaxLogEntry entry) {
		//We check if a File Reference exist
		String fileRef = entry.getFileReference();
		// With a reference, only matching files under that path are deleted. Without one, every
		// matching file directly in the sent or received folder is deleted, not just this entry's.
		if (fileRef != null) {
			//If so, use that and delete the file
			File file = new File(fileRef);
			// Nothing is deleted unless the path exists and resolves inside m_faxLogFolder.
			if (file.exists() && isWithinFaxLogFolder(file)) {
				deleteFaxDataFiles(file);
			}
			//Last do, set the File Ref to be null so that if the entry
			//is not removed from the Log, the bytes are not recounted in the 
			//array if the entry is the last one on the Entry Log
			entry.setFileReference(null);
		} else {
			//Cannot find FileReference, so must handle the 
			//deletion indirectly by directory scanning
			StringBuffer buffer = new StringBuffer(m_faxLogFolder).append("/");
			// The folder name is the same string as the logType values.
			buffer.append(entry.getSentFaxFlag() ? faxLogSendType : faxLogReceiveType);
			File faxFile = new File(buffer.toString());
			if (faxFile.exists()) {
				deleteFaxDataFiles(faxFile);
			}	
		}
	}
	
	/**
	 * Checks that the given file lies inside the Fax Log folder.
	 * @param file the file or directory to check
	 * @return <code>boolean</code> true if the file is inside the Fax Log folder
	 */
	private boolean isWithinFaxLogFolder(File file) {
		try {
			// Canonical paths resolve "." and "..", so a reference that climbs out of the folder
			// fails the check.
			String base = new File(m_faxLogFolder).getCanonicalPath();
			String path = file.getCanonicalPath();
			// Appending the separator makes "/data/fax2" fail against base "/data/fax"; the base
			// itself still matches through the equals test.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so it is not deleted.
			return false;
		}
	}
	
	/**
	 * Calculates the total number bytes of all the data files that currently
	 * exist on the system
	 * @return <code>long</code> representing the number of bytes in all the
	 * data files
	 */
	protected long calculateFaxLogDataSize() {
		long totalBytes = 0;
		StringBuffer sendFileName = new StringBuffer(m_faxLogFolder);
		sendFileName.append("/").append(faxLogSendType);
		StringBuffer receiveFileName = new StringBuffer(m_faxLogFolder);
		receiveFileName.append("/").append(faxLogReceiveType);		
		
		//This time we want, all sizes of files and not concerned
		//with the date date.  So we concern for now with the size.
		File sentFax = 	new File(sendFileName.toString());
		if (sentFax.exists()) {
			// Only the sent and received subfolders are measured; a missing one adds zero.
			totalBytes = calculateDirectorySize(sentFax);
		}
		File receiveFax = new File(receiveFileName.toString());
		if (receiveFax.exists()) {
			totalBytes += calculateDirectorySize(receiveFax);
		}
		return totalBytes; 
	}
	
	/**
	 * Calculates the total number of bytes for a given directory
	 * @param faxDirectory <code>File</code> representing the directory
	 * that we need to calculate the total number of bytes for all the data files
	 * contained in its subdirectories.
	 * @return <code>long</code> representing the total number of bytes for a given
	 * directory
	 */
	private long calculateDirectorySize(File faxDirectory) {
		long totalBytes = 0;
		//Retrieve all the data files from the subdirectories, and add up the sizes
		String[] faxFileNames = faxDirectory.list();
		// Counts matching files one level down only, inside subdirectories of the sent or received
		// folder. Files directly in that folder, or deeper, are not counted.
		for (int i = 0; i < faxFileNames.length; i++) {
			File faxSubFile = new File(faxDirectory, faxFileNames[i]);
			//Check the if the file is a directory.
			if (faxSubFile.isDirectory()) {
				//Add up all the data files that exist
				FileFilter filter = new FaxLogFileFilter(m_extensions);
				File[] files = faxSubFile.listFiles(filter);
				for (int j = 0; j < files.length; j++) {
					File faxFile = files[j];
					totalBytes += faxFile.length();
				}
			}
		}
		return totalBytes;	
	}
	
	/**
	 * Responsible directly deleting the files.  Currently just uses the 
	 * file filter to search for and delete files based on extensions.
	 * @param file the directory holding the files
	 */
	private void deleteFaxDataFiles(File file) {
		//Delete all the matching files that exist
		FileFilter filter = new FaxLogFileFilter(m_extensions);
		File[] files = file.listFiles(filter);
		for (int j = 0; j < files.length; j++) {
			File faxFile = files[j];
			// The result of delete is ignored; a file that stays is counted again on the next
			// measurement.
			faxFile.delete();
		}
	}
	/**
	 * Invoked by the Timer.  Begins the search for entries to delete.
	 */
	public void run() {
		deleteOldFaxLogData(getFaxLog());
	}
	
	/**
	 * Inner class <code>FaxLogFileFilter</code> represents the FaxLog FileFilter
	 * class that checks for the appropriate extensions.
	 */
	private class FaxLogFileFilter implements FileFilter {
		
		/** String array of the extensions */
		protected String[] m_extFilter;
		
		/**
		 * Constructor of class <code>FaxLogFileFilter</code>
		 * @param filters <code>String[]</code> represents the
		 * extensions to be filtered it.
		 */
		public FaxLogFileFilter(String[] filters) {
			m_extFilter = filters;
		}
		
		/**
		 * It will see if the extension is one of them stored in the
		 * String array <code>extensions</code>.
		 * @return <code>boolean</code> Returns true if the filename
		 * extension does exist in the extensions String array.
		 */
		public boolean accept (File filename) {
			boolean answer = false;
			String extension = getFilenameExtension(filename.getName());
			for (int i = 0; i < m_extFilter.length; i++) {
				// Case is ignored, so "page.TIF" matches "tif".
				if (extension.compareToIgnoreCase(m_extFilter[i]) == 0) {
					answer = true;
					break;
				}
			}
			return answer;
		}
		
		/**
		 * Retrieve the extension name given a filename
		 * @param filename <code>String</code> representing the
		 * the filename
		 * @return <code>String</code> representing the 
		 * extension
		 */
		private String getFilenameExtension(String filename) {
			// Takes the text after the last dot: "a.tar.gz" gives "gz". A name with no dot yields
			// the whole name, so a file named "tif" matches "tif". A trailing dot yields an empty
			// string.
			return filename.substring(filename.lastIndexOf('.') + 1, filename.length());
		}
	}
}
