<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><meta charset="UTF-8"><title>Cadastro</title></head>
<body>
<%@ include file="/common/crud/_util.jspf" %>
<%!
    /** Entrada de um campo conforme o seu tipo, com o nome que o gravar lê e o valor do pedido ou do bean. */
    static String entrada(Class klass, FormField campo, Object bean, String nome, javax.servlet.http.HttpServletRequest req) throws Exception {
        Class tipo = klass.getDeclaredField(campo.getAttribute()).getType();
        Object relacionado = bean == null || !(campo.getType() instanceof FiltrableField) ? null : CrudUtils.getPropertyFromBean(bean, campo.getAttribute());
        String valor = req.getParameter(nome) != null ? req.getParameter(nome)
                : relacionado != null ? String.valueOf(CrudUtils.getPropertyFromBean(relacionado, "id")) : texto(klass, campo, bean, false);
        if (campo.isReadOnly()) {
            return "<span>" + h(texto(klass, campo, bean, false)) + "</span>";
        } else if (campo.getType() instanceof Select) {
            // filtro que consulta o pesquisarAjax e refaz as opções com o mapa XML (id, título)
            String ajax = req.getContextPath() + "/common/crud.pesquisarAjax.action?bean=" + klass.getName() + "&field=" + campo.getAttribute()
                    + "&likeSearch=" + ((Select) campo.getType()).isLikeSearch() + "&q=";
            return "<input type=\"text\" size=\"8\" placeholder=\"filtrar\" onkeyup=\"var s = this.nextSibling; fetch('" + ajax + "' + encodeURIComponent(this.value))"
                    + ".then(function (r) { return r.text(); }).then(function (xml) { var e = new DOMParser().parseFromString(xml, 'text/xml').getElementsByTagName('entry');"
                    + " s.length = 1; for (var i = 0; i < e.length; i++) { s.add(new Option(e[i].textContent, e[i].getAttribute('key'))); } });\">"
                    + "<select name=\"" + nome + "\">" + opcoes(klass, campo, valor) + "</select>";
        } else if (campo.getType() instanceof SearchPopup) {
            String filtro = ((SearchPopup) campo.getType()).getFilterValueFrom();
            Object joinId = bean == null || filtro == null || filtro.equals("") || filtro.equals("PESSOA_FISICA_LOGADO") ? "" : CrudUtils.getPropertyFromBean(bean, filtro);
            return "<input type=\"text\" name=\"" + nome + "\" size=\"8\" value=\"" + h(valor) + "\"> <a target=\"_blank\" href=\"" + req.getContextPath()
                    + CrudAction.COMMON_CRUD_PESQUISAR_URL + "?bean=" + tipo.getName() + "&amp;parentForm=" + klass.getName() + "&amp;parentField="
                    + campo.getAttribute() + "&amp;filterJoinId=" + h(joinId) + "\">Pesquisar</a>";
        } else if (campo.getType() instanceof TextArea) {
            return "<textarea name=\"" + nome + "\" cols=\"" + campo.getSize() + "\" rows=\"" + ((TextArea) campo.getType()).getRows() + "\">" + h(valor) + "</textarea>";
        } else if (campo.getType() instanceof RadioTrueFalse) {
            RadioTrueFalse radio = (RadioTrueFalse) campo.getType();
            Object marcado = req.getParameter(nome) != null ? req.getParameter(nome) : bean == null ? null : CrudUtils.getPropertyFromBean(bean, campo.getAttribute());
            return "<label><input type=\"radio\" name=\"" + nome + "\" value=\"true\"" + ("true".equals(String.valueOf(marcado)) ? " checked" : "") + "> " + h(radio.getTrueLabel())
                    + "</label> <label><input type=\"radio\" name=\"" + nome + "\" value=\"false\"" + ("false".equals(String.valueOf(marcado)) ? " checked" : "") + "> " + h(radio.getFalseLabel()) + "</label>";
        } else if (tipo.isEnum()) {
            StringBuilder html = new StringBuilder("<select name=\"" + nome + "\">");
            for (Object constante : tipo.getEnumConstants()) {
                html.append("<option").append(((Enum) constante).name().equals(valor) ? " selected>" : ">").append(((Enum) constante).name()).append("</option>");
            }
            return html.append("</select>").toString();
        } else if (tipo.equals(Date.class) && klass.getDeclaredField(campo.getAttribute()).getAnnotation(Temporal.class).value() == TemporalType.TIMESTAMP) {
            String hora = req.getParameter(nome + "_time") != null ? req.getParameter(nome + "_time") : texto(klass, campo, bean, true);
            valor = req.getParameter(nome) != null ? req.getParameter(nome) : bean == null || CrudUtils.getPropertyFromBean(bean, campo.getAttribute()) == null ? ""
                    : new SimpleDateFormat("dd/MM/yyyy").format(CrudUtils.getPropertyFromBean(bean, campo.getAttribute()));
            return "<input type=\"text\" name=\"" + nome + "\" size=\"10\" value=\"" + h(valor) + "\"> <input type=\"text\" name=\"" + nome + "_time\" size=\"5\" value=\"" + h(hora) + "\">";
        }
        String mascara = campo.getType() instanceof Mask ? " placeholder=\"" + h(((Mask) campo.getType()).getMask()) + "\"" : "";
        return "<input type=\"text\" name=\"" + nome + "\" size=\"" + campo.getSize() + "\" value=\"" + h(valor) + "\"" + mascara + ">";
    }
