package br.dorrorio.teste;

import br.dorrorio.crud.CrudManager;
import br.dorrorio.crud.Form;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.etc.FilterValue;
import br.dorrorio.crud.types.Decimal;
import br.dorrorio.crud.types.Money;
import br.dorrorio.crud.types.SearchPopup;
import br.dorrorio.crud.types.Select;

/**
 * Registra no CrudManager os formulários de Estado e Cidade usados pelos testes.
 */
public class Formularios {

    public static synchronized void registrar() throws Exception {
        if (CrudManager.getForm(Cidade.class.getName()) != null) {
            return;
        }
        CrudManager.addForm(new Form(Estado.class, "Estado", "Estados").addTitleProperty("sigla")
                .addElement(new FormField("sigla", "Sigla").addShowOnSearch(true))
                .addElement(new FormField("nome", "Nome"))
                .addElement(new FormField("capital", "Capital").addType(new SearchPopup("obj.estado.id = ?", "id", "nome"))));
        CrudManager.addForm(new Form(Cidade.class, "Cidade", "Cidades")
                .addFilter("obj.idPessoa = ?", FilterValue.PESSOA_FISICA_LOGADO)
                .addElement(new FormField("nome", "Nome da cidade").addShowOnSearch(true))
                .addElement(new FormField("estado", "Estado").addType(new Select("sigla").addFilter("obj.id = ?")).addShowOnSearch(true))
                .addElement(new FormField("fundacao", "Fundação").addShowOnSearch(true).addNullOrEmptyOnSearch(true))
                .addElement(new FormField("orcamento", "Orçamento").addType(new Money()))
                .addElement(new FormField("area", "Área").addType(new Decimal())));
    }
}
