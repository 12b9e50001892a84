package dalviRia;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

/**
 * Builds the help link of a printer-object (SNMP) device alert: the page
 * help/&lt;name&gt;.htm in the device's product folder (baseProductURI) of the local Toolbox,
 * where name is a help page name such as "PaperJamsPage" or an alert name. The link is
 * absolute, like UILink's, because the status client opens it outside the browser.
 */
public class HelpLink
{
  /**
   * Example: "PaperJamsPage" with baseProductURI "/products/x/" gives
   * http://localhost:5225/Toolbox/products/x/help/PaperJamsPage.htm. A null name or device gives
   * null, and the alert then has no help link.
   */
  public static String getHelpLink(String helpPage, Device device)
  {
    if (helpPage == null || device == null)
      return null;

    StringBuffer sb = new StringBuffer("http://localhost:5225/Toolbox");
    sb.append(device.getElement("baseProductURI")).append("help")
      .append("/").append(helpPage).append(".htm");

    DebugOutput.println("HelpLink = " + sb.toString(), 5);
    return sb.toString();
  }
}
