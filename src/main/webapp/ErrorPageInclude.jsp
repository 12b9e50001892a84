<%-- Error text for inclusion in another page. Parameters: message (a GlobalStrings key),
     addRefreshLink (true adds a link that looks for devices again). Request attribute
     additionalInfo is shown below the message when set. --%><%@ page import="java.util.Locale,java.util.ResourceBundle" %><%!
    // Text of a GlobalStrings key in the given locale, or the key itself when there is none.
    static String text(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle("GlobalStrings", locale).getString(key);
        }
        catch (Exception e) {
            return key;
        }
    }

    static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '&') sb.append("&amp;");
            else if (c == '"') sb.append("&quot;");
            else sb.append(c);
        }
        return sb.toString();
    }
%><%
    String message = request.getParameter("message");
    if (message == null || message.length() == 0)
        message = "res_err_unknown";
    Object additionalInfo = request.getAttribute("additionalInfo");
%>
<div class="error">
<p class="errorMessage"><%= escape(text(message, request.getLocale())) %></p>
<% if (additionalInfo != null) { %>
<p class="errorInfo"><%= escape(additionalInfo.toString()) %></p>
<% } %>
<% if ("true".equals(request.getParameter("addRefreshLink"))) { %>
<p><a href="<%= request.getContextPath() %>/controller/clientMgr/servlet.controller?clientMgr=getClient&amp;refresh=true"><%= escape(text("res_Refresh_Device_List", request.getLocale())) %></a></p>
<% } %>
</div>
