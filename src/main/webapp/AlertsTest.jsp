<%-- Alerts test page: sends the chosen test alerts of an XML device to its alert handler
     (AlertsModuleTestHandlerTag), as if the device had reported them. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.hp.webapp.tablerock.*,com.hp.webapp.tablerock.devkit.Device" %>
<%@ taglib prefix="tb" uri="/toolbox" %>
<%
    request.setAttribute("baseServerURI", request.getContextPath());
    if (session.getAttribute("baseServerURI") == null)
        session.setAttribute("baseServerURI", request.getContextPath());
    if (session.getAttribute("DeviceManager") == null)
        session.setAttribute("DeviceManager", ((BaseDeviceManager) application.getAttribute("theManager")).getDeviceManager("127.0.0.1"));
    String device = request.getParameter("device");
    String[][] alerts = {
        { "devStatusReady", "Device ready" },
        { "prtInsufficientMemory", "Insufficient memory" },
        { "prtManualFeedMode", "Manual feed" },
        { "prtEngineMispick", "Paper mispick" },
        { "prtEnginePaperJam", "Paper jam" },
        { "prtEngineDoorOpen", "Door open" },
        { "prtEnginePaperOut", "Out of paper" },
        { "prtEngineTonerMissing", "Cartridge missing" },
        { "blkCartridgeLow", "Black cartridge low" },
        { "nonHPBlkSupplyDetected", "Non-original black cartridge" } };
%>
<html>
<head><title>Alerts test</title><link rel="stylesheet" href="css/toolbox.css"></head>
<body>
<h1>Alerts test</h1>
<% if (device != null && request.getParameter("send") != null) { %>
<tb:alertsModuleTestHandler/>
<p id="sent">The test alerts were sent to the alert handler of <%= device.replaceAll("[^A-Za-z0-9.:_-]", "") %>.</p>
<% } %>
<form method="get" action="AlertsTest.jsp">
<p>Device: <select name="device">
<%
    Map devices = (Map) application.getAttribute("devContainer");
    Iterator it = new TreeMap(devices).entrySet().iterator();
    while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        Device dev = (Device) entry.getValue();
        if (!"xml".equals(dev.getElement("alertsHandler")) || dev.getElement("DeviceAlertsHandler") == null)
            continue;
        String address = ((String) entry.getKey()).replaceAll("[^A-Za-z0-9.:_-]", "");
%>
  <option value="<%= address %>"<%= address.equals(device) ? " selected" : "" %>><%= address %></option>
<% } %>
</select></p>
<p>E-mail address: <input type="text" name="emailAddress" value=""></p>
<% for (int i = 0; i < alerts.length; i++) { %>
<p><label><input type="checkbox" name="<%= alerts[i][0] %>" value="Yes"<%= "Yes".equals(request.getParameter(alerts[i][0])) ? " checked" : "" %>> <%= alerts[i][1] %></label></p>
<% } %>
<p><input type="submit" name="send" value="Send"></p>
</form>
</body>
</html>
