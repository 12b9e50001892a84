<%-- Text-only view of a device, reached through the "device" dispatcher
     (controller/device/<addr>/DeviceTextMap.jsp?device=<addr>&textMap=true) or, for synthesizer
     entries, through the "synthesizer" dispatcher (...?synthesizer=DeviceTextMap.jsp&advDevice=<addr>&layout=adv).
     Without cat: the map of the layout's and synthesizer's categories and positions
     (DeviceTextMapTag). With cat and pos: that entry's content (SingleContentTag; a synthesizer
     entry first has its device data read, as on Advanced.jsp), with links back to the map and to
     the graphics page. --%><%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    if (sf == null) {
        response.sendRedirect(request.getContextPath() + "/");
        return;
    }
    request.setAttribute("baseServerURI", request.getContextPath());
    // synthesizer entries name the device advDevice; the graphics-page link reads "device"
    if (request.getParameter("device") == null)
        request.setAttribute("device", request.getParameter("advDevice"));
%><tb:toolBoxJSPHeader title1='<%= sf.getString("res_Toolbox") %>' title2='<%= sf.getString("res_Text_Only_Map") %>'/>
<p><tb:interfaceLink/></p>
<% if (request.getParameter("cat") == null) { %>
<tb:deviceTextMap/>
<% } else { %>
<tb:singleContent><%
    String address = request.getParameter("advDevice") != null ? request.getParameter("advDevice") : request.getParameter("device");
    Device device = ((DeviceEnumerator) session.getAttribute("DeviceManager")).getDevice(address);
    Attribute language = (Attribute) device.getElement("DeviceLanguageAttribute");
    String devRequest = (String) pageContext.getAttribute("devRequest");
    if (language != null && devRequest != null && devRequest.length() > 0 && !language.update("Complete", devRequest)) {
        request.setAttribute("additionalInfo", devRequest);
%><jsp:include page="/ErrorPageInclude.jsp"><jsp:param name="message" value="<%= language.getLastError() %>"/></jsp:include><%
    }
    else {
        request.setAttribute("deviceResponse", language == null ? new Attribute() : language.duplicate());
%><tb:singleContent/><%
    }
%></tb:singleContent>
<% } %>
<tb:toolBoxJSPFooter/>
