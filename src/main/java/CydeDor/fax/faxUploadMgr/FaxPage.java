package CydeDor.fax.faxUploadMgr;

/** 
 * Represents a FaxPage
 */
public class FaxPage 
{
    protected byte[] m_faxImageData;
    protected Integer m_pageNumber;
    
    /** Used in the process to pull image data */
    protected Integer m_fileHandle;
    
    /**
     * A page is identified by its number and by the file handle used to pull its image data from
     * the device.
     */
    public FaxPage(Integer pageNumber, Integer fileHandle)
    { }

    public byte[] getFaxImageData()
    {
      return null;
    }

    public Integer getPageNumber()
    {
      return null;
    }

    public void retrieveFaxImageDataFromDevice()
    { }
}
