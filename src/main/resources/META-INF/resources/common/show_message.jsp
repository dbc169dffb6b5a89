<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><meta charset="UTF-8"><title><%= request.getAttribute("titulo") %></title></head>
<body>
<%@ include file="/common/crud/_util.jspf" %>
<h1><%= h(request.getAttribute("titulo")) %></h1>
<h2><%= h(request.getAttribute("subtitulo")) %></h2>
<p class="mensagem"><%= h(request.getAttribute("mensagem")) %></p>
<p><a href="<%= h(request.getAttribute("url")) %>">Voltar</a></p>
</body>
</html>
