<%-- Fax log content of the sample XML printer (layout category Fax, both positions): the sent or
     received log (parameter logType) that the faxLog dispatcher (ProcessFaxLog) put in request
     attribute faxLogResponse, a Refresh link, and the form for the stored fax files' limits. --%><%@ page pageEncoding="UTF-8" import="java.util.ResourceBundle,com.hp.webapp.tablerock.UILink,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    request.setAttribute("baseServerURI", request.getContextPath());
    ResourceBundle strings = ResourceBundle.getBundle("GlobalStrings", request.getLocale());
    String logType = "received".equals(request.getParameter("logType")) ? "received" : "sent";
    Device device = null;
    try {
        device = ((DeviceEnumerator) session.getAttribute("DeviceManager")).getDevice(request.getParameter("device"));
    }
    catch (Exception e) {
    }
    String logLink = UILink.getUILink("sent".equals(logType) ? "FaxSendLog" : "FaxReceiveLog", device).replaceAll("&", "&amp;");
    String days = request.getParameter("Max_Data_Days");
    String megabytes = request.getParameter("Max_Data_MB");
    days = (days == null || !days.matches("[0-9]+")) ? "" : days;
    megabytes = (megabytes == null || !megabytes.matches("[0-9]+")) ? "" : megabytes;
%>
<h2><%= strings.getString("sent".equals(logType) ? "res_pos_fax_sent_title" : "res_pos_fax_received_title") %></h2>
<tb:faxLog logType="<%= logType %>" dateTimeLbl="<%= strings.getString(\"res_fax_date_time\") %>"
    jobNumLbl="<%= strings.getString(\"res_fax_job_num\") %>" faxNumLbl="<%= strings.getString(\"res_fax_number\") %>"
    pagesLbl="<%= strings.getString(\"res_fax_pages\") %>" resultLbl="<%= strings.getString(\"res_fax_result\") %>"/>
<p><a href="<%= logLink %>&amp;logAction=refresh"><%= strings.getString("res_fax_refresh") %></a></p>
<h3><%= strings.getString("res_fax_scrubber_title") %></h3>
<p><%= strings.getString("res_fax_scrubber_info") %></p>
<form method="post" action="<%= logLink %>">
<p><label><%= strings.getString("res_fax_max_days") %> <input type="text" name="Max_Data_Days" size="5" required pattern="[0-9]+" value="<%= days %>"></label>
<label><%= strings.getString("res_fax_max_mb") %> <input type="text" name="Max_Data_MB" size="5" required pattern="[0-9]+" value="<%= megabytes %>"></label>
<input type="submit" value="<%= strings.getString("res_fax_apply") %>"></p>
</form>
