package com.hp.webapp.tablerock;

import static com.hp.webapp.tablerock.ToolboxFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import stubs.DeviceStandIn;
import stubs.SnmpAgentStandIn;

/**
 * The sample SNMP printer (SNMPv3): its information page asks for the SNMPv3 credentials first
 * and checks them with the SNMP agent stand-in.
 */
public class SnmpRequestsTest {

    /** Starts the web application with one SNMP printer whose agent listens on the port (0: none). */
    private static ToolboxFixture start(DeviceStandIn[] device, boolean withAgent, SnmpAgentStandIn[] agent) throws Exception {
        // The one-element arrays act as out-parameters, handing the device and the agent back to
        // the caller.
        ToolboxFixture fixture = new ToolboxFixture();
        device[0] = fixture.addDevice("snmpprinter", "Network");
        int port = 1;
        if (withAgent) {
            // Port 0 lets the agent take a free port; it answers from the device's data directory.
            agent[0] = new SnmpAgentStandIn(device[0].getDataDir(), 0).start();
            port = agent[0].getPort();
        }
        fixture.setPreference("SNMPPort", String.valueOf(port));
        if (!withAgent)
            fixture.setPreference("SNMPTimeout", "300");  // no answer comes: fail fast
        // Started only after the preferences are set, so the application uses them.
        return fixture.start();
    }

    @Test
    public void informationPageAsksForSnmpv3CredentialsAndReturnsOnceTheDeviceTakesThem() throws Exception {
        DeviceStandIn[] device = new DeviceStandIn[1];
        SnmpAgentStandIn[] agent = new SnmpAgentStandIn[1];
        ToolboxFixture fixture = start(device, true, agent);
        try {
            String address = device[0].getAddress();
            String infoPage = "/Toolbox/controller/infoPages/" + address + "/infoPage.jsp?device=" + address
                    + "&infoPageJSPFile=SystemPage.jsp&infoPageXMLFile=SysDescr,SysName,SysLocation,PageCount";
            String pages = fixture.get("/Toolbox/controller/device/" + address + "/DeviceContent.jsp?device=" + address + "&cat=0&pos=0").body;
            // The device page links the system information page with '&' escaped as "&amp;".
            assertTrue(pages, pages.contains(infoPage.replace("&", "&amp;")));

            // The first request, made before any credentials, is redirected to the authentication
            // form.
            ToolboxFixture.Response asked = fixture.get(infoPage);
            String authentication = "/Toolbox/controller/SNMPv3Authentication/" + address
                    + "?SNMPv3Authentication=SNMPv3Authentication.jsp&osDev=" + address;
            assertEquals(302, asked.status);
            assertTrue(asked.location, asked.location.endsWith(authentication));
            String form = fixture.get(asked.location).body;
            String settings = "/Toolbox/controller/SNMPv3Settings/" + address + "/servlet.controller";
            assertTrue(form, form.contains("action=\"" + settings + "\"") && form.contains("name=\"PrivacyPassword\""));

            // The authentication password is left for each request to append; the first post sends
            // it empty.
            String credentials = "osDev=" + address + "&Username=toolbox&PrivacyPassword=priv-secret&AuthenticationPassword=";
            ToolboxFixture.Response empty = fixture.post(settings, credentials);
            // An empty field returns to the form with SNMPv3SettingsError=true, which shows the
            // fields-required message.
            assertTrue(empty.location, empty.location.endsWith(authentication + "&SNMPv3SettingsError=true"));
            assertTrue(fixture.get(empty.location).body.contains(text("res_SNMPv3_fields_required")));

            // A password the agent refuses returns with SNMPv3AuthenticationError=true and the
            // refused message.
            ToolboxFixture.Response wrong = fixture.post(settings, credentials + "wrong-secret");
            assertTrue(wrong.location, wrong.location.endsWith(authentication + "&SNMPv3AuthenticationError=true"));
            assertTrue(fixture.get(wrong.location).body.contains(text("res_SNMPv3_refused")));

            // Accepted credentials redirect to the information page first asked for.
            ToolboxFixture.Response right = fixture.post(settings, credentials + "auth-secret");
            assertTrue(right.location, right.location.endsWith(infoPage));
            String shown = fixture.browse(right.location).body;
            // The page shows the agent's values: the description and the page count.
            assertTrue(shown, shown.contains(text("res_system_page")) && shown.contains("Sample SNMP Printer") && shown.contains("12840"));
            // No configuration XML is persisted for this device along the way.
            assertFalse(new File(fixture.webRoot, "persist/configXML@" + address.replace(':', '_') + ".ser").exists());
            // A later request is answered with 200 directly, without another redirect to the form.
            assertEquals(200, fixture.get(infoPage).status);
        }
        finally {
            fixture.stop();
            // The agent is stopped after the fixture.
            agent[0].stop();
        }
    }

    @Test
    public void credentialsOfADeviceThatDoesNotAnswerLeadToTheErrorPage() throws Exception {
        DeviceStandIn[] device = new DeviceStandIn[1];
        // agent may be null here because start() touches it only when withAgent is true.
        ToolboxFixture fixture = start(device, false, null);
        try {
            String address = device[0].getAddress();
            String infoPage = "/Toolbox/controller/infoPages/" + address + "/infoPage.jsp?device=" + address
                    + "&infoPageJSPFile=SystemPage.jsp&infoPageXMLFile=SysDescr";
            // Without credentials the page still redirects to the authentication form.
            assertEquals(302, fixture.get(infoPage).status);
            ToolboxFixture.Response failed = fixture.post("/Toolbox/controller/SNMPv3Settings/" + address + "/servlet.controller",
                    "osDev=" + address + "&Username=toolbox&PrivacyPassword=priv-secret&AuthenticationPassword=auth-secret");
            // With no answer from the device, the credentials post yields a 200 error page instead
            // of a redirect.
            assertEquals(200, failed.status);
            assertTrue(failed.body, failed.body.contains(text("res_err_file_not_found")));
        }
        finally {
            fixture.stop();
        }
    }
}
