<%-- Content page: the device information the device reports (its DeviceInformationAttribute,
     /hp/device/info.xml), included through contentDevice (parameter contentDevice = address). --%><%@ page import="java.util.Iterator,com.hp.webapp.tablerock.devkit.Attribute,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator" %><%
    Device device = ((DeviceEnumerator) session.getAttribute("DeviceManager")).getDevice(request.getParameter("contentDevice"));
    Attribute info = (Attribute) device.getElement("DeviceInformationAttribute");
    if (info != null && info.getLastError() != null)
        info.update("Complete", info.m_updateTarget);
%>
<div class="content">
<h3><%= device.getElement("Model") %></h3>
<table class="values">
<% for (Iterator it = (info == null) ? null : info.getNameIterator(null); it != null && it.hasNext(); ) {
       String name = (String) it.next(); %>
<tr><td><%= name %></td><td><%= String.valueOf(info.getElement(name)).replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></td></tr>
<% } %>
</table>
</div>
