package CydeDor.fax.faxUploadMgr;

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
     * first page in memory.
     */
    public void retrieveFaxDocumentFromDevice()
    {
      m_faxJobIDs.getFirstPageInMemory();
    }
  
    /**
     * Check if there is a fax-document page that is ready. 
     * 
     * @return the page number of the page that is ready, or null
     */
    private Integer nextPageReady() 
    {  
      return null;
    }
  
    /**
     * Retrieve the fax-document page image data.
     * 
     * @param pageNumber the page number used to retrieve the fax-document page
     * @return the fax-document page retrieved.
     */
    private FaxPage getFaxPage(Integer pageNumber)
    {
        return null;
    }


    /**
     * Send a XML HTTP POST Request to update the current status 
     * of the Fax regarding transfer. 
     *
     * @param updateFaxTransferTag: XML tag that is sent as a update request.
     * @param updateValue: value that is included for this update command.
     */
    private void postConfirmation(String updateFaxTransferTag, String updateValue)
    { }
    
}
