/*
 * Builds one managed device as a hashtable of named elements. The constructor loads the product's
 * device.txt, overlays the values it is given and those it derives, then createAttributes turns
 * the file's keys into attribute and handler objects stored under their own element names.
 * getElement and setElement are the only access to that map, and the objects built here receive
 * this device, so what they read through it comes from the same table.
 */
package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.DeviceStringMap;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.ProxyAttribute;
import com.hp.webapp.tablerock.UIConfig;
import com.hp.webapp.tablerock.devkit.pml.SNMPAttribute;

import CydeDor.fax.faxLogMgr.FaxLogProcessor;
import CydeDor.fax.faxUploadMgr.IncomingFaxFactory;
import CydeDor.notifications.XMLNotificationsHandler;
import dalviRia.PrinterObjectAlertsHandler;
import zalmeLin.XMLAlertsHandler;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A managed device: a map of elements built from its product folder, HomePath +
 * "products/<product>/". The folder's device.txt gives the string elements (key=value lines);
 * some of its keys name files or kinds from which the element objects are built:
 * language (proxy, map or snmp), layout, synthesizerLayout, uiConfig, stringMap,
 * deviceInformation, alertsHandler (xml or pml), notifications, faxUploadRequest; alertTable and
 * emailAlertMap (product files) become full paths.
 */
public class Device {

    private Hashtable m_elements = new Hashtable();

    private String m_product;

    /**
     * device.txt is read first so that the values set below replace any same-named keys from the
     * file; startPage and name, which are read back here, still come from the file.
     */
    public Device(String address, String product, String connection, String queues) {
        m_product = product;
        String productURI = "/products/" + product + "/";
        readElements(Preferences.getValue("HomePath") + "products/" + product + "/device.txt");

        setElement("address", address);
        setElement("Address", address);
        setElement("Connection", connection);
        setElement("queues", queues == null ? "" : queues);
        setElement("product", product);
        setElement("baseProductURI", productURI);
        setElement("baseDeviceURI", "controller/device/" + address);
        String startPage = (String) getElement("startPage");
        setElement("ServletString", "/controller/device/" + address + "/" + (startPage == null ? "DeviceContent.jsp" : startPage));
        if (getElement("name") == null)
            setElement("name", address);
        // These three become Boolean objects: "true" in any case gives TRUE, and a missing key or
        // any other text gives FALSE; this must run before createAttributes, which tests
        // supportsAlerts against Boolean.TRUE.
        String[] flags = { "prototypeUI", "useUIConfig", "supportsAlerts" };
        for (int i = 0; i < flags.length; i++)
            setElement(flags[i], Boolean.valueOf("true".equalsIgnoreCase((String) getElement(flags[i]))));

        // Unlike productURI this path has no leading slash and is relative to HomePath; it ends in
        // a slash so file names from device.txt can be appended.
        createAttributes("products/" + product + "/");
    }

    private void readElements(String fileName) {
        try {
            m_elements.putAll(Preferences.read(new File(fileName)));
        }
        catch (IOException e) {
            // A missing or unreadable device.txt is only logged; the device keeps the elements the
            // constructor sets, and createAttributes then finds none of its keys and builds
            // nothing.
            DebugOutput.println("Device: cannot read " + fileName + ": " + e.getMessage(), 1);
        }
    }

    /** Builds the element objects that the product's device.txt asks for. */
    private void createAttributes(String productPath) {
        String value;
        String language = (String) getElement("language");
        // Any other or missing language leaves DeviceLanguageAttribute unset.
        if ("proxy".equals(language))
            setElement("DeviceLanguageAttribute", new ProxyAttribute("http://" + getElement("address") + "/", this, Boolean.FALSE));
        else if ("map".equals(language))
            setElement("DeviceLanguageAttribute", new MapAttribute(this));
        else if ("snmp".equals(language)) {
            // The same SNMP attribute serves as both the language attribute and
            // MapEmbeddedAttribute.
            SNMPAttribute snmp = new SNMPAttribute(this);
            setElement("DeviceLanguageAttribute", snmp);
            setElement("MapEmbeddedAttribute", snmp);
        }
        if ((value = (String) getElement("deviceInformation")) != null)
            setElement("DeviceInformationAttribute", new DynXMLAttribute(this, value));
        if ((value = (String) getElement("stringMap")) != null)
            setElement("DeviceStringMap", new DeviceStringMap(productPath + value));
        if ((value = (String) getElement("layout")) != null)
            setElement("LayoutAttribute", new LayoutAttribute(productPath + value));
        if ((value = (String) getElement("synthesizerLayout")) != null)
            setElement("SynthesizerAttribute", new LayoutAttribute(productPath + value));
        if ((value = (String) getElement("uiConfig")) != null)
            setElement("UIConfigurationAttribute", new UIConfig(productPath + value));

        // files that PrinterObjectAlertsHandler reads by the element's value: full paths
        String[] alertFiles = { "alertTable", "emailAlertMap" };
        // With HomePath /opt/app/, product xmlprinter and alertTable alerts.xml, the element
        // becomes /opt/app/products/xmlprinter/alerts.xml.
        for (int i = 0; i < alertFiles.length; i++)
            if ((value = (String) getElement(alertFiles[i])) != null)
                setElement(alertFiles[i], Preferences.getValue("HomePath") + productPath + value);
        value = (String) getElement("alertsHandler");
        // A handler is built only when supportsAlerts was true and alertsHandler is exactly xml or
        // pml.
        if (Boolean.TRUE.equals(getElement("supportsAlerts")) && "xml".equals(value))
            setElement("DeviceAlertsHandler", new XMLAlertsHandler(this));
        else if (Boolean.TRUE.equals(getElement("supportsAlerts")) && "pml".equals(value))
            setElement("DeviceAlertsHandler", new PrinterObjectAlertsHandler(this));
        // notifications is not among the flags turned into Booleans, so it is matched as the exact
        // lower-case string.
        if ("true".equals(getElement("notifications")))
            setElement("DeviceNotificationsHandler", new XMLNotificationsHandler(this));
        // The scrubber interval defaults to 60 minutes when FaxScrubberMinutes is not set.
        if (getElement("faxLogXMLRequest") != null)
            setElement("FaxLog", new FaxLogProcessor(this, new Integer(Preferences.getInt("FaxScrubberMinutes", 60)),
                    m_product, (String) getElement("faxFileFilter")));
        if ((value = (String) getElement("faxUploadRequest")) != null)
            setElement("IncomingFaxFactory", new IncomingFaxFactory(this, value));
    }

    /**
     * Hashtable.get throws on a null key, so a null name is answered with null here.
     */
    public Object getElement(String name) {
        if (name == null)
            return null;
        return m_elements.get(name);
    }

    /**
     * Hashtable cannot hold null values, so setting null removes the element, and getElement then
     * returns null just as for a name never set.
     */
    public void setElement(String name, Object value) {
        if (value == null)
            m_elements.remove(name);
        else
            m_elements.put(name, value);
    }

    public String getConnection() {
        return (String) getElement("Connection");
    }

    public String toString() {
        return "Device " + getElement("address") + " (" + m_product + ")";
    }
}
