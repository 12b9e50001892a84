package com.hp.webapp.tablerock;

import static com.hp.webapp.tablerock.ToolboxFixture.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * Device pages with the device stand-ins: the device page with product, proxied and synthesized
 * content, proxied device files, the text-only map, the Advanced page, the About page and the error
 * pages.
 */
public class DevicePagesTest {

    /** one XML and one proxied device, for the pages that only read */
    private static ToolboxFixture fixture;
    /**
     * The device addresses, used both in the URL paths and as query values.
     */
    private static String xml;
    private static String proxy;

    /**
     * One program serves every read-only test, so a test here must not change the devices or
     * product files.
     */
    @BeforeClass
    public static void start() throws Exception {
        fixture = new ToolboxFixture();
        xml = fixture.addDevice("xmlprinter", "NetworkEX").getAddress();
        proxy = fixture.addDevice("proxyprinter", "NetworkEX").getAddress();
        fixture.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        fixture.stop();
    }

    /**
     * query is appended after ?device=<address>, so it must start with "&" or be empty. For
     * example, (xml, "DeviceContent.jsp", "&cat=0&pos=0") requests
     * /Toolbox/controller/device/<xml>/DeviceContent.jsp?device=<xml>&cat=0&pos=0. The body is
     * used as the failure message.
     */
    private static String page(ToolboxFixture on, String address, String page, String query) throws Exception {
        ToolboxFixture.Response response = on.get("/Toolbox/controller/device/" + address + "/" + page + "?device=" + address + query);
        assertEquals(response.body, 200, response.status);
        return response.body;
    }

    /**
     * Same as page, but through the synthesizer route with Advanced.jsp and advDevice.
     */
    private static String advanced(String address, String query) throws Exception {
        ToolboxFixture.Response response = fixture.get("/Toolbox/controller/synthesizer/" + address
                + "/servlet.controller?synthesizer=Advanced.jsp&advDevice=" + address + query);
        assertEquals(response.body, 200, response.status);
        return response.body;
    }

    @Test
    public void devicePageShowsSynthesizedProductAndProxiedContent() throws Exception {
        // cat and pos pick the tab and the position in it; cat=0&pos=0 is the status page.
        String status = page(fixture, xml, "DeviceContent.jsp", "&cat=0&pos=0");
        assertTrue(status, status.contains("<td>State</td><td>Ready</td>"));
        assertTrue(status, status.contains("controller/device/" + xml + "/DeviceContent.jsp?device=" + xml + "&cat=1&pos=0"));
        // the link slips: no stray quote, a space before title
        assertTrue(status, status.contains("InstantSupport.htm');\" title=\""));
        assertTrue(status, status.contains("prodhomes');\" title=\""));

        String supplies = page(fixture, xml, "DeviceContent.jsp", "&cat=0&pos=1");
        // The supplies position must not also show the status text.
        assertTrue(supplies, supplies.contains("Black Cartridge") && !supplies.contains("Ready to print"));
        String information = page(fixture, xml, "DeviceContent.jsp", "&cat=1&pos=0");
        assertTrue(information, information.contains("XP0000001"));
        String documentation = page(fixture, xml, "DeviceContent.jsp", "&cat=1&pos=1");
        assertTrue(documentation, documentation.contains("user guide of this printer"));

        String proxied = page(fixture, proxy, "DeviceContent.jsp", "&cat=0&pos=0");
        assertTrue(proxied, proxied.contains("Sleep mode on"));
    }

