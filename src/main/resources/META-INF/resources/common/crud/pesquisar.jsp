<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<html>
<head><meta charset="UTF-8"><title>Pesquisa</title></head>
<body>
<%@ include file="/common/crud/_util.jspf" %>
<%
    String bean = (String) request.getAttribute("bean");
    Form form = CrudManager.getForm(bean);
    String ctx = request.getContextPath();
    String pesquisarUrl = ctx + CrudAction.COMMON_CRUD_PESQUISAR_URL;
    // campos do formulário e dos InlineForms (com o prefixo da classe), como o pesquisar os lê
    List<Object[]> campos = new ArrayList<Object[]>();
    for (FormElement el : form.getElements()) {
        if (el instanceof FormField) {
            campos.add(new Object[] { el, form, "" });
        } else if (el instanceof InlineForm) {
            Form inline = CrudManager.getForm(form.getBeanKlass().getDeclaredField(el.getAttribute()).getType().getName());
            for (FormElement inlineEl : inline.getElements()) {
                if (inlineEl instanceof FormField) {
                    campos.add(new Object[] { inlineEl, inline, inline.getBeanKlass().getSimpleName() + "_" });
                }
            }
        }
    }
%>
<h1><%= h(form.getLabelPlural()) %></h1>
<form action="<%= pesquisarUrl %>" method="get">
<input type="hidden" name="bean" value="<%= h(bean) %>">
<input type="hidden" name="hid_filtered" value="true">
<% for (String p : new String[] { "parentForm", "parentField", "filterJoinId" }) { if (request.getParameter(p) != null) { %>
<input type="hidden" name="<%= p %>" value="<%= h(request.getParameter(p)) %>">
<% } } %>
<table>
<%
    for (Object[] c : campos) {
        FormField campo = (FormField) c[0];
        if (!campo.isShowOnSearch()) {
            continue;
        }
        Class klass = ((Form) c[1]).getBeanKlass();
        String nome = c[2] + "txt_" + campo.getAttribute();
        Class tipo = klass.getDeclaredField(campo.getAttribute()).getType();
%>
<tr><td><%= h(campo.getLabel()) %></td><td>
<% if (tipo.equals(Date.class)) { %>
  de <input type="text" name="<%= nome %>_inicio" size="10" value="<%= h(request.getParameter(nome + "_inicio")) %>">
  até <input type="text" name="<%= nome %>_fim" size="10" value="<%= h(request.getParameter(nome + "_fim")) %>">
<% } else if (campo.getType() instanceof Select) { %>
  <select name="<%= nome %>"><%= opcoes(klass, campo, request.getParameter(nome)) %></select>
<% } else { %>
  <input type="text" name="<%= nome %>" size="<%= campo.getSize() %>" value="<%= h(request.getParameter(nome)) %>">
<% } if (campo.isNullOrEmptyOnSearch()) { %>
  <label><input type="checkbox" name="<%= nome %>_nullOrEmpty" value="true"<%= request.getParameter(nome + "_nullOrEmpty") != null ? " checked" : "" %>> vazio</label>
<% } %>
</td></tr>
<% } %>
</table>
<input type="submit" value="Pesquisar">
<a href="<%= ctx + CrudAction.COMMON_CRUD_CADASTRO_URL %>?bean=<%= h(bean) %>">Novo</a>
</form>

<display:table id="o" name="beanList" size="beanCount" pagesize="<%= CrudAction.PAGE_SIZE %>" partialList="true"
        sort="external" requestURI="<%= pesquisarUrl %>">
<% if (form.isShowIdOnSearchResults()) { %>
  <display:column property="id" title="Id" sortable="true" sortName="id"/>
<% }
   for (Object[] c : campos) {
       FormField campo = (FormField) c[0];
       if (c[2].equals("") && campo.isShowOnResults()) { %>
  <display:column title="<%= h(campo.getLabel()) %>" sortable="<%= campo.isSortable() %>" sortName="<%= campo.getAttribute() %>"><%= h(texto(form.getBeanKlass(), campo, pageContext.getAttribute("o"), false)) %></display:column>
<% } } %>
  <display:column title="">
    <% Object id = pageContext.getAttribute("o") == null ? null : CrudUtils.getPropertyFromBean(pageContext.getAttribute("o"), "id"); %>
    <a href="<%= ctx + CrudAction.COMMON_CRUD_CADASTRO_URL %>?bean=<%= h(bean) %>&amp;txt_id=<%= id %>">Editar</a>
    <a href="<%= ctx + CrudAction.COMMON_CRUD_EXCLUIR_URL %>?bean=<%= h(bean) %>&amp;txt_id=<%= id %>" onclick="return confirm('Excluir?')">Excluir</a>
  </display:column>
</display:table>
</body>
</html>
