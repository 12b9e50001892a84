package CydeDor.fax.faxUploadMgr;

import CydeDor.fax.faxLogMgr.FaxLogProcessor;

/**
 * Class that manages uploading faxes
 */
public class FaxJobUploadManager
{

  /** fax identifiers */
   protected FaxJobIdentifier m_faxJobIDs;

  /**
   * All work happens in the constructor, in this order. The identifiers must be set before
   * getFaxDocument runs, and the stored file reference then feeds both the conversion and the log
   * update.
   */
  public FaxJobUploadManager(FaxJobIdentifier faxJobIDs, FaxLogProcessor faxLog)
  {
    // Set Fax identifiers extracted from Fax entry in the Fax Log
    setFaxJobIdentifiers(faxJobIDs);

    // Fax Document is persisted
    String fileReference = storeFaxDocument(getFaxDocument(faxLog));

    // Request Document to be converted to various formats
    convertFaxImage(fileReference, "JPG, PDF");

    // Update Fax Log with new information regarding this fax
   updateFaxLog(faxJobIDs.getFaxLogID(), fileReference);
  }

  /**
   * @param faxJobIDs fax identifiers
   */
  private void setFaxJobIdentifiers(FaxJobIdentifier faxJobIDs)
  {
     this.m_faxJobIDs = faxJobIDs;
  }

  /**
   * @param faxLog relates identifiers used to retrieve a document
   * @return the newly constructed Fax Document
   */
  public FaxDocument getFaxDocument(FaxLogProcessor faxLog)
  {
    // The document is built from the field, not the faxLog argument, so setFaxJobIdentifiers must
    // have run first.
    FaxDocument faxDocument = new FaxDocument(m_faxJobIDs);

    // Collect the fax-document from the device
    faxDocument.retrieveFaxDocumentFromDevice();

    return faxDocument;
  }

  public String storeFaxDocument(FaxDocument faxDocument)
  {
    return null;
  }

  /**
   * @param fileReference
   * @param format
   */
  private void convertFaxImage(String fileReference, String format)
  { }

  /**
   * Update fax log. 
   */
  public void updateFaxLog(Integer faxLogID, String fileReference)
  { }
}
