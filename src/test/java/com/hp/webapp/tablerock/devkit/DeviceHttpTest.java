package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * The device side of the devkit against the device stand-in: XML flattening, a device XML that
 * comes later, and MapAttribute's update with its control elements.
 */
public class DeviceHttpTest {

    private File m_data;
    private DeviceStandIn m_standIn;
    private Device m_device;

    /**
     * Creates missing parent folders so nested paths such as hp/device/later.xml can be written.
     */
    private static void write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    @Before
    public void startDevice() throws Exception {
        m_data = Files.createTempDirectory("device").toFile();
        write(m_data, "hp/device/info.xml", "<info version=\"2\"><category index=\"0\" kind=\"k\"><title>res_x</title></category>"
            + "<PrinterAlertsSupport><Jam>4</Jam></PrinterAlertsSupport></info>");
        m_standIn = new DeviceStandIn(m_data, 0).start();
        m_device = new Device(m_standIn.getAddress(), "none", "NetworkEX", null);
    }

    @After
    public void stopDevice() {
        m_standIn.stop();
    }

    @Test
    public void xmlIsFlattenedToDottedNames() throws Exception {
        write(m_data, "layout.xml", "<layout><category index=\"0\"><title>res_x</title>"
            + "<position index=\"1\" JSP=\"a.jsp\"><title>t</title></position></category></layout>");
        // XMLAttribute reads a local file path, not the device.
        XMLAttribute attribute = new XMLAttribute(new File(m_data, "layout.xml").getPath());
        assertNull(attribute.getLastError());
        // Element names are joined with dots, and an element's index attribute is inserted after
        // its name. So the title under category index 0 becomes category.0.title, and an attribute
        // such as JSP becomes the last part.
        assertEquals("res_x", attribute.getElement("category.0.title"));
        assertEquals("a.jsp", attribute.getElement("category.0.position.1.JSP"));
        assertEquals("t", attribute.getElement("category.0.position.1.title"));
        // A missing file is reported through getLastError, not through an exception.
        assertEquals("res_err_file_not_found", new XMLAttribute(new File(m_data, "none.xml").getPath()).getLastError());
    }

    @Test
    public void dynXMLAttributeFetchesFromTheDeviceAndRetries() throws Exception {
        DynXMLAttribute info = new DynXMLAttribute(m_device, "/hp/device/info.xml");
        assertNull(info.getLastError());
        // The root element's name is left out. Its version attribute is read as version, and its
        // child element as PrinterAlertsSupport.Jam.
        assertEquals("2", info.getElement("version"));
        assertEquals("k", info.getElement("category.0.kind"));
        assertEquals("4", info.getElement("PrinterAlertsSupport.Jam"));

        DynXMLAttribute later = new DynXMLAttribute(m_device, "/hp/device/later.xml");
        assertEquals("res_err_file_not_found", later.getLastError());
        write(m_data, "hp/device/later.xml", "<a><b>c</b></a>");
        // Once the file exists, update fetches again, returns true and clears the error.
        assertTrue(later.update("Complete", null));
        assertNull(later.getLastError());
        assertEquals("c", later.getElement("b"));
    }

    @Test
    public void mapAttributeUpdateKeepsItsControlElementsAndCopiesDropThem() throws Exception {
        MapAttribute language = new MapAttribute(m_device);
        language.setElement(":::PollRate", new Integer(5000));
        // The bare name info.xml still loads hp/device/info.xml, as the title read on the next
        // line shows.
        assertTrue(language.update("Complete", "info.xml"));
        assertEquals("res_x", language.getElement("category.0.title"));
        // The :::PollRate element set before the update is still there after it.
        assertEquals(new Integer(5000), language.getElement(":::PollRate"));
        // A failed update returns false and leaves the error in getLastError.
        assertFalse(language.update("Complete", "/hp/device/none.xml"));
        assertEquals("res_err_file_not_found", language.getLastError());

        Attribute copy = language.duplicate();
        assertEquals("res_x", copy.getElement("category.0.title"));
        // The copy keeps the fetched elements but not :::PollRate.
        assertNull(copy.getElement(":::PollRate"));
    }
}
