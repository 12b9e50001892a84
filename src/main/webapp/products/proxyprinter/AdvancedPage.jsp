<%-- Content page of the Advanced page: the device page that the synthesizer entry names (xmlURL),
     proxied from the device; request attribute deviceResponse is a copy of the device's
     ProxyAttribute. --%><%@ page import="com.hp.webapp.tablerock.ProxyAttribute" %><%
    Object values = request.getAttribute("deviceResponse");
    byte[] content = (values instanceof ProxyAttribute) ? ((ProxyAttribute) values).getDeviceContent() : null;
%>
<div class="content">
<%= content == null ? "" : new String(content, "UTF-8") %>
</div>
