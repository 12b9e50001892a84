package CydeDor.fax.faxUploadMgr;

import java.util.Set;

/**
 * The <code>FaxImageConvertor</code> class is responsible for converting a fax document to
 * the desired format: JPG or PDF
 */
public class FaxImageConvertor 
{

  /** The desired fax-image format */
  protected String m_format;

  /** The file reference, used to fetch the fax-image document */
  protected String m_fileReference;

  /**
   * The file reference names the stored fax document that is converted to JPG or PDF.
   */
  public FaxImageConvertor(String fileReference)
  { }

  /**
   * Converts a fax image.
   * 
   * @param fileReference of the fax-image document 
   * @return set of converted fax images
   */
  public Set convertFaxImage(String fileReference)
  {
    return null;
  }
}
