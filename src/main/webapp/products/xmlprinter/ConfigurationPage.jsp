<%-- Information page "Configuration Page" (included by /infoPage.jsp): the device's
     /hp/device/config.xml, read by ProcessInfoPagesRequest into request attribute deviceResponse. --%><%@ page import="java.util.Iterator,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    Attribute values = (Attribute) request.getAttribute(request.getParameter("devResponse"));
%>
<div class="content">
<h3><%= sf.getString("res_configuration_page") %></h3>
<table class="values">
<% for (Iterator it = (values == null) ? null : values.getNameIterator(null); it != null && it.hasNext(); ) {
       String name = (String) it.next();
       if (name.startsWith(":::"))
           continue; %>
<tr><td><%= name %></td><td><%= String.valueOf(values.getElement(name)).replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></td></tr>
<% } %>
</table>
</div>