    @Test
    public void deviceFilesAreProxiedWithTheirContentType() throws Exception {
        ToolboxFixture.Response image = fixture.get("/Toolbox/controller/device/" + proxy + "/hp/device/images/status.gif");
        assertEquals(200, image.status);
        assertTrue(image.contentType, image.contentType.startsWith("image/gif"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/devices/proxyprinter/hp/device/images/status.gif").toPath()), image.bytes);

        // The /servlet/ form of the device route must proxy files too.
        ToolboxFixture.Response help = fixture.get("/Toolbox/servlet/controller/device/" + proxy + "/hp/device/help.html");
        assertTrue(help.contentType, help.contentType.startsWith("text/html"));
        assertTrue(help.body, help.body.contains("Help pages of the Sample Proxied Printer"));
    }

    @Test
    public void deviceFilesAskedWithAQueryKeepTheirContentType() throws Exception {
        byte[] gif = Files.readAllBytes(new File("stubs/devices/proxyprinter/hp/device/images/status.gif").toPath());
        String[] paths = { "/Toolbox/controller/device/", "/Toolbox/servlet/controller/device/" };
        // A query string on the file path must not change the content type or the bytes, on either
        // route.
        for (int i = 0; i < paths.length; i++) {
            ToolboxFixture.Response image = fixture.get(paths[i] + proxy + "/hp/device/images/status.gif?t=1");
            assertTrue(image.contentType, image.contentType.startsWith("image/gif"));
            assertArrayEquals(gif, image.bytes);
        }
    }

    @Test
    public void textOnlyMapListsEntriesOpensOneAndLinksBack() throws Exception {
        String map = page(fixture, xml, "DeviceTextMap.jsp", "&textMap=true");
        assertTrue(map, map.contains(text("res_pos_device_status_title")) && map.contains(text("res_cat_settings_title")));
        assertTrue(map, map.contains("DeviceTextMap.jsp?device=" + xml + "&cat=0&pos=1&textMap=true"));
        assertTrue(map, map.contains("synthesizer=DeviceTextMap.jsp&advDevice=" + xml + "&cat=1&pos=0"));

        String entry = page(fixture, xml, "DeviceTextMap.jsp", "&cat=0&pos=1&textMap=true");
        assertTrue(entry, entry.contains("Black Cartridge"));
        // The entry page links back to the map and to the device page.
        assertTrue(entry, entry.contains("/controller/device/" + xml + "/DeviceTextMap.jsp?device=" + xml + "&textMap=true\""));
        assertTrue(entry, entry.contains("/controller/device/" + xml + "/DeviceContent.jsp?device=" + xml + "&cat=0&pos=0\""));
        // the next entry shows its own page, not the one before
        String next = page(fixture, xml, "DeviceTextMap.jsp", "&cat=1&pos=1&textMap=true");
        assertTrue(next, next.contains("Documentation") && !next.contains("Black Cartridge"));

        // The same entry asked through the synthesizer route with the adv layout shows device
        // values and links back to the device page.
        ToolboxFixture.Response synthesized = fixture.get("/Toolbox/controller/synthesizer/" + xml
                + "/servlet.controller?synthesizer=DeviceTextMap.jsp&advDevice=" + xml + "&cat=1&pos=0&menu=null&textMap=true&layout=adv");
        assertTrue(synthesized.body, synthesized.body.contains("<td>HostName</td><td>xmlprinter</td>"));
        assertTrue(synthesized.body, synthesized.body.contains("/DeviceContent.jsp?device=" + xml + "&cat=0&pos=0\""));
    }

    @Test
    public void textOnlyEntryWithoutPositionShowsTheFirstAndStaticPagesKeepTheirLines() throws Exception {
        String noPosition = page(fixture, xml, "DeviceTextMap.jsp", "&cat=1&textMap=true");
        assertTrue(noPosition, noPosition.contains("<td>State</td><td>Ready</td>"));
        String entry = page(fixture, xml, "DeviceTextMap.jsp", "&cat=1&pos=1&textMap=true");
        // The line break inside the static text must reach the page unchanged, in both the text
        // map and the device page.
        assertTrue(entry, entry.contains("support web\nsite"));
        String content = page(fixture, xml, "DeviceContent.jsp", "&cat=1&pos=1");
        assertTrue(content, content.contains("support web\nsite"));
    }

    @Test
    public void positionsOfATabWithOtherModesShowTheSelectedOnesContentAndMenuTree() throws Exception {
        // A separate fixture, because synthesizer.xml is edited before start.
        ToolboxFixture one = new ToolboxFixture();
        try {
            // the proxied printer's first tab gets a last position that is proxied and has only a menu tree
            File synthesizer = new File(one.webRoot, "products/proxyprinter/synthesizer.xml");
            // replaceFirst puts this position in place of the first </category> and closes the
            // category again, so the new position becomes the last one of the first tab.
            String position = "<position index=\"1\"><title>res_adv_pos_tcpip_title</title><proxy>on</proxy>"
                    + "<menu index=\"1\"><title>res_adv_menu_quality_title</title></menu></position></category>";
            Files.write(synthesizer.toPath(), new String(Files.readAllBytes(synthesizer.toPath()), "UTF-8")
                    .replaceFirst("</category>", position).getBytes("UTF-8"));
            String address = one.addDevice("proxyprinter", "NetworkEX").getAddress();
            one.start();
            page(one, address, "DeviceContent.jsp", "&cat=0&pos=0");
            // pos and the synthesizer page are appended to this base.
            String base = "/Toolbox/controller/synthesizer/" + address + "/servlet.controller?advDevice=" + address + "&cat=0&synthesizer=";
            String first = one.get(base + "Advanced.jsp&pos=0").body;
            assertTrue(first, first.contains("Sleep delay: 30 minutes."));
            String tree = one.get(base + "DeviceTextMap.jsp&pos=1&textMap=true&layout=adv").body;
            assertTrue(tree, tree.contains(text("res_adv_menu_quality_title")));
        }
        finally {
            one.stop();
        }
    }

    @Test
    public void textMapWhoseLinksFailShowsTheErrorAfterTheEntries() throws Exception {
        ToolboxFixture one = new ToolboxFixture();
        try {
            // Deleting the product's links page before start makes only the links part of the map
            // fail.
            new File(one.webRoot, "products/xmlprinter/DeviceOtherLinks.jsp").delete();
            String address = one.addDevice("xmlprinter", "NetworkEX").getAddress();
            one.start();
            String map = page(one, address, "DeviceTextMap.jsp", "&textMap=true");
            assertTrue(map, map.contains(text("res_cat_settings_title")) && map.contains(text("res_err_unknown")));
        }
        finally {
            one.stop();
        }
    }

    @Test
    public void advancedPageShowsTabsMenuTreeAndDeviceValues() throws Exception {
        // menu=1.1 picks a menu of the tree; its link must appear with that value.
        String tray = advanced(xml, "&cat=0&pos=0&menu=1.1");
        assertTrue(tray, tray.contains(text("res_adv_cat_network_title")) && tray.contains(text("res_adv_pos_printer_title")));
        assertTrue(tray, tray.contains(text("res_adv_menu_quality_title")) && tray.contains("menu=1.1\""));
        assertTrue(tray, tray.contains("<td>Type</td><td>Recycled</td>"));
        // the selected tab's bold is closed, the position rows too
        assertTrue(tray, tray.contains(text("res_adv_cat_configure_title") + "&nbsp;&nbsp;&nbsp;</font></strong>"));
        // A position row must not end in "</td><tr>", which would leave a row unclosed.
        assertFalse(tray, tray.contains("</td><tr>"));

        // the header's Advanced button names no menu: the tree is there, the position's values shown
        String settings = advanced(xml, "&cat=0&pos=0");
        // Without menu, both the position's values and the menu tree must appear.
        assertTrue(settings, settings.contains("<td>PowerSave</td><td>15</td>") && settings.contains(text("res_adv_menu_paper_title")));

        String proxied = advanced(proxy, "&cat=0&pos=0&menu=1");
        assertTrue(proxied, proxied.contains("Manual feed: Off."));
    }

    @Test
    public void aboutListsVersionsServerJavaAndDevicesAndTheTeam() throws Exception {
        // The page must show the Java version of the running JVM and each device's name with its
        // version.
        String about = fixture.get("/Toolbox/controller/about/AboutToolbox.jsp?about=true").body;
        assertTrue(about, about.contains("Toolbox: ") && about.contains(System.getProperty("java.version")));
        assertTrue(about, about.contains(text("res_Tomcat_server_version")));
        assertTrue(about, about.contains("Sample XML Printer: 1.0") && about.contains("Sample Proxied Printer: 1.0"));
        // The team image appears only when showteam=true.
        assertFalse(about, about.contains("hptt.jpg"));
        String team = fixture.get("/Toolbox/controller/about/AboutToolbox.jsp?about=true&showteam=true").body;
        assertTrue(team, team.contains("hptt.jpg") && team.contains("Sample XML Printer: 1.0"));
    }

    @Test
    public void footerLinksToAbout() throws Exception {
        String status = page(fixture, xml, "DeviceContent.jsp", "&cat=0&pos=0");
        // Only the last table, where the footer is, is searched.
        assertTrue(status, status.substring(status.lastIndexOf("<table")).contains("AboutToolbox.jsp?about=true\" title=\""
                + text("res_Displays_the_software") + "\">" + text("res_About_Toolbox") + "</a>"));
    }

    @Test
    public void productLinksOfAnUnknownDeviceGiveTheErrorPage() throws Exception {
        page(fixture, xml, "DeviceContent.jsp", "&cat=0&pos=0");
        // An unknown device in the product's links page gives the error text with status 200.
        ToolboxFixture.Response none = fixture.get("/Toolbox/products/xmlprinter/DeviceOtherLinks.jsp?device=nosuch");
        assertEquals(none.body, 200, none.status);
        assertTrue(none.body, none.body.contains(text("res_err_v1")));
    }

    @Test
    public void headerFollowsEachDevicesOwnConfiguration() throws Exception {
        // A separate fixture, because each product's own configuration files are edited before
        // start.
        ToolboxFixture one = new ToolboxFixture();
        try {
            String plain = one.addDevice("xmlprinter", "NetworkEX").getAddress();
            String noInfo = one.addDevice("proxyprinter", "NetworkEX").getAddress();
            // The XML product turns off its UI configuration, so its page must lack the Advanced
            // button.
            edit(new File(one.webRoot, "products/xmlprinter/device.txt"), "useUIConfig=true", "useUIConfig=false");
            // The proxied product's deviceInformation key is replaced with "#", and its uiconfig
            // prunes Supplies.
            edit(new File(one.webRoot, "products/proxyprinter/device.txt"), "deviceInformation=", "#");
            edit(new File(one.webRoot, "products/proxyprinter/uiconfig.xml"), "<Position>1</Position>", "<Position>1</Position><Prune>Supplies</Prune>");
            one.start();
            // without device information, what depends on it is pruned
            String pruned = page(one, noInfo, "DeviceContent.jsp", "&cat=0&pos=0");
            assertTrue(pruned, pruned.contains("Sleep mode on") && !pruned.contains(text("res_pos_supplies_status_title")));
            String button = "value=\"" + text("res_advanced_title") + "\"";
            assertTrue(pruned, pruned.contains(button));
            // a device without UI configuration has no Advanced button
            String status = page(one, plain, "DeviceContent.jsp", "&cat=0&pos=0");
            assertFalse(status, status.contains(button));
        }
        finally {
            one.stop();
        }
    }

    /**
     * Replaces every literal occurrence in place, in UTF-8; if from is absent, the file is
     * rewritten unchanged.
     */
    private static void edit(File file, String from, String to) throws Exception {
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8").replace(from, to).getBytes("UTF-8"));
    }

    @Test
    public void missingPagesGiveTheErrorPage() throws Exception {
        // page already requires status 200, so a missing local page is shown as an error page, not
        // as an HTTP error.
        String local = page(fixture, xml, "NoSuchPage.jsp", "");
        assertTrue(local, local.contains(text("res_err_file_not_found")));
        String onDevice = fixture.get("/Toolbox/controller/device/" + proxy + "/hp/device/nothere.html").body;
        assertTrue(onDevice, onDevice.contains(text("res_err_file_not_found")));
    }

    @Test
    public void stoppedDeviceGivesTheErrorInItsPages() throws Exception {
        ToolboxFixture one = new ToolboxFixture();
        try {
            DeviceStandIn device = one.addDevice("proxyprinter", "NetworkEX");
            String address = device.getAddress();
            one.start();
            assertTrue(page(one, address, "DeviceContent.jsp", "&cat=0&pos=0").contains("Sleep mode on"));
            // The device stops after one good page; its page must then show the not-available
            // error but keep the category titles.
            device.stop();
            String body = page(one, address, "DeviceContent.jsp", "&cat=0&pos=0");
            assertTrue(body, body.contains(text("res_err_device_not_available")) && !body.contains("Sleep mode on"));
            assertTrue(body, body.contains(text("res_cat_status_title")));
        }
        finally {
            one.stop();
        }
    }
}
