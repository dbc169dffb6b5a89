/*
 * Checks that CrudManager.addForm refuses a form whose bean class has no @Table, or whose elements
 * name an attribute the class lacks, and that a refused form is not registered afterwards. A
 * second test registers a form for a class whose @Table has no name and checks that friendly-name
 * lookup still answers with the name it was given.
 */
package br.dorrorio.crud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.elements.SubForm;
import br.dorrorio.teste.Estado;

import javax.persistence.Table;

import org.junit.Test;

public class CrudManagerTest {

    @Table
    static class SemNome {
        private String nome;
    }

    /**
     * The exception message must contain the excerpt, and getForm for the bean's class name must
     * not return this same instance, so a failed addForm must leave no registration behind.
     */
    private static void assertRecusado(Form form, String trecho) {
        try {
            CrudManager.addForm(form);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(trecho));
        }
        assertTrue(CrudManager.getForm(form.getBeanKlass().getName()) != form);
    }

    @Test
    public void recusaFormularioSemTableOuComAtributoInexistente() {
        assertRecusado(new Form(String.class).addElement(new FormField("value", "Valor")), "@Table");
        // The expected message names 'cidades', the SubForm element this registration is refused
        // for.
        assertRecusado(new Form(Estado.class).addElement(new FormField("sigla", "Sigla")).addElement(new SubForm("cidades")),
                "'cidades'");
    }

    @Test
    public void tabelaSemNomeNaoImpedeOsNomesAmigaveis() throws Exception {
        CrudManager.addForm(new Form(SemNome.class).addElement(new FormField("nome", "Nome")));
        // SemNome's @Table sets no name, and both entries of the returned array are expected to
        // equal the queried "tabela".
        assertArrayEquals(new String[] { "tabela", "tabela" }, CrudManager.getFriendlyBeanName("tabela"));
    }
}
