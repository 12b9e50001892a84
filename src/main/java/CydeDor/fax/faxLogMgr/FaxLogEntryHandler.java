package CydeDor.fax.faxLogMgr;

import com.hp.webapp.tablerock.devkit.parser.UnexpectedXMLValueException;
import com.hp.webapp.tablerock.devkit.parser.XMLHandler;

import java.util.EmptyStackException;
import java.util.Set;
import java.util.Stack;

/**
 * Class used to store and retrieve a single fax log entry from an XML fax log
 */
 public class FaxLogEntryHandler extends XMLHandler implements IFaxConstants {
/**
 * The container where the fax log entries from the XML are stored
 */
	protected Set			m_faxLogContainer;
	/**
	 * Holds the open tags, innermost on top. onAttribute and onValue peek without checking, so
	 * they rely on a tag having been opened first.
	 */
	protected Stack			m_tagStack;
	/**
	 * These hold the last value seen and are not cleared after an entry is built, so an entry that
	 * omits a tag takes that value from the entry before it.
	 */
	protected String		m_entryIDField;
	protected String		m_typeField;
	protected String		m_timeDateField;
	protected Integer		m_numPagesField;
	protected String		m_resultCodeField;
	protected String		m_faxNumberField;
	protected String		m_swFaxLogEntryIDField;


/**
 * Constructor
 *
 * @param	container	the fax log container to be used
 */
	public FaxLogEntryHandler(Set container) {
		m_faxLogContainer = container;
		m_tagStack = new Stack();
	}

/**
 *	Called when a tag is parsed. Pushes the new tag on
 * 	the stack.
 *
 *	@param	tagName	the newly parsed tag name
 *
 *  @return true to continue
 */
	public boolean onBeginTag(String tagName) {

		m_tagStack.push(tagName);
		return true;
	}

/**
 *	Called when an attribute is parsed. Sets the fax entry
 *  ID field from the XML if the right attributeName
 *  and tag are found.
 *
 *	@param	attributeName	attribute name
 *	@param	attributeValue	attribute value
 *
 *  @return true to continue
 */
	public boolean onAttribute(String attributeName, String attributeValue) {

		// Only entryID on a FaxLogEntry tag is kept; all other attributes are ignored.
		if ( ((String)m_tagStack.peek()).equals("FaxLogEntry") )
			if ( attributeName.equals("entryID"))
				m_entryIDField = new String(attributeValue);

		return true;
	}

/**
 *  Called when a value is parsed.
 * 	Stores the new value according to the top of the stack.
 *
 *	@param	value		the newly parsed value
 *
 *  @exception UnexpectedXMLValueException When a value
 *  is wrongly formatted.
 */
	public void onValue(String value) throws UnexpectedXMLValueException {

		String tos = (String)m_tagStack.peek();

		// Values of tags not listed here are ignored. A non-numeric NumPages makes new Integer
		// throw NumberFormatException, which is unchecked and not an UnexpectedXMLValueException.
		if		(tos.equals("Type"))
			m_typeField = value;

		else if	(tos.equals("TimeDate"))
			m_timeDateField = new String(value);

		else if	(tos.equals("NumPages"))
			m_numPagesField = new Integer(value);

		else if	(tos.equals("FaxNumber"))
			m_faxNumberField = value;

		else if	(tos.equals("ResultCode"))
			m_resultCodeField = value;

		else if	(tos.equals("SWFaxLogEntryID"))
			m_swFaxLogEntryIDField = value;
	}

/**
 *  Called when a tag is closing, pops the tag off the stack.
 *
 *	@param	tagName		the tag name that is closing
 *
 *  @return true to continue parsing
 */
	public boolean onEndTag(String tagName) {

		boolean b = false;

		// Only a closing tag matching the top of the stack is popped. Any other closing tag leaves
		// the stack as it is and returns false.
		if ( tagName.equals((String)m_tagStack.peek() )) {
			try {
				m_tagStack.pop();
			}
			catch (EmptyStackException ex) {}

			// All child values have been seen by the time FaxLogEntry closes, so the entry is
			// built here.
			if (tagName.equals("FaxLogEntry")) {
				boolean sentFax = true;
				// Any Type other than exactly "sent" counts as received. m_typeField must be
				// non-null, either from this entry or an earlier one.
				if (!m_typeField.equals("sent"))
					sentFax = false;

				// faxLogEntry is created at the end of each parsed fax log entry
				FaxLogEntry faxLogEntry = 
					new FaxLogEntry(m_entryIDField,
									null,
									sentFax,
									m_timeDateField,
									m_numPagesField,
									m_faxNumberField,
									m_resultCodeField,
									false, 	// faxRead defaults to false
									null,	// recipient defaults to null
									m_swFaxLogEntryIDField); // sw fax log entry id

				// Whether a repeated entry is kept depends on the Set's equality or comparator.
				m_faxLogContainer.add(faxLogEntry); // adds a faxLogEntry to the fax log
			}

			b = true;
		}

		return b;
	}
}
