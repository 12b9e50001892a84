<%-- Information page "System Page" (included by /infoPage.jsp): the SNMP values that
     ProcessInfoPagesRequest read into request attribute deviceResponse (a copy of the device's
     SNMPAttribute), by their names in oids.txt. --%><%@ page import="com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    Attribute values = (Attribute) request.getAttribute(request.getParameter("devResponse"));
    String[] names = { "SysDescr", "SysName", "SysLocation", "PageCount" };
%>
<div class="content">
<h3><%= sf.getString("res_system_page") %></h3>
<table class="values">
<% for (int i = 0; values != null && i < names.length; i++) { %>
<tr><td><%= sf.getString("res_snmp_" + names[i]) %></td><td><%= String.valueOf(values.getElement(names[i])).replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></td></tr>
<% } %>
</table>
</div>
