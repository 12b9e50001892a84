<%-- Content page of the Advanced menu "Save or Restore Settings" (synthesized: request attribute
     deviceResponse holds the device's /hp/device/settings.xml). Its form is posted to the
     "deviceSettings" dispatcher (ProcessDeviceSettingsRequest): save keeps the device's settings
     XML on this computer, restore posts the kept XML back to the device; then this menu opens
     again (parameters advDevice, cat, pos and menu of the Advanced page). --%><%@ page import="java.util.Iterator,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    String address = request.getParameter("advDevice") != null ? request.getParameter("advDevice") : request.getParameter("contentDevice");
    address = address.replaceAll("[^A-Za-z0-9.:_\\[\\]-]", "");
    String cat = request.getParameter("cat") == null ? "0" : request.getParameter("cat").replaceAll("[^0-9]", "");
    String pos = request.getParameter("pos") == null ? "0" : request.getParameter("pos").replaceAll("[^0-9]", "");
    String menu = request.getParameter("menu") == null ? "" : request.getParameter("menu").replaceAll("[^0-9-]", "");
    Attribute values = (Attribute) request.getAttribute("deviceResponse");
%>
<div class="content">
<h3><%= sf.getString("res_adv_menu_save_restore_title") %></h3>
<p><%= sf.getString("res_save_restore_info") %></p>
<table class="values">
<% for (Iterator it = (values == null) ? null : values.getNameIterator(null); it != null && it.hasNext(); ) {
       String name = (String) it.next();
       if (name.startsWith(":::"))
           continue; %>
<tr><td><%= name %></td><td><%= String.valueOf(values.getElement(name)).replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></td></tr>
<% } %>
</table>
<form method="post" action="<%= request.getContextPath() %>/controller/deviceSettings/<%= address %>/Advanced.jsp">
<input type="hidden" name="deviceSettingsDevice" value="<%= address %>">
<input type="hidden" name="devRequest" value="/hp/device/settings.xml">
<input type="hidden" name="cat" value="<%= cat %>">
<input type="hidden" name="pos" value="<%= pos %>">
<input type="hidden" name="menu" value="<%= menu %>">
<p><button type="submit" name="deviceSettings" value="save"><%= sf.getString("res_Button_Save_Settings") %></button>
<button type="submit" name="deviceSettings" value="restore"><%= sf.getString("res_Button_Restore_Settings") %></button></p>
</form>
</div>
