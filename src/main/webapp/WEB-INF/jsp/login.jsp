<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ibm.data.tools.shared.security.nl.SecurityMsg"/>
<html>
<head><title>Data Studio Administration Console</title></head>
<body>
<p><fmt:message key="msg.shared.security.sessionTimeout"/></p>
<p><a href="<c:out value="${login_page_path}"/>"><c:out value="${login_page_path}"/></a></p>
</body>
</html>
