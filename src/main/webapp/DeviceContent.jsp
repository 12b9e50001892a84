<%-- Device page (graphics view), reached through the "device" dispatcher:
     controller/device/<addr>/DeviceContent.jsp?device=<addr>&cat=N&pos=M. DeviceContentTag writes
     the layout's tabs, the left menu of the selected tab (with LeftNavLinks.jsp and the product's
     DeviceOtherLinks.jsp) and the content of the selected category or position. --%><%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    if (sf == null) {
        // no session yet: start from the home page
        response.sendRedirect(request.getContextPath() + "/");
        return;
    }
    request.setAttribute("baseServerURI", request.getContextPath());
%><tb:toolBoxJSPHeader title1='<%= sf.getString("res_Toolbox") %>' title2='<%= sf.getString("res_Device_Pages") %>'/>
<tb:titleBar title='<%= sf.getString("res_Device_Pages") %>' showPrint="true"/>
<tb:deviceContent/>
<p><tb:interfaceLink/></p>
<tb:toolBoxJSPFooter/>
