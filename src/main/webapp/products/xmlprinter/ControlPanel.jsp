<%-- Content page of the Settings position "Control Panel": the printer's control-panel buttons,
     posted to the "cpButtonPress" dispatcher (ProcessCPButtonPressRequest). Pause/Resume sends
     PauseResume 2 when the device reports 1 (else 1), Cancel Job sends the current job's id when it
     is a print job, Continue sends Continue=1; then this page opens again. --%><%@ page import="com.hp.webapp.tablerock.StringFactory" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    String address = request.getParameter("contentDevice").replaceAll("[^A-Za-z0-9.:_\\[\\]-]", "");
    String cat = request.getParameter("cat").replaceAll("[^0-9]", "");
    String pos = request.getParameter("pos").replaceAll("[^0-9]", "");
    String images = request.getContextPath() + "/images/";
%>
<div class="content">
<h3><%= sf.getString("res_pos_control_panel_title") %></h3>
<form method="post" action="<%= request.getContextPath() %>/controller/cpButtonPress/<%= address %>/ControlPanel.jsp?device=<%= address %>&amp;cat=<%= cat %>&amp;pos=<%= pos %>">
<p>
<input type="image" name="PauseResume" src="<%= images %>pause.gif" alt="<%= sf.getString("res_Button_PauseResume") %>" title="<%= sf.getString("res_Button_PauseResume") %>">
<input type="image" name="CancelJob" src="<%= images %>cancel.gif" alt="<%= sf.getString("res_Button_CancelJob") %>" title="<%= sf.getString("res_Button_CancelJob") %>">
<input type="image" name="Continue" src="<%= images %>continue.gif" alt="<%= sf.getString("res_Button_Continue") %>" title="<%= sf.getString("res_Button_Continue") %>">
</p>
</form>
</div>
