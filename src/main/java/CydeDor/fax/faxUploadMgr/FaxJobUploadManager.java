package CydeDor.fax.faxUploadMgr;

import CydeDor.fax.faxLogMgr.FaxLogEntry;
import CydeDor.fax.faxLogMgr.FaxLogEntryException;
import CydeDor.fax.faxLogMgr.FaxLogProcessor;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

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

  /**
   * Stores the pages of the document as page&lt;n&gt;.png in the folder
   * HomePath + "products/&lt;product&gt;/received/fax&lt;fax log ID&gt;/" (the folder the fax log's
   * data scrubber measures and deletes in).
   *
   * @return the folder's path (the fax's file reference), or null when nothing was stored
   */
  public String storeFaxDocument(FaxDocument faxDocument)
  {
    Set pages = faxDocument.getFaxPages();
    if (pages == null || pages.isEmpty())
      return null;
    Device device = m_faxJobIDs.getDevice();
    File folder = new File(Preferences.getValue("HomePath") + "products/" + device.getElement("product")
                           + "/received/fax" + m_faxJobIDs.getFaxLogID());
    try
    {
      folder.mkdirs();
      for (Iterator it = pages.iterator(); it.hasNext();)
      {
        FaxPage page = (FaxPage) it.next();
        FileOutputStream out = new FileOutputStream(new File(folder, "page" + page.getPageNumber() + ".png"));
        try
        {
          out.write(page.getFaxImageData());
        }
        finally
        {
          out.close();
        }
      }
    }
    catch (IOException e)
    {
      String msg = "FaxJobUploadManager: cannot store fax " + m_faxJobIDs.getFaxLogID() + " in " + folder + ": " + e;
      DebugOutput.println(msg, 1);
      LogFile.msg(msg);
      return null;
    }
    return folder.getAbsolutePath();
  }

  /**
   * @param fileReference
   * @param format the formats, separated by commas or blanks ("JPG, PDF")
   */
  private void convertFaxImage(String fileReference, String format)
  {
    if (fileReference == null)
      return;
    StringTokenizer formats = new StringTokenizer(format, ", ");
    while (formats.hasMoreTokens())
    {
      FaxImageConvertor convertor = new FaxImageConvertor(fileReference);
      convertor.m_format = formats.nextToken();
      convertor.convertFaxImage(fileReference);
    }
  }

  /**
   * Update fax log: the device's fax log entry of the fax is stored in the local fax log with the
   * file reference, unread.
   */
  public void updateFaxLog(Integer faxLogID, String fileReference)
  {
    if (fileReference == null)
      return;
    FaxLogProcessor faxLog = (FaxLogProcessor) m_faxJobIDs.getDevice().getElement("FaxLog");
    if (faxLog == null)
      return;
    FaxLogEntry entry = new FaxLogEntry(fileReference, null);
    entry.setDeviceFaxLogID(String.valueOf(faxLogID));
    try
    {
      faxLog.addFaxLogEntry(entry);
      // merges and saves the local fax log, now holding the entry
      faxLog.getFaxLog(false);
    }
    catch (FaxLogEntryException e)
    {
      String msg = "FaxJobUploadManager: fax " + faxLogID + " is not in the device's fax log: " + e.getMessage();
      DebugOutput.println(msg, 1);
      LogFile.msg(msg);
    }
  }
}
