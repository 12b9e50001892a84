<%-- Advanced page (synthesizer), reached through the "synthesizer" dispatcher:
     controller/synthesizer/<addr>/servlet.controller?synthesizer=Advanced.jsp&advDevice=<addr>&cat=N&pos=M&menu=K.
     AdvancedContentTag runs twice: first it names the device data the selected position or menu
     shows (page attribute devRequest, its body runs); the body reads that data through the
     device's language attribute and puts a copy in request attribute deviceResponse; then the
     inner tag writes the synthesizer's tabs, left menu, menu tree and content pages. --%><%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator" %><%@ taglib prefix="tb" uri="/toolbox" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    if (sf == null) {
        response.sendRedirect(request.getContextPath() + "/");
        return;
    }
    request.setAttribute("baseServerURI", request.getContextPath());
%><tb:toolBoxJSPHeader title1='<%= sf.getString("res_Toolbox") %>' title2='<%= sf.getString("res_advanced_title") %>'/>
<tb:advancedContent><%
    Device device = ((DeviceEnumerator) session.getAttribute("DeviceManager")).getDevice(request.getParameter("advDevice"));
    Attribute language = (Attribute) device.getElement("DeviceLanguageAttribute");
    String devRequest = (String) pageContext.getAttribute("devRequest");
    if (language != null && devRequest != null && devRequest.length() > 0 && !language.update("Complete", devRequest)) {
        request.setAttribute("additionalInfo", devRequest);
%><jsp:include page="/ErrorPageInclude.jsp"><jsp:param name="message" value="<%= language.getLastError() %>"/></jsp:include><%
    }
    else {
        request.setAttribute("deviceResponse", language == null ? new Attribute() : language.duplicate());
%><tb:advancedContent/><%
    }
%></tb:advancedContent>
<tb:toolBoxJSPFooter/>
