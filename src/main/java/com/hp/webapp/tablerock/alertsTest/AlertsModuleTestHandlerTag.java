/*
 * Pushes alert settings from a request onto one device's alert handler, as a JSP tag. The device
 * address comes from the "device" parameter and is resolved through the Client kept in the session
 * under "DeviceManager". If the lookup fails, an error page is included and the tag body is
 * skipped. Otherwise eleven alert parameters are copied into a GenericAttribute under alert-tree
 * element names, wrapped in an ElementChangeEvent, and handed to the device's
 * "DeviceAlertsHandler" element before the body is rendered.
 */
package com.hp.webapp.tablerock.alertsTest;

import com.hp.webapp.tablerock.DeviceAlertsHandler;
import com.hp.webapp.tablerock.GenericAttribute;
import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.Enumeration;

import javax.servlet.jsp.tagext.TagSupport;

public class AlertsModuleTestHandlerTag extends TagSupport implements IAlertsConstants, IDevKitConstants, IHWEPConstants {

    Client m_theClient = null;
    Device m_theDevice = null;
    String m_clientName = null;
    String m_devAddress = null;
    String m_devModel = null;
    /**
     * Replaced with a fresh instance at the start of each doStartTag call, so values set by an
     * earlier request on a reused tag instance are not carried into the next event.
     */
    GenericAttribute alertsAttribute = null;
    DeviceAlertsHandler devAlertsHandler = null;
    public int doStartTag() {
        alertsAttribute = new GenericAttribute();
        // The remote address only feeds the text of the query string built below.
        m_clientName = (super.pageContext.getRequest()).getRemoteAddr();
        String controllerURI = (String) super.pageContext.getSession().getAttribute("baseServerURI");
        StringBuffer queryString = new StringBuffer();

        // format query string
        queryString.append(controllerURI).append("/controller/clientMgr/servlet.controller?"
                ).append("clientMgr").append("=").append("getClient").append("&"
                ).append("clientAddress").append("=").append(m_clientName);

        String deviceAddress = super.pageContext.getRequest().getParameter("device");
        m_theClient = (Client) ((super.pageContext).getSession()).getAttribute("DeviceManager");

        
        try {
            // A null result is turned into an EnumerationException so that a missing device and a
            // failed lookup share the same logging and error-page handling.
            m_theDevice = m_theClient.getDevice(deviceAddress);
            if (null == m_theDevice) throw new EnumerationException("No device " + deviceAddress);
        }
        catch (EnumerationException e) {
            LogFile.msg("AlertsModuleTestHandlerTag: " + e.toString());
            // Include an error screen
            try {
                String forwardURI = "/";
                StringBuffer forwardPath = new StringBuffer(forwardURI);
                // format query string
                forwardPath.append("/ErrorPageInclude.jsp?").append("param").append("=").append("nouse");
                forwardPath.append("&").append("message").append("=").append("res_err_v1");
                // Any failure while including the error page is swallowed, so the tag still
                // returns SKIP_BODY instead of propagating the exception.
                super.pageContext.include(forwardPath.toString());
            }
            catch (Exception exe) {
            }
            // The tag body is not evaluated when no device was found.
            return SKIP_BODY;
        }

        StringFactory stringFactory = (StringFactory) super.pageContext.getSession().getAttribute("GlobalStrings");
        
        
        // getParameter returns null for a parameter absent from the request, and that null is
        // passed unchanged to setElement below.
        String paramEmailAddress = super.pageContext.getRequest().getParameter("emailAddress");
        String paramDevStatusReady =super.pageContext.getRequest().getParameter("devStatusReady");
        String paramPrintInsufficientMemory =super.pageContext.getRequest().getParameter("prtInsufficientMemory");
        String paramPrintManualFeedMode =super.pageContext.getRequest().getParameter("prtManualFeedMode");
        String paramPrintEngineMispick =super.pageContext.getRequest().getParameter("prtEngineMispick");
        String paramPrintEnginePaperJam =super.pageContext.getRequest().getParameter("prtEnginePaperJam");
        String paramPrintEngineDoorOpen =super.pageContext.getRequest().getParameter("prtEngineDoorOpen");
        String paramPrintEnginePaperOut =super.pageContext.getRequest().getParameter("prtEnginePaperOut");
        String paramPrintEngineTonerMissing =super.pageContext.getRequest().getParameter("prtEngineTonerMissing");
        String paramBlkCartridgeLow =super.pageContext.getRequest().getParameter("blkCartridgeLow");
        String paramNonHPBlkSupplyDetected =super.pageContext.getRequest().getParameter("nonHPBlkSupplyDetected");
        
        int i=0;
        String element ;
        String property;
        // Get an enumeration of all the HTTP parameter names
        Enumeration parms = super.pageContext.getRequest().getParameterNames();
        String parmName = null;
        System.out.println("AlertsModuleTestHandler: "+"PARAMNAMES:");
        while (parms.hasMoreElements()) {
            parmName = (String)parms.nextElement();
            System.out.println(parmName);            
        }
        System.out.println("device address : "+deviceAddress);
        
        alertsAttribute.setElement("EmailAddress1",paramEmailAddress);
        alertsAttribute.setElement("AlertTree.DeviceStatus.DevStatusReady",paramDevStatusReady);
        alertsAttribute.setElement("PrinterAlertsSupport.PrintInsufficientMemory",paramPrintInsufficientMemory);
        alertsAttribute.setElement("PrinterAlertsSupport.PrintManualFeedMode",paramPrintManualFeedMode);
        alertsAttribute.setElement("PrinterAlertsSupport.PrintEngineMispick",paramPrintEngineMispick);
        alertsAttribute.setElement("PrinterAlertsSupport.PrintEnginePaperJam",paramPrintEnginePaperJam);
        alertsAttribute.setElement("PrinterAlertsSupport.PrintEngineDoorOpen",paramPrintEngineDoorOpen);
        alertsAttribute.setElement("PrinterAlertsSupport.PrintEnginePaperOut",paramPrintEnginePaperOut);
        // The request name and the element name differ here: prtEngineTonerMissing is stored under
        // PrintEngineCartridgeMissing.
        alertsAttribute.setElement("PrinterAlertsSupport.PrintEngineCartridgeMissing",paramPrintEngineTonerMissing);
        alertsAttribute.setElement("SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow",paramBlkCartridgeLow);
        alertsAttribute.setElement("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected",paramNonHPBlkSupplyDetected);
        
        // The event uses this tag as its source and carries the device address together with the
        // filled alertsAttribute.
        ElementChangeEvent evt = new ElementChangeEvent(this,deviceAddress,null,alertsAttribute);
        // The handler is looked up by element name on the resolved device and cast; the
        // elementChange call is what applies the collected settings.
        devAlertsHandler = (DeviceAlertsHandler) m_theDevice.getElement("DeviceAlertsHandler");
        devAlertsHandler.elementChange(evt);        
        // The tag body is included only after the alert change has been delivered.
        return EVAL_BODY_INCLUDE;
    }
    
}
