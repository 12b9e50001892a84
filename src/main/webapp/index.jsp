<%-- Home: sends the browser to the client manager, which picks the page by device count. --%><%
    response.sendRedirect(request.getContextPath() + "/controller/clientMgr/servlet.controller?clientMgr=getClient");
%>
