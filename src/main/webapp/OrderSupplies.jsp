<%-- Order supplies page, reached through the "orderSupplies" dispatcher
     (controller/orderSupplies/<addr>?orderSupplies=OrderSupplies.jsp&osDev=<addr>&osXMLFile=...):
     the privacy notice and the form that sends the device's supplies XML (request attribute
     devResponse, set by ProcessOrderSuppliesRequest) to the supplies ordering web site. --%><%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    if (sf == null || request.getAttribute("devResponse") == null) {
        response.sendRedirect(request.getContextPath() + "/");
        return;
    }
    request.setAttribute("baseServerURI", request.getContextPath());
%><html>
<head>
<title><%= sf.getString("res_Order_Supplies") %></title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/css/toolbox.css">
</head>
<body>
<h3><%= sf.getString("res_Order_Supplies") %></h3>
<tb:orderSuppliesPrivacyPage/>
</body>
</html>
