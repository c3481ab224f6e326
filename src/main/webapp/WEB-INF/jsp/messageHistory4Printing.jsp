<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ibm.data.tools.shared.nl.Common"/>
<html>
<head><title>Message history</title></head>
<body onload="window.print()">
<table border="1">
<tr>
  <th><fmt:message key="cn.lb.tb.Type"/></th>
  <th><fmt:message key="cn.lb.tb.Portlet"/></th>
  <th><fmt:message key="cn.lb.tb.Description"/></th>
  <th><fmt:message key="cn.lb.tb.MessageID"/></th>
  <th><fmt:message key="cn.lb.tb.Timestamp"/></th>
</tr>
<c:forEach items="${msgList}" var="message">
<tr>
  <td><c:out value="${message.type}"/></td>
  <td><c:out value="${message.portletName}"/></td>
  <td><c:out value="${message.description}"/></td>
  <td><c:out value="${message.systemId}"/></td>
  <td><fmt:formatDate value="${message.date}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
</tr>
</c:forEach>
</table>
</body>
</html>
