<%-- Start page of the product (device.txt startPage), the page the home page opens for a single
     device: /servlet/controller/device/<addr>/Start.jsp, which ProcessDefaultRequest finds in the
     product folder. It opens the device's first page, DeviceContent.jsp for tab 0, position 0,
     through the "device" dispatcher. --%><%
    // the request path before the forward is /controller/device/<addr>/Start.jsp
    String path = (String) request.getAttribute("javax.servlet.forward.path_info");
    String[] segments = (path == null) ? new String[0] : path.split("/");
    if (segments.length < 4) {
        response.sendRedirect(request.getContextPath() + "/");
        return;
    }
    String address = segments[3];
    response.sendRedirect(request.getContextPath() + "/controller/device/" + address
        + "/DeviceContent.jsp?device=" + address + "&cat=0&pos=0");
%>
