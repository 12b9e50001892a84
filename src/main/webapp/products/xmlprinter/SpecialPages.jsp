<%-- Content page of the Settings position "Special Pages": asks the printer to print one of its
     own pages. The form is posted to the "specialPages" dispatcher (ProcessSpecialPagesRequest),
     which sends its fields (PrintPage = the page chosen, synthPageName = devRequest) to the
     device, then opens this page again. --%><%@ page import="com.hp.webapp.tablerock.StringFactory" %><%
    StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
    String address = request.getParameter("contentDevice").replaceAll("[^A-Za-z0-9.:_\\[\\]-]", "");
    String cat = request.getParameter("cat").replaceAll("[^0-9]", "");
    String pos = request.getParameter("pos").replaceAll("[^0-9]", "");
%>
<div class="content">
<h3><%= sf.getString("res_pos_special_pages_title") %></h3>
<p><%= sf.getString("res_special_pages_info") %></p>
<form method="post" action="<%= request.getContextPath() %>/controller/specialPages/<%= address %>/SpecialPages.jsp?cat=<%= cat %>&amp;pos=<%= pos %>">
<input type="hidden" name="specialPagesDevice" value="<%= address %>">
<input type="hidden" name="devRequest" value="specialPages">
<p><button type="submit" name="PrintPage" value="ConfigurationPage"><%= sf.getString("res_print_configuration_page") %></button>
<button type="submit" name="PrintPage" value="DemoPage"><%= sf.getString("res_print_demo_page") %></button></p>
</form>
</div>
