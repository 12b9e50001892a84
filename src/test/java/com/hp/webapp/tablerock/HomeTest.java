/*
 * Drives the running web application through a fixture and checks the home page's three outcomes.
 * With no device it answers 200 with the no-device message and a refresh link. With one device it
 * redirects through the product's start page to that device's content page, and a refresh re-reads
 * the device list. Each test builds its own fixture and adds or lists devices before start(), so
 * the application sees them when it starts; the @After method stops the fixture the test left in
 * the field.
 */
package com.hp.webapp.tablerock;

import static com.hp.webapp.tablerock.ToolboxFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Start and home: the home page chooses by device count (one device opens its device page through
 * its product's start page), and refresh re-enumerates.
 */
public class HomeTest {

    /**
     * Set anew by every test and read by stop(), so the fixture is stopped even when an assertion
     * fails.
     */
    private ToolboxFixture fixture;

    @After
    public void stop() throws Exception {
        fixture.stop();
    }

    @Test
    public void noDeviceShowsErrorWithRefreshLink() throws Exception {
        fixture = new ToolboxFixture().start();
        ToolboxFixture.Response home = fixture.browse("/Toolbox/");
        assertEquals(200, home.status);
        assertTrue(home.body, home.body.contains(text("res_err_no_device")));
        assertTrue(home.body, home.body.contains("refresh=true"));
    }

    @Test
    public void oneDeviceLandsOnItsDevicePageThroughItsStartPageThenRefreshListsTheAddedOnes() throws Exception {
        String manager = "/Toolbox/controller/clientMgr/servlet.controller?clientMgr=getClient";
        fixture = new ToolboxFixture();
        String address = fixture.addDevice("xmlprinter", "NetworkEX").getAddress();
        fixture.start();
        // The first GET of /Toolbox/ redirects, and following its location gives a second redirect
        // (302) to the device's Start.jsp.
        ToolboxFixture.Response one = fixture.get(fixture.get("/Toolbox/").location);
        assertEquals(302, one.status);
        assertTrue(one.location, one.location.endsWith("/Toolbox/servlet/controller/device/" + address + "/Start.jsp"));
        // Start.jsp redirects again, to DeviceContent.jsp with cat=0 and pos=0, which the next
        // request shows as the status page.
        ToolboxFixture.Response start = fixture.get(one.location);
        assertTrue(start.location, start.location.endsWith("/Toolbox/controller/device/" + address
                + "/DeviceContent.jsp?device=" + address + "&cat=0&pos=0"));
        String body = fixture.browse(start.location).body;
        assertTrue(body, body.contains(text("res_cat_status_title")) && body.contains("Ready to print"));

        fixture.listDevice("127.0.0.1:2", "none", "NetworkEX");
        // Without refresh=true the manager still redirects (302) to the one device it knows; with
        // refresh it re-enumerates, finds two and answers a 200 selection page linking both.
        assertEquals(302, fixture.get(manager).status);
        ToolboxFixture.Response select = fixture.get(manager + "&refresh=true");
        assertEquals(200, select.status);
        assertTrue(select.body, select.body.contains("/Toolbox/servlet/controller/device/" + address + "/"));
        assertTrue(select.body, select.body.contains("/Toolbox/servlet/controller/device/127.0.0.1:2/"));
    }

    @Test
    public void scrubberDropsDevicesNoLongerListed() throws Exception {
        fixture = new ToolboxFixture();
        // A short scrubber interval lets the removal below be noticed within the test's polling
        // window.
        fixture.setPreference("ScrubberInterval", "100");
        fixture.listDevice("127.0.0.1:1", "none", "NetworkEX");
        fixture.listDevice("127.0.0.1:2", "none", "NetworkEX");
        fixture.start();
        // Browsing the home page first makes the application enumerate both listed devices.
        fixture.browse("/Toolbox/");
        String page = "/Toolbox/servlet/controller/device/127.0.0.1:2/Start.jsp";
        String before = fixture.browse(page).body;
        assertTrue(before, before.contains(text("res_err_no_device_language_attrib")));

        Files.write(new File(fixture.webRoot, "WEB-INF/devices.txt").toPath(), "127.0.0.1:1=none,NetworkEX\n".getBytes("UTF-8"));
        fixture.browse("/Toolbox/controller/clientMgr/servlet.controller?clientMgr=getClient&refresh=true");
        String body = "";
        // The scrubber drops the device asynchronously, so the page is polled up to 50 times at
        // 100 ms, about five seconds, before the final assertion.
        for (int i = 0; i < 50 && !body.contains(text("res_err_device_not_available")); i++) {
            Thread.sleep(100);
            body = fixture.browse(page).body;
        }
        assertTrue(body, body.contains(text("res_err_device_not_available")));
    }
}
