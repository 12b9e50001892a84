<%-- Error page. Shows the same text as ErrorPageInclude.jsp (parameters message and
     addRefreshLink, request attribute additionalInfo) as a page of its own. --%><%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle" %><%
    String title = "res_Error";
    try {
        title = ResourceBundle.getBundle("GlobalStrings", request.getLocale()).getString(title);
    }
    catch (Exception e) {
    }
%><html>
<head>
<title><%= title %></title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/css/toolbox.css">
</head>
<body>
<jsp:include page="/ErrorPageInclude.jsp" />
</body>
</html>
