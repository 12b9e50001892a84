<%-- The Toolbox page: the client's status alerts summary (AlertsSummaryTag: the current alerts
     of the printing devices with their links, and each alert-capable device's alert setting with
     its set-up link) and a link to the devices; also the fallback of the named links (UILink).
     Without the session's client and strings it goes through the "about" dispatcher
     (RetrieveDevices), which sets them up and forwards back here. --%><%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    String ctx = request.getContextPath();
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    if (sf == null || session.getAttribute("DeviceManager") == null) {
        response.sendRedirect(ctx + "/controller/about/ToolBox.jsp");
        return;
    }
    request.setAttribute("baseServerURI", ctx);
%><html>
<head>
<title><%= sf.getString("res_Alerts_Summary") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/css/toolbox.css">
</head>
<body>
<h1><%= sf.getString("res_Alerts_Summary") %></h1>
<table width="100%" border="0">
<tb:alertsSummary/>
</table>
<p><a href="<%= ctx %>/controller/clientMgr/servlet.controller?clientMgr=getClient"><%= sf.getString("res_Select_Device") %></a></p>
</body>
</html>
