<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<div class="connectionPage">
<h2>Data server connections</h2>
<p>Browser version: <c:out value="${BROWSERVERSION}"/></p>
</div>
