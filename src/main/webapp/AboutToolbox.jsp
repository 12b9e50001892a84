<%-- About page, reached through the "about" dispatcher (controller/about/AboutToolbox.jsp?about=true):
     the manifest's versions, the web server, Java and the installed devices (AboutContentTag);
     with showteam=true the team page comes first (HpbttpTag). --%><%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    if (sf == null) {
        response.sendRedirect(request.getContextPath() + "/");
        return;
    }
    request.setAttribute("baseServerURI", request.getContextPath());
%><tb:toolBoxJSPHeader title1='<%= sf.getString("res_Toolbox") %>' title2='<%= sf.getString("res_About_Toolbox") %>' showBack="true"/>
<tb:hpbttp>
<tb:titleBar title='<%= sf.getString("res_About_Toolbox") %>'/>
<tb:aboutContent/>
</tb:hpbttp>
<tb:toolBoxJSPFooter showBack="true"/>