%>
<%
    String bean = request.getParameter("bean");
    Form form = CrudManager.getForm(bean);
    String txtId = request.getParameter("txt_id");
    Object obj = txtId == null || txtId.equals("") ? null : new GenericService(form.getBeanKlass()).buscarPorId(Long.valueOf(txtId));
%>
<h1><%= h(form.getLabelPlural()) %></h1>
<form action="<%= request.getContextPath() + CrudAction.COMMON_CRUD_GRAVAR_URL %>" method="post">
<input type="hidden" name="bean" value="<%= h(bean) %>">
<input type="hidden" name="txt_id" value="<%= h(txtId) %>">
<table>
<%
    for (FormElement el : form.getElements()) {
        if (el instanceof FormField) {
            FormField campo = (FormField) el;
            if (campo.getDefaultValue() != null) {
                continue;
            }
            String nome = "txt_" + campo.getAttribute();
%>
<tr><td><%= h(campo.getLabel()) %></td><td><%= entrada(form.getBeanKlass(), campo, obj, nome, request) %>
  <span class="erro"><%= h(errosCampos.get(nome)) %></span></td></tr>
<%
        } else if (el instanceof InlineForm) {
            Form inline = CrudManager.getForm(form.getBeanKlass().getDeclaredField(el.getAttribute()).getType().getName());
            Object inlineObj = obj == null ? null : CrudUtils.getPropertyFromBean(obj, el.getAttribute());
            String prefixo = inline.getBeanKlass().getSimpleName() + "_txt_";
            if (inlineObj != null) { %>
<input type="hidden" name="<%= prefixo %>id" value="<%= CrudUtils.getPropertyFromBean(inlineObj, "id") %>">
<%          }
            for (FormElement inlineEl : inline.getElements()) {
                if (inlineEl instanceof FormField && ((FormField) inlineEl).getDefaultValue() == null) { %>
<tr><td><%= h(((FormField) inlineEl).getLabel()) %></td><td><%= entrada(inline.getBeanKlass(), (FormField) inlineEl, inlineObj, prefixo + inlineEl.getAttribute(), request) %></td></tr>
<%              }
            }
        } else if (el instanceof SubForm) {
            Class subKlass = CrudUtils.getTypeFromListOrCollection(form.getBeanKlass().getDeclaredField(el.getAttribute()));
            Form subForm = CrudManager.getForm(subKlass.getName());
            String classe = subKlass.getSimpleName();
            List<Object> linhas = new ArrayList<Object>();
            if (obj != null && CrudUtils.getPropertyFromBean(obj, el.getAttribute()) != null) {
                linhas.addAll((Collection) CrudUtils.getPropertyFromBean(obj, el.getAttribute()));
            }
            linhas.add(null); // modelo de linha nova
%>
<tr><td><%= h(subForm.getLabelPlural()) %></td><td>
<input type="hidden" id="hid_subForm_<%= classe %>_lines" name="hid_subForm_<%= classe %>_lines" value="<%= linhas.size() - 1 %>">
<table id="subForm_<%= classe %>"><tr>
<% for (FormElement sub : subForm.getElements()) { if (sub instanceof FormField) { %><th><%= h(((FormField) sub).getLabel()) %></th><% } } %></tr>
<%          for (int i = 0; i < linhas.size(); i++) {
                Object linha = linhas.get(i);
                String sufixo = linha == null ? "_NOVA" : "_" + i; %>
<tr<%= linha == null ? " id=\"modelo_" + classe + "\" style=\"display:none\"" : "" %>>
<%              for (FormElement sub : subForm.getElements()) { if (sub instanceof FormField) { %>
  <td><%= entrada(subKlass, (FormField) sub, linha, classe + "_txt_" + sub.getAttribute() + sufixo, request) %></td>
<%              } }
                if (linha != null) { %><input type="hidden" name="<%= classe %>_txt_id_<%= i %>" value="<%= CrudUtils.getPropertyFromBean(linha, "id") %>"><% } %>
</tr>
<%          } %>
</table>
<button type="button" onclick="var n = document.getElementById('hid_subForm_<%= classe %>_lines'); var linha = document.getElementById('modelo_<%= classe %>').cloneNode(true);
  linha.removeAttribute('id'); linha.style.display = ''; linha.innerHTML = linha.innerHTML.replace(/_NOVA/g, '_' + n.value); n.value++;
  document.getElementById('subForm_<%= classe %>').appendChild(linha);">Adicionar</button>
</td></tr>
<%
        }
    }
%>
</table>
<input type="submit" value="Gravar">
<a href="<%= request.getContextPath() + CrudAction.COMMON_CRUD_PESQUISAR_URL %>?bean=<%= h(bean) %>">Voltar</a>
</form>
</body>
</html>
