<%-- Information page, reached through the "infoPages" dispatcher (ProcessInfoPagesRequest):
     controller/infoPages/<addr>/infoPage.jsp?device=<addr>&infoPageJSPFile=<page>&infoPageXMLFile=<device data>.
     The dispatcher reads the device data into the device's language attribute and forwards here
     with request attribute "deviceResponse" (a copy of it; parameter devResponse names it); the
     product page infoPageJSPFile (in the product folder) shows it. --%><%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    String infoPage = request.getParameter("infoPageJSPFile");
    if (sf == null || infoPage == null || infoPage.indexOf("..") >= 0 || request.getParameter("devResponse") == null) {
        response.sendRedirect(request.getContextPath() + "/");
        return;
    }
    request.setAttribute("baseServerURI", request.getContextPath());
    Device device = ((DeviceEnumerator) session.getAttribute("DeviceManager")).getDevice(request.getParameter("device"));
%><tb:toolBoxJSPHeader title1='<%= sf.getString("res_Toolbox") %>' title2='<%= sf.getString("res_Info_Page") %>' showBack="true"/>
<tb:titleBar title='<%= sf.getString("res_Info_Page") %>' showPrint="true"/>
<jsp:include page='<%= device.getElement("baseProductURI") + infoPage %>'/>
<tb:toolBoxJSPFooter showBack="true"/>
