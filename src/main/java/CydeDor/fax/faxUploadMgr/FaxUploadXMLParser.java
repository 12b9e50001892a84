package CydeDor.fax.faxUploadMgr;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;

import java.util.Set;
import java.util.TreeSet;

/**
 * An instance of FaxUploadXMLParser parses the XML page returned for a fax upload
 * request, collecting the FileHandle document elements of the FaxLog.
 */
public class FaxUploadXMLParser
{
  /** The pseudo-biDevice  associated with this printer */
  protected Device m_theDevice;

  /** Container of FaxJobIdentifier objects */
  protected Set m_faxIdentifierContainer;

  /** last error, accessed through {@link #getLastError()} */
  protected String m_lastError;

  /**
   * All parsing happens in the constructor. Failures inside the parsing block are caught and
   * reported only through getLastError, which stays null on success, so callers should check it.
   */
  public FaxUploadXMLParser(Device theDevice, String xmlFaxLogRequest)
  {

    m_theDevice = theDevice;
    setLastError(null);
    boolean parsed;

    m_theDevice = theDevice;
    // The container is created before parsing, so getFaxIdentifierContainer returns an empty set,
    // never null, even when parsing fails.
    m_faxIdentifierContainer = new TreeSet();
    FaxUploadXMLHandler faxUploadXMLHandler = new FaxUploadXMLHandler(m_faxIdentifierContainer);
    XMLParser parser = new XMLParser();

    try {

    // If prototypeUI is missing, booleanValue throws. A wrong type makes the cast throw. The catch
    // below turns either case into res_parse_exception.
    if (((Boolean)m_theDevice.getElement("prototypeUI")).booleanValue())
      {
        // If prototypeUI preference is true, parse requested file from the bi/
        // <deviceFamily/devicebase/testXML directory.

            String theXMLFilename = getXMLFilename(xmlFaxLogRequest);
        String baseURI = Preferences.getValue("HomePath") +
                         (String)theDevice.getElement("baseProductURI") +
                         "/";

        // Example: the request "/cards/faxlog.xml?id=3" and baseProductURI "fam/base" give
        // HomePath + "fam/base/testXML/test_faxlog.xml". With no ".xml" in the request, the path
        // ends in "test_".
        String fileURI = baseURI + "testXML/test_" + theXMLFilename;

        parsed = parser.parseDocument(faxUploadXMLHandler, fileURI);
        if (parsed == false)
        {
          setLastError("res_parse_failed");
          DebugOutput.println("-> FaxLogXMLParser: (" + m_theDevice.getElement("address") + ") " +
                              "in constructor, could not parse: " + fileURI, 2);
        }
      }
      else
      {
        // prototypeUI preference is not true, therefore we want to send the XML request
        // and parse the response stream.
        HttpRequest theRequest = new HttpRequest(m_theDevice);
        // A failed send records the request's own error instead of a parse error.
        if ((theRequest.SendRequest(xmlFaxLogRequest)))
        {
          parsed = parser.parseStream(faxUploadXMLHandler,
                                      theRequest.getResponseStream());
              if (parsed == false)
          {
            setLastError("res_parse_failed");
                DebugOutput.println("-> FaxLogXMLParser: (" + m_theDevice.getElement("address") + ") " +
                              "in constructor, could not parse: " + xmlFaxLogRequest, 2);
          }
        }
        else
        {
          setLastError(theRequest.getLastError());
              DebugOutput.println("-> FaxLogXMLParser: (" + m_theDevice.getElement("address") + ") " +
                            "in constructor, error in Proxy: " + theRequest.getLastError(), 2);
        }
      }
    }
    catch (Exception err)
    {
      setLastError("res_parse_exception");
            DebugOutput.println("-> FaxLogXMLParser: (" + m_theDevice.getElement("address") + ") " +
                          "in constructor, exception parsing: " + xmlFaxLogRequest, 2);
    }
  }


  public Set getFaxIdentifierContainer()
  {
    return m_faxIdentifierContainer;
  }


  /**
   * Return a String containing the name of the xml file referred to by theUri,
   * or an empty string if theUri names no xml file. Note, document names in
   * the card url params should be prefixed with "test_" before compared
   * to string returned by this method.
   */
   private String getXMLFilename(String theUri)
  {
    // Only the first ".xml" counts, and the text after it is dropped. For example,
    // "/a/b/faxlog.xml?x=1" gives "faxlog.xml", and "/a/b/page" gives "".
    String theFilename = "";

    String str = theUri;
    int idx = str.indexOf(".xml");
    if (idx > -1)
    {
      // Isolate file name...

      theFilename = str.substring(0, idx);

      // remove path info...

      idx = theFilename.lastIndexOf("/");
      if (idx > -1)
        theFilename = theFilename.substring(idx + 1);

      theFilename += ".xml";
    }

    return theFilename;
  }

  /**
   * Stores a description of why this object has become invalid.
   *
   * @param lastError the error description
   */
  protected void setLastError(String lastError)
  {
    m_lastError = lastError;
  }

  /**
   * A description of why this object has become invalid can be retrieved by
   * this method.
   *
   * @return String
   */
  public String getLastError()
  {
    return m_lastError;
  }

}
