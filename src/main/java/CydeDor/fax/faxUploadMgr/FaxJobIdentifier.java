package CydeDor.fax.faxUploadMgr;

import com.hp.webapp.tablerock.devkit.Device;

/**
 * Identifies one fax job read from a FaxLog FileHandle entry: file handle, log ID, the range of
 * pages held in memory, and whether the fax is complete. Identifiers are ordered by file handle.
 */
public class FaxJobIdentifier implements Comparable
{

  /** fax identifiers */
  protected Integer m_fileHandleID;
  protected Integer m_faxLogID;

  /** The first page of the fax job that can be retrieved */
  protected Integer m_firstPageInMemory;

  /** The last page of the fax job that can be retrieved */
  protected Integer m_lastPageInMemory;

  /** Identifies if the fax is complete */
  protected boolean m_faxComplete;

  /** The device holding the fax job */
  protected Device m_device;

  public FaxJobIdentifier(Integer fileHandleID, Integer faxLogID,
                          Integer firstPageInMemory, Integer lastPageInMemory,
                          boolean faxComplete)
  {
    m_fileHandleID = fileHandleID;
    m_faxLogID = faxLogID;
    m_firstPageInMemory = firstPageInMemory;
    m_lastPageInMemory = lastPageInMemory;
    m_faxComplete = faxComplete;
  }

  public Integer getFileHandleID()
  {
    return m_fileHandleID;
  }

  public Integer getFaxLogID()
  {
    return m_faxLogID;
  }

  public Integer getFirstPageInMemory()
  {
    return m_firstPageInMemory;
  }

  public Integer getLastPageInMemory()
  {
    return m_lastPageInMemory;
  }

  public boolean isFaxComplete()
  {
    return m_faxComplete;
  }

  public Device getDevice()
  {
    return m_device;
  }

  public void setDevice(Device device)
  {
    m_device = device;
  }

  /** Orders by file handle, so a file handle listed twice is one job. */
  public int compareTo(Object o)
  {
    return m_fileHandleID.compareTo(((FaxJobIdentifier) o).m_fileHandleID);
  }
}
