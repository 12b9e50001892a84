<%-- Toolbox settings of a device, the content of a Settings position (products/<p>/ToolboxSettings.jsp
     includes it, through contentDevice: parameters contentDevice, cat, pos):
     - the poll rate of its status alerts, posted to the "adminSettings" dispatcher
       (ProcessAdministrativeSettingsRequest: 4000, 8000 or 15000 ms are taken, any other value
       brings back this page alone, with parameter adminSettingsDevice);
     - "always text-only", posted to the "alwaysTextOnly" dispatcher (ProcessAlwaysTextOnlyRequest),
       which opens the text-only map; that map then has no link to the graphics page. --%><%@ page import="com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator,com.hp.webapp.tablerock.devkit.PersistenceManager" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    String address = request.getParameter("contentDevice");
    if (address == null)
        address = request.getParameter("adminSettingsDevice");
    Device device = ((DeviceEnumerator) session.getAttribute("DeviceManager")).getDevice(address);
    address = (String) device.getElement("address");
    request.setAttribute("device", address);
    String cat = request.getParameter("cat") == null ? "0" : request.getParameter("cat").replaceAll("[^0-9]", "");
    String pos = request.getParameter("pos") == null ? "0" : request.getParameter("pos").replaceAll("[^0-9]", "");
    String formPage = "ToolboxSettings.jsp";

    // the poll rate in use: the language attribute's, else the saved one, else the product's
    Attribute language = (Attribute) device.getElement("DeviceLanguageAttribute");
    Object rate = (language == null) ? null : language.getElement(":::PollRate");
    if (rate == null)
        rate = PersistenceManager.GetObject("alertsPollRate", address);
    if (rate == null)
        rate = device.getElement("defaultPollRate");
    String[] rates = { "4000", "8000", "15000" };
    String rateSeconds = null;
    try {
        rateSeconds = String.valueOf(Long.parseLong(String.valueOf(rate).trim()) / 1000.0);
    }
    catch (NumberFormatException e) {
    }

    String textOnly = (String) PersistenceManager.GetObject("alwaysTextOnly", address, request.getRemoteAddr());
    String refused = request.getParameter("pollrate");
%>
<div class="content">
<h3><%= sf.getString("res_pos_toolbox_settings_title") %></h3>
<% if (refused != null) { %>
<p class="errorMessage"><%= sf.getString("res_poll_rate_refused") %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/controller/adminSettings/<%= address %>/<%= formPage %>">
<input type="hidden" name="adminSettingsDevice" value="<%= address %>">
<input type="hidden" name="cat" value="<%= cat %>">
<input type="hidden" name="pos" value="<%= pos %>">
<p><label for="pollrate"><%= sf.getString("res_poll_rate") %></label>
<select id="pollrate" name="pollrate">
<% for (int i = 0; i < rates.length; i++) { %>
<option value="<%= rates[i] %>"<%= rates[i].equals(String.valueOf(rate)) ? " selected" : "" %>><%= Integer.parseInt(rates[i]) / 1000 %> <%= sf.getString("res_seconds") %></option>
<% } %>
</select>
<% if (rateSeconds != null) { %>(<%= sf.getString("res_poll_rate_now") %> <%= rateSeconds %> <%= sf.getString("res_seconds") %>)<% } %></p>
<tb:applyCancelButton/>
</form>
<form method="post" action="<%= request.getContextPath() %>/controller/alwaysTextOnly/<%= address %>/DeviceTextMap.jsp">
<input type="hidden" name="device" value="<%= address %>">
<input type="hidden" name="textMap" value="true">
<p><input type="checkbox" id="alwaysTextOnlyCheckbox" name="alwaysTextOnlyCheckbox" value="true"<%= "true".equals(textOnly) ? " checked" : "" %>>
<label for="alwaysTextOnlyCheckbox"><%= sf.getString("res_always_text_only") %></label>
(<tb:booleanMapper booleanFormat="OffOn" entryNumber='<%= "true".equals(textOnly) ? "1" : "0" %>'/>)</p>
<tb:applyCancelButton/>
</form>
</div>
