package zalmeLin;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

/**
 * Builds the help link of a device alert: the page help/&lt;name&gt;.htm in the device's
 * product folder (baseProductURI) of the local Toolbox, where name is the last level of a dotted
 * alert name (XML devices) or a help page name such as "PaperJamsPage" (SNMP devices). The link
 * is absolute, like UILink's, because the status client opens it outside the browser.
 */
public class HelpLink
{
    /**
     * Example: "PrinterAlertsSupport.PrintEnginePaperJam" with baseProductURI "/products/x/"
     * gives http://localhost:5225/Toolbox/products/x/help/PrintEnginePaperJam.htm. A null name
     * or device gives null, and the alert then has no help link.
     */
    public static String getHelpLink(String alertName, Device device)
    {
        if (alertName == null || device == null)
            return null;

        String alertKey = alertName.substring(alertName.lastIndexOf('.') + 1);
        StringBuffer sb = new StringBuffer("http://localhost:5225/Toolbox");
        sb.append(device.getElement("baseProductURI")).append("help")
          .append("/").append(alertKey).append(".htm");

        DebugOutput.println("HelpLink = " + sb.toString(), 5);
        return sb.toString();
    }
}
