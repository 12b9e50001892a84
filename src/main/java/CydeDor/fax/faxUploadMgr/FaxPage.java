package CydeDor.fax.faxUploadMgr;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.LogFile;

/** 
 * Represents a FaxPage
 */
public class FaxPage 
{
    protected byte[] m_faxImageData;
    protected Integer m_pageNumber;
    
    /** Used in the process to pull image data */
    protected Integer m_fileHandle;

    /** The device the image data is pulled from (set by FaxDocument) */
    protected Device m_device;
    
    /**
     * A page is identified by its number and by the file handle used to pull its image data from
     * the device.
     */
    public FaxPage(Integer pageNumber, Integer fileHandle)
    {
      m_pageNumber = pageNumber;
      m_fileHandle = fileHandle;
    }

    /** @return the page image (PNG), or null when it has not been pulled */
    public byte[] getFaxImageData()
    {
      return m_faxImageData;
    }

    public Integer getPageNumber()
    {
      return m_pageNumber;
    }

    /**
     * Pulls the page image from the device: GET /hp/device/fax/&lt;file handle&gt;/page&lt;n&gt;.png.
     * On failure the image data stays null.
     */
    public void retrieveFaxImageDataFromDevice()
    {
      HttpRequest request = new HttpRequest(m_device);
      String path = "/hp/device/fax/" + m_fileHandle + "/page" + m_pageNumber + ".png";
      if (request.SendRequest(path))
      {
        m_faxImageData = request.getResponseContent();
      }
      else
      {
        String msg = "FaxPage: cannot pull " + path + ": " + request.getLastError();
        DebugOutput.println(msg, 2);
        LogFile.msg(msg);
      }
    }
}
