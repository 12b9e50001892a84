<%-- Content page: the device XML that the layout entry names (xmlURL), flattened to dotted names,
     as a table. The XML is in request attribute deviceResponse (a copy of the device's
     MapAttribute), set by ProcessContentURLRequest (synthesized positions) or by Advanced.jsp. --%><%@ page import="java.util.Iterator,com.hp.webapp.tablerock.devkit.Attribute" %><%
    Attribute values = (Attribute) request.getAttribute("deviceResponse");
%>
<div class="content">
<table class="values">
<% for (Iterator it = (values == null) ? null : values.getNameIterator(null); it != null && it.hasNext(); ) {
       String name = (String) it.next();
       if (name.startsWith(":::"))
           continue; %>
<tr><td><%= name %></td><td><%= String.valueOf(values.getElement(name)).replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></td></tr>
<% } %>
</table>
</div>
