<%-- Content page of the Information position "Information Pages": links to the pages that show
     device data through the "infoPages" dispatcher (ProcessInfoPagesRequest). For this SNMP
     device infoPageXMLFile lists the SNMPAttribute names to read (oids.txt); when the device is set
     to SNMPv3 and has no credentials yet, the dispatcher first sends the browser to
     SNMPv3Authentication.jsp, then back here. --%><%@ page import="com.hp.webapp.tablerock.StringFactory" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    String address = request.getParameter("contentDevice").replaceAll("[^A-Za-z0-9.:_\\[\\]-]", "");
%>
<div class="content">
<h3><%= sf.getString("res_pos_info_pages_title") %></h3>
<ul>
<li><a href="<%= request.getContextPath() %>/controller/infoPages/<%= address %>/infoPage.jsp?device=<%= address %>&amp;infoPageJSPFile=SystemPage.jsp&amp;infoPageXMLFile=SysDescr,SysName,SysLocation,PageCount"><%= sf.getString("res_system_page") %></a></li>
</ul>
</div>
