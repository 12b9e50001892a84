<%-- Device list, shown by the client manager when more than one device is found.
     HandleDevicesTag enumerates the session's devices (re-enumerates with refresh=true) and sets
     the page attribute NoDevice when there is none; each device links to its own page
     (context path + "/servlet" + its ServletString element, as for a single device). --%><%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,java.util.Locale,java.util.ResourceBundle,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator" %><%@ taglib prefix="tb" uri="/toolbox" %><%!
    // Text of a GlobalStrings key in the given locale, or the key itself when there is none.
    static String text(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle("GlobalStrings", locale).getString(key);
        }
        catch (Exception e) {
            return key;
        }
    }

    static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '&') sb.append("&amp;");
            else if (c == '"') sb.append("&quot;");
            else sb.append(c);
        }
        return sb.toString();
    }
%><%
    String ctx = request.getContextPath();
    request.setAttribute("baseServerURI", ctx);
    // The device list lives in the session once the client manager has run; start there if not.
    DeviceEnumerator devices = (DeviceEnumerator) session.getAttribute("DeviceManager");
    if (devices == null) {
        response.sendRedirect(ctx + "/controller/clientMgr/servlet.controller?clientMgr=getClient");
        return;
    }
    Locale locale = request.getLocale();
%><html>
<head>
<title><%= escape(text("res_Select_Device", locale)) %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/css/toolbox.css">
<script type="text/javascript" src="<%= ctx %>/jsfiles/toolbox.js"></script>
</head>
<body>
<h1><%= escape(text("res_Select_Device", locale)) %></h1>
<tb:handleDevices>
<% if ("true".equals(pageContext.getAttribute("NoDevice"))) { %>
<jsp:include page="/ErrorPageInclude.jsp">
  <jsp:param name="message" value="res_err_no_device" />
  <jsp:param name="addRefreshLink" value="true" />
</jsp:include>
<% } else { %>
<h2><%= escape(text("res_Installed_Devices", locale)) %></h2>
<ul class="devices">
<%
        Iterator it = devices.Enumerate(null);
        while (it.hasNext()) {
            Device device = devices.getDevice((String) it.next());
            if (device == null)
                continue;
            Object name = device.getElement("name");
            if (name == null)
                name = device.getElement("Model");
            Object address = device.getElement("address");
%>
<li><a href="<%= escape(ctx + "/servlet" + device.getElement("ServletString")) %>"><%= escape(String.valueOf(name)) %></a> (<%= escape(String.valueOf(address)) %>)</li>
<%
        }
%>
</ul>
<p><a href="<%= ctx %>/controller/clientMgr/servlet.controller?clientMgr=getClient&amp;refresh=true"><%= escape(text("res_Refresh_Device_List", locale)) %></a></p>
<% } %>
</tb:handleDevices>
</body>
</html>
