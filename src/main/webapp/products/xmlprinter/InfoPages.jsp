<%-- Content page of the Information position "Information Pages": links to the pages that show
     device data through the "infoPages" dispatcher (ProcessInfoPagesRequest: it reads
     infoPageXMLFile from the device and shows it with the product page infoPageJSPFile), and to
     the order-supplies page ("orderSupplies" dispatcher). --%><%@ page import="com.hp.webapp.tablerock.OrderSuppliesLink,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.DeviceEnumerator" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    String address = request.getParameter("contentDevice").replaceAll("[^A-Za-z0-9.:_\\[\\]-]", "");
    String orderSupplies = OrderSuppliesLink.getOrderSuppliesLink(((DeviceEnumerator) session.getAttribute("DeviceManager")).getDevice(address),
        Boolean.TRUE, request.getContextPath());
%>
<div class="content">
<h3><%= sf.getString("res_pos_info_pages_title") %></h3>
<ul>
<li><a href="<%= request.getContextPath() %>/controller/infoPages/<%= address %>/infoPage.jsp?device=<%= address %>&amp;infoPageJSPFile=ConfigurationPage.jsp&amp;infoPageXMLFile=/hp/device/config.xml"><%= sf.getString("res_configuration_page") %></a></li>
<li><a href="<%= orderSupplies.replaceAll("&", "&amp;") %>" target="_blank"><%= sf.getString("res_Order_Supplies") %></a></li>
</ul>
</div>
