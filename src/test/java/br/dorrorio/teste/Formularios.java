package br.dorrorio.teste;

import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.crud.CrudManager;
import br.dorrorio.crud.Form;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.elements.HiddenField;
import br.dorrorio.crud.etc.AllowedFormActions;
import br.dorrorio.crud.etc.DefaultValue;
import br.dorrorio.crud.etc.FilterValue;
import br.dorrorio.crud.types.Decimal;
import br.dorrorio.crud.types.Money;
import br.dorrorio.crud.types.SearchPopup;
import br.dorrorio.crud.types.Select;

/**
 * Registra no CrudManager os formulários de Estado e Cidade usados pelos testes.
 */
public class Formularios {

    /** Não deixa gravar um estado de nome "Proibido". */
    public static class SemProibido extends AllowedFormActions {
        /**
         * formAction is ignored, so every action asked about is refused for a state named exactly
         * "Proibido". The check is case-sensitive, and a null name is allowed.
         */
        public boolean isAllowed(FormAction formAction, Object form, UserLoginWrapper userLoginWrapper) {
            return !"Proibido".equals(((Estado) form).getNome());
        }
    }

    public static synchronized void registrar() throws Exception {
        // Cidade is registered after Estado, so finding it means both forms are in place. This
        // makes repeated calls from tests and Aplicacao harmless.
        if (CrudManager.getForm(Cidade.class.getName()) != null) {
            return;
        }
        HiddenField pessoa = new HiddenField("idPessoa");
        // The hidden idPessoa is filled from the ULTIMA_ATUALIZACAO_PESSOA default.
        pessoa.addDefaultValue(DefaultValue.ULTIMA_ATUALIZACAO_PESSOA);
        CrudManager.addForm(new Form(Estado.class, "Estado", "Estados").addTitleProperty("sigla")
                .addAllowedFormActions(SemProibido.class)
                .addElement(new FormField("sigla", "Sigla").addShowOnSearch(true))
                .addElement(new FormField("nome", "Nome"))
                .addElement(new FormField("capital", "Capital").addType(new SearchPopup("obj.estado.id = ?", "id", "nome"))));
        CrudManager.addForm(new Form(Cidade.class, "Cidade", "Cidades")
                .addFilter("obj.idPessoa = ?", FilterValue.PESSOA_FISICA_LOGADO)
                .addElement(new FormField("nome", "Nome da cidade").addShowOnSearch(true))
                .addElement(new FormField("estado", "Estado").addType(new Select("sigla").addFilter("obj.id = ?")).addShowOnSearch(true))
                .addElement(new FormField("fundacao", "Fundação").addShowOnSearch(true).addNullOrEmptyOnSearch(true))
                .addElement(new FormField("orcamento", "Orçamento").addType(new Money()))
                .addElement(new FormField("area", "Área").addType(new Decimal()))
                .addElement(new FormField("porte", "Porte").addShowOnSearch(true))
                .addElement(pessoa));
    }
}
