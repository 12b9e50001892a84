<%-- Status alerts set-up page (the "SetUpStatusAlerts" entry): the content of the Alerts category
     of every alert-capable product, included through contentDevice?contentDevice=<addr>. It shows
     the client's alert settings for the device and, for a device with an emailAlertMap, the
     device's e-mail alert settings, and posts them to the alertsSettings dispatcher
     (ProcessAlertsSettingsRequest). --%><%@ page contentType="text/html; charset=UTF-8"
    import="java.util.*,com.hp.webapp.tablerock.*,com.hp.webapp.tablerock.devkit.*" %><%!
    private static String html(Object value) {
        if (value == null)
            return "";
        return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String checked(boolean on) {
        return on ? " checked" : "";
    }
%><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    Client client = (Client) session.getAttribute("DeviceManager");
    String address = request.getParameter("contentDevice");
    Device device = ((DeviceEnumerator) client).getDevice(address);
    Map settings = (Map) ((AlertsSettingsAttribute) client.getElement("AlertsSettingsAttrib")).getElement(address);
    boolean alertsOn = "On".equalsIgnoreCase((String) settings.get("alertsOnOff"));
    String[][] types = { { "errorAlerts", "res_Error_Alerts" }, { "warningAlerts", "res_Warning_Alerts" },
            { "supplyAlerts", "res_Supply_Alerts" } };
    String[][] notify = { { "alertsNotifyPopUp", "res_Notify_PopUp" }, { "alertsNotifySysTrayIcon", "res_Notify_SysTray" } };
%>
<form method="post" action="<%= request.getContextPath() %>/controller/alertsSettings/<%= html(address) %>/DeviceContent.jsp">
<input type="hidden" name="alertsSettingsDevice" value="<%= html(address) %>">
<input type="hidden" name="cat" value="<%= html(request.getParameter("cat")) %>">
<input type="hidden" name="pos" value="<%= html(request.getParameter("pos")) %>">
<% if (request.getParameter("textMap") != null) { %><input type="hidden" name="textMap" value="true">
<% } %><h3><%= sf.getString("res_Setup_Status_Alerts") %></h3>
<p><%= sf.getString("res_Status_Alerts_Info") %></p>
<p><%= sf.getString("res_Status_Alerts_Colon") %>
  <label><input type="radio" name="alertsOnOff" value="On"<%= checked(alertsOn) %>><%= sf.getString("res_On") %></label>
  <label><input type="radio" name="alertsOnOff" value="Off"<%= checked(!alertsOn) %>><%= sf.getString("res_Off") %></label></p>
<p><%= sf.getString("res_Alert_Types") %><%
    for (int i = 0; i < types.length; i++) { %>
  <label><input type="checkbox" name="<%= types[i][0] %>" value="Yes"<%= checked(settings.get(types[i][0]) != null) %>><%= sf.getString(types[i][1]) %></label><%
    } %></p>
<p><%= sf.getString("res_Notify_By") %><%
    for (int i = 0; i < notify.length; i++) { %>
  <label><input type="checkbox" name="<%= notify[i][0] %>" value="Yes"<%= checked(settings.get(notify[i][0]) != null) %>><%= sf.getString(notify[i][1]) %></label><%
    } %></p>
<%
    String emailAlertMap = (String) device.getElement("emailAlertMap");
    if (emailAlertMap != null) {
        // the alert groups of the device's e-mail alert map, each a box per address
        Set groups = new TreeSet();
        Attribute map = new XMLAttribute(emailAlertMap);
        Iterator names = map.getNameIterator(null);
        while (names.hasNext())
            groups.add(map.getElement((String) names.next()));
        Map options = (Map) PersistenceManager.GetObject("AlertOptions", address);
        if (options == null)
            options = new HashMap();
%>
<h3><%= sf.getString("res_Email_Alerts") %></h3>
<table border="0">
<tr><td><%= sf.getString("res_SMTP_Server") %></td>
  <td colspan="4"><input type="text" name="SMTPServer" value="<%= html(PersistenceManager.GetObject("SMTPServer", address)) %>"></td></tr>
<tr><td><%= sf.getString("res_Email_Addresses") %></td><%
        for (int n = 1; n <= 4; n++) { %>
  <td><input type="text" name="EmailAddress<%= n %>" value="<%= html(PersistenceManager.GetObject("EmailAddress" + n, address)) %>"></td><%
        } %></tr><%
        Iterator groupIt = groups.iterator();
        while (groupIt.hasNext()) {
            String group = (String) groupIt.next(); %>
<tr><td><%= html(sf.getString("res_SD_" + group)) %></td><%
            for (int n = 1; n <= 4; n++) { %>
  <td><input type="checkbox" name="<%= html(group) %>Dest<%= n %>" value="Yes"<%= checked(options.get(group + "Dest" + n) != null) %>></td><%
            } %></tr><%
        } %>
</table>
<%
    } %>
<p><input type="submit" value="<%= sf.getString("res_Apply") %>"></p>
</form>
<p><a href="<%= request.getContextPath() %>/ToolBox.jsp"><%= sf.getString("res_Alerts_Summary") %></a></p>
