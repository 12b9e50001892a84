<%-- The product's links under the left menu of the device pages (included by DeviceContentTag,
     AdvancedContentTag and DeviceTextMapTag): the product support web site. --%><%@ taglib prefix="tb" uri="/toolbox" %>
<div class="otherLinks"><font class="olf"><tb:productSupportLink/></font></div>
