/*
 * Registers the example's actions and CRUD forms. loadActions first runs the parent registration
 * (CrudAction), then adds LoginAction, maps the login and access-denied results to redirects, and
 * registers three forms with CrudManager. Each Form is built by chaining add calls on FormField
 * and SubForm elements that name entity attributes as strings, so renaming an entity field means
 * renaming it here too.
 */
package br.dorrorio.exemplo;

import br.dorrorio.core.DorrorioApplicationManager;
import br.dorrorio.crud.CrudManager;
import br.dorrorio.crud.Form;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.elements.SubForm;
import br.dorrorio.crud.etc.DefaultValue;
import br.dorrorio.crud.types.Mask;
import br.dorrorio.crud.types.Money;
import br.dorrorio.crud.types.RadioTrueFalse;
import br.dorrorio.crud.types.Select;
import br.dorrorio.crud.types.TextArea;

import org.mentawai.core.Redirect;
import org.mentawai.filter.AuthenticationFilter;
import org.mentawai.filter.AuthorizationFilter;

/**
 * O início da aplicação de exemplo: as actions do framework e a de login, e os formulários.
 */
public class Aplicacao extends DorrorioApplicationManager {

    @Override
    public void loadActions() {
        // Keeps the parent's registration of CrudAction. Without this call only the classes added
        // below would be registered.
        super.loadActions();
        addActionClass(LoginAction.class);
        // The AuthenticationFilter's LOGIN result sends the browser to LoginAction.entrar, which
        // has prefix /login and inner action entrar.
        on(AuthenticationFilter.LOGIN, new Redirect("/login.entrar.action"));
        // Also reached from PermissionFilter, which returns ACCESSDENIED when the user is in none
        // of the allowed groups.
        on(AuthorizationFilter.ACCESSDENIED, new Redirect("/index.jsp"));
        try {
            // Departments are titled and ordered by sigla. Both of their fields can be searched,
            // shown in results and sorted.
            CrudManager.addForm(new Form(Departamento.class, "Departamento", "Departamentos").addTitleProperty("sigla")
                    .addOrderByDefault("sigla ASC")
                    .addElement(new FormField("sigla", "Sigla").addSize(10).addShowOnSearch(true).addShowOnResults(true).addSortable(true))
                    .addElement(new FormField("nome", "Nome").addShowOnSearch(true).addShowOnResults(true).addSortable(true)));
            CrudManager.addForm(new Form(Dependente.class, "Dependente", "Dependentes")
                    .addElement(new FormField("nome", "Nome"))
                    .addElement(new FormField("nascimento", "Nascimento").addSize(10)));
            // The departamento field is a Select on the related Departamento, and dependentes is a
            // SubForm over Funcionario's list of Dependente, which has its own form above.
            CrudManager.addForm(new Form(Funcionario.class, "Funcionário", "Funcionários").addOrderByDefault("nome ASC")
                    .addElement(new FormField("nome", "Nome").addShowOnSearch(true).addShowOnResults(true).addSortable(true).addInitialFocus(true))
                    .addElement(new FormField("cpf", "CPF").addType(new Mask("999.999.999-99")).addSize(14).addShowOnResults(true))
                    .addElement(new FormField("departamento", "Departamento").addType(new Select("sigla").addFilterProperty("nome"))
                            .addShowOnSearch(true).addShowOnResults(true))
                    .addElement(new FormField("admissao", "Admissão").addShowOnSearch(true).addShowOnResults(true).addSortable(true))
                    .addElement(new FormField("salario", "Salário").addType(new Money()).addShowOnResults(true))
                    .addElement(new FormField("ativo", "Ativo").addType(new RadioTrueFalse()).addShowOnResults(true))
                    .addElement(new FormField("observacoes", "Observações").addType(new TextArea(3)).addNullOrEmptyOnSearch(true))
                    .addElement(new SubForm("dependentes"))
                    .addElement(new FormField("idPessoaAtualizacao", "Atualizado por").addDefaultValue(DefaultValue.ULTIMA_ATUALIZACAO_PESSOA)));
        } catch (Exception e) {
            // loadActions cannot declare checked exceptions, so any failure while building a form
            // is wrapped and propagates out of loadActions.
            throw new RuntimeException(e);
        }
    }
}
