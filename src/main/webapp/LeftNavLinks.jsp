<%-- Links under the left menu of the device pages (included by DeviceContentTag and
     DeviceTextMapTag): Instant Support and, for directly connected devices, Order Supplies. --%><%@ taglib prefix="tb" uri="/toolbox" %>
<table border="0" cellspacing="0" cellpadding="0" width="100%">
<tb:instantSupportLink/>
<tb:orderSuppliesLink/>
</table>
