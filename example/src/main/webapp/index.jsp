<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><meta charset="UTF-8"><title>Exemplo dorrorio</title></head>
<body>
<h1>Exemplo do framework dorrorio</h1>
<ul>
  <li><a href="login.entrar.action">Entrar</a></li>
  <li><a href="common/crud.pesquisar.action?bean=br.dorrorio.exemplo.Funcionario">Funcionários</a></li>
  <li><a href="common/crud.pesquisar.action?bean=br.dorrorio.exemplo.Departamento">Departamentos</a></li>
  <li><a href="api-doc">API REST</a></li>
</ul>
</body>
</html>
