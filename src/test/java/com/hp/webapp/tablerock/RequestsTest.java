package com.hp.webapp.tablerock;

import static com.hp.webapp.tablerock.ToolboxFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * Requests of the sample XML printer's pages through the running web application: the poll rate
 * and always-text-only settings, the control-panel buttons, device settings save and restore, the
 * print-settings (device status) and special-pages forms, an information page and the
 * order-supplies page, each with its error path.
 */
public class RequestsTest {

    /**
     * Static and set once in start(), so a later test can see state an earlier one left, such as
     * the saved poll rate.
     */
    private static ToolboxFixture fixture;
    private static DeviceStandIn device;
    private static String address;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new ToolboxFixture();
        device = fixture.addDevice("xmlprinter", "NetworkEX");
        address = device.getAddress();
        // the device names its supplies shop per language only
        File info = new File(device.getDataDir(), "hp/device/info.xml");
        // Inserts a SuppliesReorderURL indexed "en" just before the <Model> element of the
        // device's info.xml.
        Files.write(info.toPath(), new String(Files.readAllBytes(info.toPath()), "UTF-8")
                .replace("<Model>", "<SuppliesReorderURL index=\"en\">https://shop.example/en</SuppliesReorderURL><Model>").getBytes("UTF-8"));
        // Started only after the info.xml edit, so the application reads the changed file.
        fixture.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        fixture.stop();
    }

    /** The device page of the layout entry, as the left menu links it. */
    private static String page(int cat, int pos) throws Exception {
        // cat and pos pick the layout entry: for example page(2, 1) is the settings page with the
        // poll rate form and page(2, 3) the print settings.
        ToolboxFixture.Response response = fixture.get("/Toolbox/controller/device/" + address + "/DeviceContent.jsp?device=" + address
                + "&cat=" + cat + "&pos=" + pos);
        // The body is the assertion message, so a failed page shows what came back.
        assertEquals(response.body, 200, response.status);
        return response.body;
    }

    private static String controller(String name, String page) {
        // For example controller("adminSettings", "ToolboxSettings.jsp") gives
        // /Toolbox/controller/adminSettings/<address>/ToolboxSettings.jsp.
        return "/Toolbox/controller/" + name + "/" + address + "/" + page;
    }

    /** The POSTs the device received since the count given. */
    private static String postsSince(int count) {
        List<DeviceStandIn.Post> posts = device.getPosts();
        // The list's toString joins the posts as "[p1, p2]", and tests compare that whole string;
        // a count above the current size would throw IndexOutOfBoundsException.
        return posts.subList(count, posts.size()).toString();
    }

    private static Object saved(String name) throws Exception {
        // The persisted file is persist/<name>@<address with ':' turned into '_'>.ser; a missing
        // file is returned as null, meaning nothing was saved.
        File file = new File(fixture.webRoot, "persist/" + name + "@" + address.replace(':', '_') + ".ser");
        if (!file.exists())
            return null;
        // Reads the one serialized object and closes the stream in finally, even when reading
        // fails.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            return in.readObject();
        }
        finally {
            in.close();
        }
    }

    @Test
    public void pollRateOfferedIsSetAndSavedAndAnyOtherChangesNothing() throws Exception {
        String settings = page(2, 1);
        assertTrue(settings, settings.contains("action=\"/Toolbox/controller/adminSettings/" + address + "/ToolboxSettings.jsp\""));

        // An offered rate with Apply is accepted: the answer is a redirect back to the same layout
        // entry with param=nouse.
        ToolboxFixture.Response set = fixture.post(controller("adminSettings", "ToolboxSettings.jsp"),
                "adminSettingsDevice=" + address + "&cat=2&pos=1&pollrate=4000&Apply=Apply");
        assertEquals(302, set.status);
        assertTrue(set.location, set.location.endsWith("/Toolbox/controller/device/" + address + "/DeviceContent.jsp?param=nouse&device="
                + address + "&cat=2&pos=1"));
        assertEquals("4000", saved("alertsPollRate"));
        // The redirected page shows the new rate selected.
        assertTrue(fixture.browse(set.location).body.contains("<option value=\"4000\" selected>"));

        // A second post with 5000 and no Apply field is refused with a 200 page carrying the
        // refusal message, while both the form and the persisted value keep 4000.
        ToolboxFixture.Response refused = fixture.post(controller("adminSettings", "ToolboxSettings.jsp"),
                "adminSettingsDevice=" + address + "&cat=2&pos=1&pollrate=5000");
        assertEquals(200, refused.status);
        assertTrue(refused.body, refused.body.contains(text("res_poll_rate_refused")));
        assertTrue(refused.body, refused.body.contains("<option value=\"4000\" selected>"));
        assertEquals("4000", saved("alertsPollRate"));
    }

    @Test
    public void alwaysTextOnlyIsSavedAndTheTextMapLosesItsGraphicsLink() throws Exception {
        String map = "/Toolbox/controller/device/" + address + "/DeviceTextMap.jsp?device=" + address + "&textMap=true";
        String graphicsLink = "/DeviceContent.jsp?device=" + address + "&cat=0&pos=0";
        // Before the setting is on, the text map links back to the graphical page at cat 0, pos 0.
        assertTrue(fixture.browse(map).body.contains(graphicsLink));

        // alwaysTextOnlyCheckbox=true turns the setting on; the redirect returns to the text map
        // with textMap=true.
        ToolboxFixture.Response on = fixture.post(controller("alwaysTextOnly", "DeviceTextMap.jsp"),
                "device=" + address + "&textMap=true&alwaysTextOnlyCheckbox=true");
        assertEquals(302, on.status);
        assertTrue(on.location, on.location.endsWith("/controller/device/" + address + "/DeviceTextMap.jsp?param=nouse&device=" + address
                + "&textMap=true"));
        String textOnly = fixture.browse(on.location).body;
        assertFalse(textOnly, textOnly.contains(graphicsLink));
        // The settings page shows the checkbox checked after the change.
        assertTrue(page(2, 1).contains("name=\"alwaysTextOnlyCheckbox\" value=\"true\" checked"));

        // Posting without the checkbox field turns the setting off again, and the graphics link
        // returns.
        fixture.post(controller("alwaysTextOnly", "DeviceTextMap.jsp"), "device=" + address + "&textMap=true");
        assertTrue(fixture.browse(map).body.contains(graphicsLink));
        // without textMap the request has no page to go to
        ToolboxFixture.Response noMap = fixture.post(controller("alwaysTextOnly", "DeviceTextMap.jsp"), "device=" + address);
        // The missing page is reported with the file-not-found message.
        assertTrue(noMap.body, noMap.body.contains(text("res_err_file_not_found")));
    }

    @Test
    public void controlPanelButtonsPostWhatTheDeviceStateCallsFor() throws Exception {
        String panel = page(2, 2);
        String action = controller("cpButtonPress", "ControlPanel.jsp") + "?device=" + address + "&cat=2&pos=2";
        // The form action is HTML-escaped in the page, so each '&' appears as "&amp;".
        assertTrue(panel, panel.contains(action.replace("&", "&amp;")));

        int before = device.getPosts().size();
        // Image-button fields, name.x and name.y, name the pressed button; the redirect returns to
        // the control-panel entry.
        ToolboxFixture.Response pause = fixture.post(action, "PauseResume.x=4&PauseResume.y=5");
        assertEquals(302, pause.status);
        assertTrue(pause.location, pause.location.endsWith("/controller/device/" + address + "/DeviceContent.jsp?device=" + address + "&cat=2&pos=2"));
        fixture.post(action, "CancelJob.x=1&CancelJob.y=1");
        fixture.post(action, "Continue.x=1&Continue.y=1");
        assertEquals("[/hp/device/set PauseResume=2, /hp/device/set CancelJob=42, /hp/device/set Continue=1]", postsSince(before));

        // a paused device resumes; a job that is not a print job is not cancelled
        Files.write(new File(device.getDataDir(), "hp/device/values.txt").toPath(),
                "PauseResume=2\nCurrentJobId=7\nCurrentJobType.7=2\n".getBytes("UTF-8"));
        // With PauseResume=2 and job 7 of type 2 in values.txt, pause posts PauseResume=1 and
        // cancel posts nothing, so exactly one POST is expected.
        before = device.getPosts().size();
        fixture.post(action, "PauseResume.x=1&PauseResume.y=1");
        fixture.post(action, "CancelJob.x=1&CancelJob.y=1");
        assertEquals("[/hp/device/set PauseResume=1]", postsSince(before));
    }

    @Test
    public void deviceSettingsSavedThenRestoredReachTheDevice() throws Exception {
        // The Advanced page, menu 3, reached through the synthesizer controller, offers the save
        // button.
        String menu = fixture.get("/Toolbox/controller/synthesizer/" + address + "/servlet.controller?synthesizer=Advanced.jsp&advDevice="
                + address + "&cat=0&pos=0&menu=3").body;
        assertTrue(menu, menu.contains("name=\"deviceSettings\" value=\"save\""));
        File settings = new File(device.getDataDir(), "hp/device/settings.xml");
        String original = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
        // The value appended after deviceSettings= chooses save or restore; devRequest names the
        // device file to copy.
        String form = "deviceSettingsDevice=" + address + "&devRequest=/hp/device/settings.xml&cat=0&pos=0&menu=3&deviceSettings=";

        // With nothing saved yet for this device, restore answers with the restore-failed message.
        ToolboxFixture.Response restoreFirst = fixture.post(controller("deviceSettings", "Advanced.jsp"), form + "restore");
        assertTrue(restoreFirst.body, restoreFirst.body.contains(text("res_restore_settings_failed")));

        ToolboxFixture.Response save = fixture.post(controller("deviceSettings", "Advanced.jsp"), form + "save");
        assertEquals(302, save.status);
        assertTrue(save.location, save.location.endsWith("/controller/synthesizer/" + address
                + "/servlet.controller?synthesizer=Advanced.jsp&advDevice=" + address + "&cat=0&pos=0&menu=3"));
        // The persisted copy is the device file's text exactly.
        assertEquals(original, saved("deviceSettings"));

        // Overwrites the device file so that a restore has something visible to undo.
        Files.write(settings.toPath(), "<Settings><Copies>9</Copies></Settings>".getBytes("UTF-8"));
        int before = device.getPosts().size();
        assertEquals(302, fixture.post(controller("deviceSettings", "Advanced.jsp"), form + "restore").status);
        assertEquals("[/hp/device/settings.xml " + original + "]", postsSince(before));
        assertEquals(original, new String(Files.readAllBytes(settings.toPath()), "UTF-8"));

        // Saving a file the device lacks fails with the save-failed message and leaves the earlier
        // saved copy unchanged.
        ToolboxFixture.Response missing = fixture.post(controller("deviceSettings", "Advanced.jsp"),
                form.replace("settings.xml", "none.xml") + "save");
        assertTrue(missing.body, missing.body.contains(text("res_save_settings_failed")));
        assertEquals(original, saved("deviceSettings"));
    }

    @Test
    public void printSettingsAndSpecialPagesFormsPostTheirFields() throws Exception {
        String form = page(2, 3);
        // The form shows the device's current values as selected options.
        assertTrue(form, form.contains("<option value=1 selected>"));
        assertTrue(form, form.contains("name=\"Density\"") && form.contains("name=\"Resolution\""));

        int before = device.getPosts().size();
        // cat and pos ride in the query string here; the redirect puts them before the device
        // parameter.
        ToolboxFixture.Response status = fixture.post(controller("deviceStatus", "PrintSettings.jsp") + "?cat=2&pos=3",
                "deviceStatusDevice=" + address + "&devRequest=printSettings&AutoContinue=0&PowerSaveTime=30&Density=4&Resolution=2");
        assertEquals(302, status.status);
        assertTrue(status.location, status.location.endsWith("/controller/device/" + address + "/DeviceContent.jsp?cat=2&pos=3&device=" + address));
        ToolboxFixture.Response special = fixture.post(controller("specialPages", "SpecialPages.jsp") + "?cat=2&pos=4",
                "specialPagesDevice=" + address + "&devRequest=specialPages&PrintPage=DemoPage");
        assertEquals(302, special.status);
        // Both forms post to /hp/device/set with their fields in sorted key order, URL-encoded
        // (':' as %3A), plus synthPageName equal to devRequest.
        assertEquals("[/hp/device/set AutoContinue=0&Density=4&PowerSaveTime=30&Resolution=2&devRequest=printSettings&deviceStatusDevice="
                + address.replace(":", "%3A") + "&synthPageName=printSettings, /hp/device/set PrintPage=DemoPage&devRequest=specialPages"
                + "&specialPagesDevice=" + address.replace(":", "%3A") + "&synthPageName=specialPages]", postsSince(before));
        assertTrue(page(2, 3).contains("<option value=30 selected>"));

        // An unknown JSP name for the controller ends on the file-not-found message.
        ToolboxFixture.Response noPage = fixture.post(controller("specialPages", "NoSuchPage.jsp") + "?cat=2&pos=4",
                "specialPagesDevice=" + address + "&devRequest=specialPages");
        assertTrue(noPage.body, noPage.body.contains(text("res_err_file_not_found")));
    }

    @Test
    public void printSettingsOfAnUnknownDeviceGiveTheErrorPage() throws Exception {
        page(2, 3);
        // Asks for the product's JSP directly with a device the application does not know.
        ToolboxFixture.Response none = fixture.get("/Toolbox/products/xmlprinter/PrintSettings.jsp?contentDevice=nosuch&cat=2&pos=3");
        assertEquals(none.body, 200, none.status);
        // The page answers 200 with the error text and none of the form's fields.
        assertTrue(none.body, none.body.contains(text("res_err_v1")) && !none.body.contains("name=\"AutoContinue\""));
    }

    @Test
    public void formsPostedWithoutAQueryStringReachTheDevice() throws Exception {
        // The same two forms with cat and pos in the body instead of a query string still reach
        // the device.
        int before = device.getPosts().size();
        ToolboxFixture.Response status = fixture.post(controller("deviceStatus", "PrintSettings.jsp"),
                "deviceStatusDevice=" + address + "&cat=2&pos=3&devRequest=printSettings&Density=3");
        assertEquals(302, status.status);
        ToolboxFixture.Response special = fixture.post(controller("specialPages", "SpecialPages.jsp"),
                "specialPagesDevice=" + address + "&cat=2&pos=4&devRequest=specialPages&PrintPage=DemoPage");
        assertEquals(302, special.status);
        String posts = postsSince(before);
        assertTrue(posts, posts.contains("Density=3") && posts.contains("PrintPage=DemoPage"));
    }

    @Test
    public void aDeviceNoLongerListedGivesTheDeviceErrorPage() throws Exception {
        String gone = "127.0.0.1:1";
        String[] bodies = {
            fixture.post(controller("alwaysTextOnly", "DeviceTextMap.jsp"), "device=" + gone + "&textMap=true&alwaysTextOnlyCheckbox=true").body,
            fixture.post(controller("cpButtonPress", "ControlPanel.jsp") + "?device=" + gone + "&cat=2&pos=2", "Continue.x=1&Continue.y=1").body,
            fixture.post(controller("deviceSettings", "Advanced.jsp"), "deviceSettingsDevice=" + gone + "&deviceSettings=save").body };
        // Each of the three controllers must show the unavailable-device message and no exception
        // text.
        for (int i = 0; i < bodies.length; i++)
            assertTrue(bodies[i], bodies[i].contains(text("res_err_device_not_available")) && !bodies[i].contains("Exception"));
    }

    @Test
    public void informationPageShowsTheDeviceXmlThroughItsPage() throws Exception {
        // Layout entry cat 1, pos 2 links the configuration page.
        assertTrue(page(1, 2).contains("infoPageJSPFile=ConfigurationPage.jsp"));
        // The device XML path is appended to this link, for example /hp/device/config.xml.
        String link = controller("infoPages", "infoPage.jsp") + "?device=" + address + "&infoPageJSPFile=ConfigurationPage.jsp&infoPageXMLFile=";
        ToolboxFixture.Response info = fixture.get(link + "/hp/device/config.xml");
        assertEquals(info.body, 200, info.status);
        // The page renders content from the device's config XML, such as the tray size key and the
        // memory value.
        assertTrue(info.body, info.body.contains(text("res_configuration_page")) && info.body.contains("Tray.2.Size") && info.body.contains("64 MB"));

        ToolboxFixture.Response missing = fixture.get(link + "/hp/device/none.xml");
        assertTrue(missing.body, missing.body.contains(text("res_err_file_not_found")));
    }

    @Test
    public void orderSuppliesPageCarriesTheSuppliesXmlToTheLanguagesShop() throws Exception {
        // The supplies XML path is appended to this link.
        String link = "/Toolbox/controller/orderSupplies/" + address + "?orderSupplies=OrderSupplies.jsp&osDev=" + address + "&osXMLFile=";
        ToolboxFixture.Response supplies = fixture.get(link + "/hp/device/osp.xml");
        assertEquals(supplies.body, 200, supplies.status);
        // The form posts to the English shop URL written into info.xml in start().
        assertTrue(supplies.body, supplies.body.contains("ACTION=\"https://shop.example/en\""));
        // The supplies XML is embedded HTML-escaped with its line breaks kept, and its XML
        // declaration is left out.
        assertTrue(supplies.body, supplies.body.contains("&lt;Printers&gt;\n&lt;Supplies_Information&gt;"));
        assertTrue(supplies.body, supplies.body.contains("&lt;Consumables_Count&gt;2&lt;/Consumables_Count&gt;"));
        assertTrue(supplies.body, supplies.body.contains("&lt;Description&gt;Q0001A Black Cartridge&lt;/Description&gt;"));
        assertFalse(supplies.body, supplies.body.contains("?xml"));
        // A missing supplies file ends on the file-not-found message.
        ToolboxFixture.Response missing = fixture.get(link + "/hp/device/none.xml");
        assertTrue(missing.body, missing.body.contains(text("res_err_file_not_found")));
    }
}
