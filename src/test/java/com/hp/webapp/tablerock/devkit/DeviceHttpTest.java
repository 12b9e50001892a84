package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.devkit.proxy.ErrorCodesFromProxy;
import com.hp.webapp.tablerock.devkit.proxy.Proxy;
import com.hp.webapp.tablerock.devkit.proxy.ProxyReturnValue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * The device side of the devkit against the device stand-in: XML flattening, the XML attributes,
 * MapAttribute's update, post and polling, and the proxy's error codes.
 */
public class DeviceHttpTest {

    private File m_data;
    private DeviceStandIn m_standIn;
    private Device m_device;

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
        write(m_data, "hp/device/alerts.xml", "<alerts><DeviceReady>1</DeviceReady><Alerts><PrinterAlerts>4</PrinterAlerts></Alerts></alerts>");
        write(m_data, "hp/device/page.htm", "<html>page</html>");
        m_standIn = new DeviceStandIn(m_data, 0).start();
        m_device = new Device(m_standIn.getAddress(), "none", "NetworkEX", null);
        m_device.setElement("defaultPollRate", "200");
    }

    @After
    public void stopDevice() {
        m_standIn.stop();
    }

    @Test
    public void xmlIsFlattenedToDottedNames() throws Exception {
        write(m_data, "layout.xml", "<layout><category index=\"0\"><title>res_x</title>"
            + "<position index=\"1\" JSP=\"a.jsp\"><title>t</title></position></category></layout>");
        XMLAttribute attribute = new XMLAttribute(new File(m_data, "layout.xml").getPath());
        assertNull(attribute.getLastError());
        assertEquals("res_x", attribute.getElement("category.0.title"));
        assertEquals("a.jsp", attribute.getElement("category.0.position.1.JSP"));
        assertEquals("t", attribute.getElement("category.0.position.1.title"));
        assertEquals("res_err_file_not_found", new XMLAttribute(new File(m_data, "none.xml").getPath()).getLastError());
    }

    @Test
    public void dynXMLAttributeFetchesFromTheDeviceAndRetries() throws Exception {
        DynXMLAttribute info = new DynXMLAttribute(m_device, "/hp/device/info.xml");
        assertNull(info.getLastError());
        assertEquals("/hp/device/info.xml", info.m_updateTarget);
        assertEquals("2", info.getElement("version"));
        assertEquals("k", info.getElement("category.0.kind"));
        assertEquals("4", info.getElement("PrinterAlertsSupport.Jam"));

        DynXMLAttribute later = new DynXMLAttribute(m_device, "/hp/device/later.xml");
        assertEquals("res_err_file_not_found", later.getLastError());
        write(m_data, "hp/device/later.xml", "<a><b>c</b></a>");
        assertTrue(later.update("Complete", later.m_updateTarget));
        assertNull(later.getLastError());
        assertEquals("c", later.getElement("b"));
    }

    @Test
    public void mapAttributeUpdatesAndPostsToTheDevice() throws Exception {
        MapAttribute language = new MapAttribute(m_device);
        language.setElement(":::PollRate", new Integer(5000));
        assertTrue(language.update("Complete", "info.xml"));
        assertEquals("res_x", language.getElement("category.0.title"));
        assertEquals(new Integer(5000), language.getElement(":::PollRate"));
        assertFalse(language.update("Complete", "/hp/device/none.xml"));
        assertEquals("res_err_file_not_found", language.getLastError());
        assertEquals("res_x", language.getDynElement("category", "0.title"));

        Map elements = new HashMap();
        elements.put("synthPageName", "p1");
        elements.put("Continue", "1");
        assertTrue(language.setMultipleElements(elements));
        assertEquals(1, m_standIn.getPosts().size());
        assertEquals("/hp/device/set", m_standIn.getPosts().get(0).path);
        assertEquals("Continue=1&synthPageName=p1", m_standIn.getPosts().get(0).body);
        assertEquals("1", language.getElement("Continue"));

        Attribute copy = language.duplicate();
        assertEquals("res_x", copy.getElement("category.0.title"));
        assertNull(copy.getElement(":::PollRate"));
    }

    @Test
    public void mapAttributePollsForItsListeners() throws Exception {
        MapAttribute language = new MapAttribute(m_device);
        final List heard = Collections.synchronizedList(new ArrayList());
        ElementChangeListener listener = new ElementChangeListener() {
            public void elementChange(ElementChangeEvent event) {
                Attribute polled = (Attribute) event.getNewValue();
                heard.add(event.getElemName() + "=" + polled.getElement("Alerts.PrinterAlerts")
                    + "," + (event.getSource() instanceof MapAttribute) + "," + ((DynXMLAttribute) polled).m_updateTarget);
            }
        };
        HashSet names = new HashSet();
        names.add("allAlerts");
        language.addElementChangeListener(listener, names);
        language.setElement(":::PollRequest", "/hp/device/alerts.xml");
        language.setElement(":::PollingState", ":::StartPolling");
        for (int i = 0; i < 100 && heard.size() < 2; i++)
            Thread.sleep(50);
        language.setElement(":::PollingState", ":::StopPolling");
        assertTrue(heard.size() >= 2);
        assertEquals("allAlerts=4,true,/hp/device/alerts.xml", heard.get(0));
        Thread.sleep(300);
        int count = heard.size();
        Thread.sleep(500);
        assertEquals(count, heard.size());
    }

    @Test
    public void proxyMapsDeviceAnswersToErrorCodes() throws Exception {
        Proxy proxy = new Proxy();
        ProxyReturnValue page = proxy.startProcessing(m_device, "/hp/device/page.htm");
        assertEquals(ErrorCodesFromProxy.errOK, page.getErrorCode());
        assertEquals("<html>page</html>", new String(page.getDeviceContent(), "UTF-8"));
        assertEquals("text/html", page.getProxyHttpResponse().getHeaderValue("Content-Type"));
        assertEquals("res_err_file_not_found", proxy.startProcessing(m_device, "/hp/device/none.htm").getErrorCode().toString());

        write(m_data, "hp/device/confirm.xml", "<none/>");
        HttpRequest post = new HttpRequest(m_device);
        assertTrue(post.SendRequest("/hp/device/confirm.xml\r\nContent-Type: text/xml\r\n\r\n<confirm/>"));
        assertEquals("<confirm/>", m_standIn.getPosts().get(0).body);

        m_standIn.stop();
        HttpRequest request = new HttpRequest(m_device);
        assertFalse(request.SendRequest("/hp/device/page.htm"));
        assertEquals("res_err_device_not_available", request.getLastError());
        assertEquals(ErrorCodesFromProxy.errDeviceNotAvailable, proxy.startProcessing(m_device, "/hp/device/page.htm").getErrorCode());
    }
}
