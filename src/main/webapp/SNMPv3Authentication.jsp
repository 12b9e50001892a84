<%-- SNMPv3 credentials page, reached through the "SNMPv3Authentication" dispatcher
     (controller/SNMPv3Authentication/<addr>?SNMPv3Authentication=SNMPv3Authentication.jsp&osDev=<addr>)
     when a device page needs SNMPv3 first (DeviceAttributeContextManager). Its form posts the
     user name and passwords to the "SNMPv3Settings" dispatcher (ProcessSNMPv3Settings), which
     sends the browser back here with SNMPv3SettingsError=true (a field left empty) or
     SNMPv3AuthenticationError=true (the device refused them), or on to the page first asked for. --%><%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    String address = request.getParameter("osDev");
    if (sf == null || address == null) {
        response.sendRedirect(request.getContextPath() + "/");
        return;
    }
    request.setAttribute("baseServerURI", request.getContextPath());
    address = address.replaceAll("[^A-Za-z0-9.:_\\[\\]-]", "");
%><tb:toolBoxJSPHeader title1='<%= sf.getString("res_Toolbox") %>' title2='<%= sf.getString("res_SNMPv3_title") %>' showBack="true"/>
<tb:titleBar title='<%= sf.getString("res_SNMPv3_title") %>'/>
<div class="content">
<p><%= sf.getString("res_SNMPv3_info") %></p>
<% if ("true".equals(request.getParameter("SNMPv3SettingsError"))) { %>
<p class="errorMessage"><%= sf.getString("res_SNMPv3_fields_required") %></p>
<% } else if ("true".equals(request.getParameter("SNMPv3AuthenticationError"))) { %>
<p class="errorMessage"><%= sf.getString("res_SNMPv3_refused") %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/controller/SNMPv3Settings/<%= address %>/servlet.controller">
<input type="hidden" name="osDev" value="<%= address %>">
<table>
<tr><td><label for="Username"><%= sf.getString("res_SNMPv3_user") %></label></td><td><input type="text" id="Username" name="Username"></td></tr>
<tr><td><label for="AuthenticationPassword"><%= sf.getString("res_SNMPv3_auth_password") %></label></td><td><input type="password" id="AuthenticationPassword" name="AuthenticationPassword"></td></tr>
<tr><td><label for="PrivacyPassword"><%= sf.getString("res_SNMPv3_priv_password") %></label></td><td><input type="password" id="PrivacyPassword" name="PrivacyPassword"></td></tr>
</table>
<tb:applyCancelButton/>
</form>
</div>
<tb:toolBoxJSPFooter showBack="true"/>
