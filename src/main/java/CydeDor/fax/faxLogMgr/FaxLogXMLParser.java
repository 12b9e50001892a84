package CydeDor.fax.faxLogMgr;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;

import java.util.Set;
import java.util.TreeSet;

/**
 *   This file parses the fax log XML data from the DC and creates a list
 *    of the items.
 *   
 */
public class FaxLogXMLParser implements IFaxConstants {

    /**
     * Entries are added by FaxLogEntryHandler while parsing and kept sorted by job number,
     * ascending. As a TreeSet, it keeps only one of any entries that the comparator rates equal.
     */
    protected TreeSet   m_faxLogContainer;
    protected Device    m_theDevice;
    protected String    m_lastError;

    /**
     *   Constructor to parse the XML data for fax log information
     *    and place it into a list.
     * 
     * @param theDevice The device object for the DC from which the fax log needs to be retrieved.
     * @param XMLDataFile   The location of the fax log XML data.
     */
    public FaxLogXMLParser(Device theDevice, String XMLDataFile) {
        XMLParser theParser = null;
        HttpRequest theRequest = null;
        boolean success = false;
        // A null last error means the fetch and parse succeeded. Each failure path below sets a
        // key instead.
        this.setLastError(null);

        //  Set the device for this object instance.
        m_theDevice = theDevice;
        //  Construct a comparator for the fax log items.
        m_faxLogContainer = new TreeSet(new FaxLogSorter("jobNum", "asc")); //  Sort by Job Number ascending by default.
        //  Construct the fax log XML entry handler.
        FaxLogEntryHandler faxEntryHndlr = new FaxLogEntryHandler(m_faxLogContainer);
        //  Create a parser to do some work.
        theParser = new XMLParser();
        try {
            // If in Prototyping mode,
            if (((Boolean)m_theDevice.getElement("prototypeUI")).booleanValue())    {

                // parse testXML file
                String xmlFilename = getXMLFilename(XMLDataFile);
                // Reads a local file instead of the device. For example, a data URL ending
                // "/x/faxLog.xml" is read from HomePath + baseProductURI +
                // "/testXML/test_faxLog.xml".
                String filepath = Preferences.getValue("HomePath") + (String) m_theDevice.getElement("baseProductURI") + "/";
                String pathString = filepath + "testXML/test_" + xmlFilename;
                
                if (!theParser.parseDocument(faxEntryHndlr, pathString)) {
                    this.setLastError("res_parse_failed");
                    DebugOutput.println("-> FaxLogXMLParser: (" + m_theDevice.getElement("address") + ") " + "in constructor, could not parse: " + pathString,2);
                }
            }
            // Else, not prototyping.
            else    {
                //  Send the request to fetch the XML information for the fax logs.
                theRequest = new HttpRequest(m_theDevice);
                // On failure the request's own error key is passed through as the last error.
                success = theRequest.SendRequest(XMLDataFile);
                //  If request succeeded, parse the results.
                if (success == true) {
                    //  The parser will call the methods in the handler to parse the document
                    if (!theParser.parseStream(faxEntryHndlr, theRequest.getResponseStream())) {
                        this.setLastError("res_parse_failed");
                        DebugOutput.println("-> FaxLogXMLParser: (" + m_theDevice.getElement("address") + ") " + "in constructor, could not parse: " + XMLDataFile,2);
                    }
                } else {
                    this.setLastError(theRequest.getLastError());
                    DebugOutput.println("-> FaxLogXMLParser: (" + m_theDevice.getElement("address") + ") " + "in constructor, error in Proxy: " + theRequest.getLastError(),2);
                }
                
            } // END else not prototyping
            
        } catch (Exception e) { //  Parsing of XML document failed so don't do anything with it.
            // Any exception ends parsing here. Entries the handler added before the exception stay
            // in the container.
            this.setLastError("res_parse_exception");
            DebugOutput.println("-> FaxLogXMLParser: (" + m_theDevice.getElement("address") + ") " + "in constructor, exception parsing: " + XMLDataFile,2);
        }
    }

    /**
     *   Get method to allow an object access to the fax log container.
     * 
     * @return A container (a TreeSet) containing the individual fax log items.
     */
    public Set getFaxLogContainer() {
        // Returns the live container, so a caller's changes affect this object.
        return m_faxLogContainer;
    }
    
    /**
     * Extracts the file name of the XML document from a URL string (when prototyping).
     * 
     * @param inStr URL string 
     * @return      "<name>.xml", where name is the part before ".xml" after the last "/";
     *              an empty string if the URL contains no ".xml"
     */
    private String getXMLFilename(String inStr)   {
        // Uses the first ".xml" and keeps only the text after the last "/" before it. For example
        // "/a/b/faxLog.xml?id=1" gives "faxLog.xml", and "faxLog.xml" with no "/" is returned
        // whole.
        final String SEPARATOR = "/";
        int fragidx = 0;
        String filename = "";
        String basename = "";

        // find the file name part of the string.
        fragidx = inStr.indexOf(".xml");

        // if the ".xml" fragment was found, use it to extract the file name;
        // otherwise an empty file name is returned
        if (fragidx > -1) {
            basename = inStr.substring(0, fragidx);

            // keep only the portion after the last separator
            fragidx = basename.lastIndexOf(SEPARATOR);
            if (fragidx > -1) {
                basename = basename.substring(fragidx + 1);
            }

            // (re)construct the basic file name string
            filename = basename + ".xml";
        }
        
        return filename;
    }
    
    /**
     *   Set method to save an error code if processing of the XML data fails.
     * 
     * @param errorKey  The error key string identifying the "last error".
     */
    protected void setLastError(String errorKey) {
        m_lastError = errorKey;
    }

    /**
     *   Get method to pass the last error to a caller.
     * 
     * @return  The last error string.
     */
    public String getLastError() {
        return m_lastError;
    }
}
