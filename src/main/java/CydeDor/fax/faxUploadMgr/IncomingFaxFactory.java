package CydeDor.fax.faxUploadMgr;

import CydeDor.fax.faxLogMgr.FaxLogProcessor;

import com.hp.webapp.tablerock.DeviceNotificationsHandler;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Listens to the device's notification handler. When a newIncomingFax change arrives, it starts
 * one upload per fax job found in the fax log.
 */
public class IncomingFaxFactory extends DeviceNotificationsHandler
{
  /** The pseudo-biDevice  associated with this printer */
  protected Device m_theDevice;

  /** fax identifiers */
  protected Set m_faxJobIDs;

  /** The request to update the fax log and retrieve information from it */
  protected String m_xmlUploadRequest;


  public IncomingFaxFactory(Device theDevice, String xmlUploadRequest)
  {
    m_xmlUploadRequest = xmlUploadRequest;
    TreeSet retCodeRefs = new TreeSet();
    
    /* DeviceNotificationHandler attributes that are of interest to FaxLog Handling and Upload */
    retCodeRefs.add("newIncomingFax");
    // hostPort is registered, but elementChange acts only on newIncomingFax. Any other name is
    // ignored.
    retCodeRefs.add("hostPort");

    m_theDevice = theDevice;
       DeviceNotificationsHandler devNotifyHandler = (DeviceNotificationsHandler) theDevice.getElement("DeviceNotificationsHandler");

    try
    {
      // A registration failure is ignored, and elementChange then receives no events from this
      // handler.
      devNotifyHandler.addElementChangeListener(this, retCodeRefs);
    }
    catch (ElementChangeListenerException ex)
    { }
  }

  /**
   * Event that occurs whenever a new fax arrives, meaning that a new fax entry
   * was added in the fax log.
   */
  public void newFaxNotification()
  {
    // The identifier set is replaced on each notification, not merged. An empty set, which is also
    // the result when the parse fails, starts no uploads.
    m_faxJobIDs = getFaxJobIdentifiers();

    Iterator iter = m_faxJobIDs.iterator();

    // Uploads run one after another on the notifying thread, because each FaxJobUploadManager does
    // all its work in its constructor.
    while (iter.hasNext())
      startFaxUpload((FaxJobIdentifier) iter.next());
  }


  public Attribute duplicate()
  {
    return null;
  }


  public String toString()
  {
    return "IncomingFaxFactory";
  }

  public void elementChange(ElementChangeEvent evt)
  {
    String pseudoFaxEvent = evt.getElemName();

    if (pseudoFaxEvent.equals("newIncomingFax"))
    {
      newFaxNotification();
    }
  }

  /**
   * Fax log status
   *
   * @param statusID is the ID the status of a fax job received.
   * @return a status description of the Fax job changed status
   */
  public String getFaxJobStatus(Integer statusID)
  {
    return null;
  }

  /**
   * Notify the device of the status of a fax job.
   */
  private void notifyFaxJobStatus()
  { }

  /**
   * @return a set of fax identifiers of the faxes that were received.
   */
  private Set getFaxJobIdentifiers()
  {
    // The parser's last error is not read here, so a failed request looks the same as a log with
    // no faxes.
    FaxUploadXMLParser parser = new FaxUploadXMLParser(m_theDevice, m_xmlUploadRequest);

    return parser.getFaxIdentifierContainer();
  }

  /**
   * @param faxJobIDs
   */
  private void startFaxUpload(FaxJobIdentifier faxJobIDs)
  {
    // Issue log processor object retrieving fax information
    FaxLogProcessor faxLog = 
            (FaxLogProcessor)m_theDevice.getElement("FaxLog");
    faxJobIDs.setDevice(m_theDevice);

    // Start the manager responsible for uploading the fax
    new FaxJobUploadManager(faxJobIDs, faxLog);
  }

}
