<%-- Content page of the Settings position "Toolbox Settings": the shared page /ToolboxSettings.jsp
     (poll rate, always text-only). Its forms name this page as the one they come from. --%><jsp:include page="/ToolboxSettings.jsp"/>
