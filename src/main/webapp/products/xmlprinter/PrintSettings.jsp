<%-- Content page of the Settings position "Print Settings" (synthesized: request attribute
     deviceResponse holds the device's /hp/device/printSettings.xml). Its form is posted to the
     "deviceStatus" dispatcher (ProcessDeviceStatusRequest), which sends every field of the form to
     the device (with synthPageName = devRequest), then opens this page again. The radio buttons
     are named by the texts of res_Density and res_Resolution. --%><%@ page import="com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute" %><%@ taglib prefix="tb" uri="/toolbox" %><%!
    static String value(Attribute values, String name, String otherwise) {
        Object value = (values == null) ? null : values.getElement(name);
        return (value == null) ? otherwise : value.toString().replaceAll("[^0-9]", "");
    }
%><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    String address = request.getParameter("contentDevice").replaceAll("[^A-Za-z0-9.:_\\[\\]-]", "");
    request.setAttribute("device", address);
    String cat = request.getParameter("cat").replaceAll("[^0-9]", "");
    String pos = request.getParameter("pos").replaceAll("[^0-9]", "");
    Attribute values = (Attribute) request.getAttribute("deviceResponse");
%>
<div class="content">
<h3><%= sf.getString("res_pos_print_settings_title") %></h3>
<form method="post" action="<%= request.getContextPath() %>/controller/deviceStatus/<%= address %>/PrintSettings.jsp?cat=<%= cat %>&amp;pos=<%= pos %>">
<input type="hidden" name="deviceStatusDevice" value="<%= address %>">
<input type="hidden" name="devRequest" value="printSettings">
<table>
<tr><td><label for="AutoContinue"><%= sf.getString("res_auto_continue") %></label></td>
<td><tb:booleanSelectListBox listFormat="OffOn" selectName="AutoContinue" selectId="AutoContinue" selectAccesskey="u" selectedItem='<%= value(values, "AutoContinue", "0") %>'/>
(<tb:booleanMapper booleanFormat="OffOn" entryNumber='<%= value(values, "AutoContinue", "0") %>'/>)</td></tr>
<tr><td><label for="PowerSaveTime"><%= sf.getString("res_power_save_time") %></label></td>
<td><tb:rangeSelectListBox selectName="PowerSaveTime" selectId="PowerSaveTime" selectAccesskey="p" rangeBegin="1" rangeEnd="60" selectedItem='<%= value(values, "PowerSaveTime", "15") %>'/></td></tr>
<tr><td><%= sf.getString("res_density") %></td>
<td><tb:radioButtonGradient buttonName="Density" numChoices="5" cellWidth="20" checkedChoice='<%= value(values, "Density", "2") %>'/></td></tr>
<tr><td><%= sf.getString("res_resolution") %></td>
<td><tb:radioButtonHorizontal buttonName="Resolution" numChoices="3" cellWidth="33" showText="true" textString="300dpi-600dpi-1200dpi" checkedChoice='<%= value(values, "Resolution", "1") %>'/></td></tr>
</table>
<tb:applyCancelButton/>
</form>
</div>
