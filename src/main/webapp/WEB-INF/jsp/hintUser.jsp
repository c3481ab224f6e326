<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<p class="hintUser">Your browser (<c:out value="${BROWSERVERSION}"/>) is not supported by the console.
Some pages may not show correctly: use a current browser.</p>
