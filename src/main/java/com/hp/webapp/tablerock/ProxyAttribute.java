package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.proxy.ErrorCodesFromProxy;
import com.hp.webapp.tablerock.devkit.proxy.HttpResponse;
import com.hp.webapp.tablerock.devkit.proxy.Proxy;
import com.hp.webapp.tablerock.devkit.proxy.ProxyReturnValue;

import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This Attribute retrieves content from its Device through the EWS proxy.
 */
public class ProxyAttribute extends Attribute {

  /**
   * a reference to the device this attribute is being built for.
   */
  protected Device m_device;

  /**
   * a map of URLs
   */
  protected TreeMap m_URLMap;

  /**
   * ewsProxy instance for this attribute
   */
  protected Proxy m_ewsProxy;

  /**
   * result of the last proxy request
   */
  protected ProxyReturnValue m_response;

  /**
   * HttpResponse (obtained by processing m_response)
   */
  protected HttpResponse m_proxyHttpResponse;

  /**
   * Constructor.
   * @param url the absolute URL to GET the content contracted for with the device
   * @param device the device that has this attribute
   * @param load whether or not to open the proxy URL on instantiation
   */
  public ProxyAttribute(String url, Device device, Boolean load) {
    m_device = device;
    m_ewsProxy = new Proxy();
    // load must not be null, since it is unboxed. When it is false, nothing is fetched until
    // update or loadURL is called.
    if (load.booleanValue())
      loadURL(url);
 }

 /**
  * Copy constructor for this attribute class.
  * @param attribute the instance of this attribute to copy
  */
 public ProxyAttribute(ProxyAttribute attribute) {
   // The copy shares the device and the Proxy instance. m_response and m_proxyHttpResponse start
   // null in the copy.
   super(attribute);
   m_device = attribute.m_device;
   m_ewsProxy = attribute.m_ewsProxy;
 }

 /**
  * Context-based update method for this attribute class.
  * Loads the supplied url through the proxy; a complete update
  * clears the previous values first.
  * @param context determines what values to update
  * @param newURL the URL to load
  * @return whether or not the update was successful
  */
 public boolean update(String context, String newURL) {
   // Only the "Complete" context clears the existing elements. Other contexts keep them and
   // overwrite proxyDeviceContent when the load succeeds. context must not be null.
   if ( context.equals ("Complete") )
     m_Tree.clear();
   return loadURL(newURL);
 }

 /**
  * Creates and returns a copy of this object.
  * @return a copy of this object (as a ProxyAttribute)
  */
 public Attribute duplicate() {
   return new ProxyAttribute(this);
 }

 /**
  * Perform URL to proxy, and update proxied content (if any).
  * @param url the URL to update with
  * @return whether or not the update was successful
  */
 protected boolean loadURL(String url) {
   m_response = m_ewsProxy.startProcessing(m_device, url);
   ErrorCodesFromProxy errCode = m_response.getErrorCode();
   // On a proxy error, the error code text becomes the last error, and the earlier HttpResponse
   // and content are kept.
   if (errCode != ErrorCodesFromProxy.errOK) {
     DebugOutput.println("ProxyAttribute loadURL(): Error in proxy("+
       m_device.getElement("address") + "): " + errCode.toString(), 3);
       setLastError(errCode.toString());
   } else {
     // The HTTP response and the device content are both taken from the m_response just stored.
     setProxyHttpResponse();
     setDeviceContent();
     return true;
   }
   return false;
 }

 /**
  * set proxyHttpResponse
  */
 private void setProxyHttpResponse() {
  m_proxyHttpResponse = m_response.getProxyHttpResponse();
 }

 /**
  * Set content returned by the device into the Attribute
  */
 private void setDeviceContent() {
  setElement("proxyDeviceContent", m_response.getDeviceContent());
 }

 /**
  * Return proxy http response
  */
 public HttpResponse getProxyHttpResponse() {
  return m_proxyHttpResponse;
 }

 /**
  * Return device content (in a byte array)
  */
 public byte[] getDeviceContent() {
   // Returns null if no successful load has stored content since creation or since the last
   // complete update.
   return (byte[])getElement("proxyDeviceContent");
 }

 /**
  * Returns the contents of this object in human readable format.
  */
 public String toString() {
   StringBuffer buf = new StringBuffer("com.hp.webapp.tablerock.ProxyAttribute: ");
   buf.append("\r\n");
   // Keys are copied into a TreeSet so the listing is in sorted, stable order.
   TreeSet<String> keys = new TreeSet<>(super.m_Tree.keySet());
   for ( String key : keys ) {
     buf.append("  - ").append(key).append(" = '")
     .append(super.m_Tree.get(key)).append("'\r\n");
   }
   return buf.toString();
 }

}
