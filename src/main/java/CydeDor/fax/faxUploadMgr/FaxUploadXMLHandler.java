/*
 * Collects fax job identifiers while an XML parser walks a FaxLog document. Each begin tag is
 * pushed on a stack, so attributes and text values are credited to the innermost open tag. Values
 * from FaxLogID, FirstPageInMemory, LastPageInMemory and FaxComplete, plus the FileHandle entryID,
 * are kept in fields. When a FileHandle closes, those fields become one FaxJobIdentifier added to
 * the caller's set.
 */
package CydeDor.fax.faxUploadMgr;

import CydeDor.fax.faxLogMgr.IFaxConstants;

import com.hp.webapp.tablerock.devkit.parser.UnexpectedXMLValueException;
import com.hp.webapp.tablerock.devkit.parser.XMLHandler;

import java.util.EmptyStackException;
import java.util.Set;
import java.util.Stack;

public class FaxUploadXMLHandler extends XMLHandler implements IFaxConstants
{

  /** XML Element Stack used as the XML Parser walks the Fax Log entries. */
  protected Stack m_tagStack;

  /** Data collector. */
  protected Set m_faxIdentifierContainer;
  /**
   * Each field holds the latest value read for its tag and is not cleared when an entry is stored.
   */
  protected Integer m_fileHandleField;
  protected Integer m_faxLogIDField;
  protected Integer m_firstPageInMemory;
  protected Integer m_lastPageInMemory;

  protected boolean m_faxComplete;

  public FaxUploadXMLHandler(Set faxIdentifierContainer)
  {
    m_faxIdentifierContainer = faxIdentifierContainer;
    m_tagStack = new Stack();
  }


  public boolean onBeginTag(String tag)
  {
    m_tagStack.push(tag);
    return true;
  }

  /**
   * Handle the FileHandle ID.
   */
  public boolean onAttribute(String name, String value)
  {
    // Only an entryID on an open FileHandle counts; a non-numeric value makes new Integer throw
    // NumberFormatException.
    if ( (((String) m_tagStack.peek()).equals("FileHandle")) &&
          (name.equals("entryID")))
       m_fileHandleField = new Integer(value);

    return true;
  }


  public void onValue(String value) throws UnexpectedXMLValueException
  {
    String tagName = (String) m_tagStack.peek();

    if ((tagName.equals("FaxLogID")))
      m_faxLogIDField = new Integer(value);
    else if ((tagName.equals("FirstPageInMemory")))
        m_firstPageInMemory = new Integer(value);
     else if ((tagName.equals("LastPageInMemory")))
      m_lastPageInMemory = new Integer(value);
     else if ((tagName.equals("LastPageInMemory")))
      m_lastPageInMemory = new Integer(value);
     else  if ((tagName.equals("FaxComplete")))
      m_faxComplete = (new Integer(value).intValue() == 1);
     }

  public boolean onEndTag(String tag)
  {
    boolean foundTagPeer = false;

    // A closing tag that does not match the top of the stack leaves the stack unchanged, and false
    // is returned.
    if (tag.equals((String) m_tagStack.peek()))
    {
      try
      {
        m_tagStack.pop();
      }
      catch (EmptyStackException ese) { }

      if (tag.equals("FileHandle"))
      {
        /* Encountered a FaxLog/FileHandle entry so create a FaxJobIdentifier
         for the collected fields.*/
        m_faxIdentifierContainer.add(new FaxJobIdentifier(m_fileHandleField, m_faxLogIDField,m_firstPageInMemory,
                                    m_lastPageInMemory, m_faxComplete) );
      }

      foundTagPeer = true;
    }
    return foundTagPeer;
  }
}
