package CydeDor.fax.faxUploadMgr;

/**
 * Identifies one fax job read from a FaxLog FileHandle entry: file handle, log ID, the range of
 * pages held in memory, and whether the fax is complete.
 */
public class FaxJobIdentifier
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

  public FaxJobIdentifier(Integer fileHandleID, Integer faxLogID,
                          Integer firstPageInMemory, Integer lastPageInMemory,
                          boolean faxComplete)
  { }

  public Integer getFileHandleID()
  {
    return null;
  }

  public Integer getFaxLogID()
  {
    return null;
  }

  public Integer getFirstPageInMemory()
  {
    return null;
  }

  public Integer getLastPageInMemory()
  {
    return null;
  }

  public boolean isFaxComplete()
  {
    return false;
  }
}
