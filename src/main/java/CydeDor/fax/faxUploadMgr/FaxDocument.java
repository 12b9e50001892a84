package CydeDor.fax.faxUploadMgr;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One fax job's document: the identifiers it was built from and its page set, which starts as null
 * rather than empty.
 */
public class FaxDocument 
{
    protected FaxJobIdentifier m_faxJobIDs;

    protected Set m_faxDocumentPages;
    
    public FaxDocument(FaxJobIdentifier jobIDs)
    {
      m_faxJobIDs = jobIDs;
      m_faxDocumentPages = null;
    }
    
  
    /**
     *
     * @return the FaxPages that compose this Fax, or null if none have been retrieved.
     */
    public Set getFaxPages()
    {
      // Callers must check for null before iterating, since no pages exist until they have been
      // retrieved.
      return m_faxDocumentPages;
    }

    /** 
     * Starts retrieving the fax-document from the device by looking up the
     * first page in memory. Only a complete fax is retrieved: its pages, from the first to the
     * last page in memory, in order; then the transfer is confirmed to the device. When a page
     * cannot be pulled the document keeps no pages and nothing is confirmed.
     */
    public void retrieveFaxDocumentFromDevice()
    {
      if (m_faxJobIDs.getFirstPageInMemory() == null || !m_faxJobIDs.isFaxComplete())
      {
        DebugOutput.println("FaxDocument: fax " + m_faxJobIDs.getFaxLogID() + " is not complete, not retrieved", 3);
        return;
      }
      m_faxDocumentPages = new LinkedHashSet();
      Integer pageNumber;
      while ((pageNumber = nextPageReady()) != null)
      {
        FaxPage page = getFaxPage(pageNumber);
        if (page == null)
        {
          m_faxDocumentPages = null;
          return;
        }
        m_faxDocumentPages.add(page);
      }
      postConfirmation("FaxUploadStateDone", "1");
    }
  
    /**
     * Check if there is a fax-document page that is ready. 
     * 
     * @return the page number of the page that is ready, or null
     */
    private Integer nextPageReady() 
    {  
      // the pages already pulled are the first ones in memory
      int next = m_faxJobIDs.getFirstPageInMemory().intValue() + m_faxDocumentPages.size();
      Integer last = m_faxJobIDs.getLastPageInMemory();
      if (last == null || next > last.intValue())
        return null;
      return new Integer(next);
    }
  
    /**
     * Retrieve the fax-document page image data.
     * 
     * @param pageNumber the page number used to retrieve the fax-document page
     * @return the fax-document page retrieved, or null when its image could not be pulled.
     */
    private FaxPage getFaxPage(Integer pageNumber)
    {
        FaxPage page = new FaxPage(pageNumber, m_faxJobIDs.getFileHandleID());
        page.m_device = m_faxJobIDs.getDevice();
        page.retrieveFaxImageDataFromDevice();
        if (page.getFaxImageData() == null)
          return null;
        return page;
    }


    /**
     * Send a XML HTTP POST Request to update the current status 
     * of the Fax regarding transfer. 
     *
     * @param updateFaxTransferTag: XML tag that is sent as a update request.
     * @param updateValue: value that is included for this update command.
     */
    private void postConfirmation(String updateFaxTransferTag, String updateValue)
    {
      // POSTed to the upload request's path:
      // <FaxLog><FileHandle entryID="h"><tag>value</tag></FileHandle></FaxLog>
      StringBuffer body = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      body.append("<FaxLog><FileHandle entryID=\"").append(m_faxJobIDs.getFileHandleID()).append("\">");
      body.append("<").append(updateFaxTransferTag).append(">").append(updateValue);
      body.append("</").append(updateFaxTransferTag).append(">");
      body.append("</FileHandle></FaxLog>");
      String path = (String) m_faxJobIDs.getDevice().getElement("faxUploadRequest");
      HttpRequest request = new HttpRequest(m_faxJobIDs.getDevice());
      if (!request.SendRequest("POST " + path + " HTTP/1.0\r\nContent-Type: text/xml; charset=UTF-8\r\n\r\n" + body))
      {
        String msg = "FaxDocument: cannot confirm fax " + m_faxJobIDs.getFileHandleID() + ": " + request.getLastError();
        DebugOutput.println(msg, 2);
        LogFile.msg(msg);
      }
    }
    
}
