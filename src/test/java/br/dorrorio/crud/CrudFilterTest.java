/*
 * Tests CrudFilter on the Cidade form registered by Formularios. It covers date-range and NULL
 * filters, falling back to the default order, filtering through a field of a parent form, and ajax
 * lookups. Setup saves two states and four cities under a per-run idPessoa and builds the filter
 * for a user with that id. The expected lists contain only this run's cities.
 */
package br.dorrorio.crud;

import static org.junit.Assert.assertEquals;

import br.dorrorio.core.wrappers.PaginatedResultWrapper;
import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.etc.FilterValue;
import br.dorrorio.crud.types.SearchPopup;
import br.dorrorio.crud.types.Select;
import br.dorrorio.services.GenericService;
import br.dorrorio.teste.Cidade;
import br.dorrorio.teste.Estado;
import br.dorrorio.teste.Formularios;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CrudFilterTest {

    private final long pessoa = System.nanoTime();
    private final SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
    private Estado sp;
    private Estado rj;
    private CrudFilter filtro;

    @Before
    public void cadastrar() throws Exception {
        Formularios.registrar();
        // The sigla gets an S or R prefix plus nanoTime, so it stays unique across runs.
        sp = new Estado("S" + pessoa, "São Paulo");
        rj = new Estado("R" + pessoa, "Rio de Janeiro");
        new GenericService<Estado>(Estado.class).gravar(sp);
        new GenericService<Estado>(Estado.class).gravar(rj);
        GenericService<Cidade> cidades = new GenericService<Cidade>(Cidade.class);
        // Each row is {name, state letter, founding date or null}.
        String[][] dados = { { "São Paulo", "S", "25/01/1554" }, { "Santo André", "S", "08/04/1553" },
                { "Niterói", "R", "22/11/1573" }, { "Sem Data", "R", null } };
        for (String[] d : dados) {
            Cidade c = new Cidade(d[0], d[1].equals("S") ? sp : rj, 1L, pessoa);
            c.setFundacao(d[2] == null ? null : data.parse(d[2]));
            cidades.gravar(c);
        }
        UserLoginWrapper usuario = new UserLoginWrapper();
        usuario.setIdPessoaFisica(pessoa);
        filtro = new CrudFilter(CrudManager.getForm(Cidade.class.getName()), usuario);
    }

    private List<String> pesquisar(Object... propriedades) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        // The arguments are read as property/value pairs. Results are sorted by "nome", page
        // starting at 0, up to 10 rows.
        for (int i = 0; i < propriedades.length; i += 2) {
            properties.put((String) propriedades[i], propriedades[i + 1]);
        }
        // The three nulls mean no parent form filter, unlike the call that passes estadoForm,
        // "capital" and an id.
        return nomes(filtro.executarFiltro(properties, "nome", null, null, null, 0, 10).getResult());
    }

    private static List<String> nomes(Collection<?> lista) {
        List<String> nomes = new ArrayList<String>();
        for (Object o : lista) {
            nomes.add(o instanceof Cidade ? ((Cidade) o).getNome() : ((Estado) o).getSigla());
        }
        return nomes;
    }

    @Test
    public void filtraPorDatasENulo() throws Exception {
        // With both bounds, the three dated cities fall within 1500–1600. "Sem Data" is excluded.
        assertEquals(Arrays.asList("Niterói", "Santo André", "São Paulo"),
                pesquisar("fundacao_inicio", data.parse("01/01/1500"), "fundacao_fim", data.parse("31/12/1600")));
        // With only a start of 1560, Niterói (1573) qualifies, while São Paulo (1554) and Santo
        // André (1553) are earlier.
        assertEquals(Arrays.asList("Niterói"), pesquisar("fundacao_inicio", data.parse("01/01/1560")));
        // With only an end of 01/01/1554, Santo André (1553) qualifies, while São Paulo
        // (25/01/1554) is later.
        assertEquals(Arrays.asList("Santo André"), pesquisar("fundacao_fim", data.parse("01/01/1554")));
        // The string "NULL" selects the city whose fundacao is null.
        assertEquals(Arrays.asList("Sem Data"), pesquisar("fundacao", "NULL"));
    }

    @Test
    public void ordenacaoInvalidaUsaAPadrao() {
        // ordenação que não é uma lista de propriedades: usa a padrão (id ASC)
        PaginatedResultWrapper<Object> pagina = filtro.executarFiltro(new HashMap<String, Object>(), "nome; DROP TABLE cidade",
                null, null, null, 0, 1);
        // Falls back to id order, and with a page of 1 only the first saved city remains.
        assertEquals(Arrays.asList("São Paulo"), nomes(pagina.getResult()));
    }

    @Test
    public void filtraPeloCampoDoFormularioPai() {
        String estadoForm = Estado.class.getName();
        // Through the Estado form's "capital" field and the id of rj, only rj's cities come back,
        // sorted by name.
        assertEquals(Arrays.asList("Niterói", "Sem Data"), nomes(filtro.executarFiltro(new HashMap<String, Object>(),
                "nome", estadoForm, "capital", rj.getId(), 0, 10).getResult()));

        FormField capital = (FormField) CrudManager.getForm(estadoForm).getElementByAttribute("capital");
        // Temporarily filters the field by the logged person, so the value -1 is ignored and all
        // four of this run's cities count.
        capital.addType(new SearchPopup("obj.idPessoa = ?", FilterValue.PESSOA_FISICA_LOGADO.name(), "nome"));
        try {
            assertEquals(4, filtro.executarFiltro(new HashMap<String, Object>(), "nome", estadoForm, "capital", -1L, 0, 10)
                    .getTotalRows());
        } finally {
            // Re-adds the usual SearchPopup in finally, so the shared form registered by
            // Formularios is left as other tests expect.
            capital.addType(new SearchPopup("obj.estado.id = ?", "id", "nome"));
        }
    }

    @Test
    public void pesquisaAjaxPorValorExatoOuFilterJoinId() {
        FormField estado = (FormField) CrudManager.getForm(Cidade.class.getName()).getElementByAttribute("estado");
        // Searching by the exact sigla finds rj. With an empty value and rj's id as filterJoinId,
        // the lookup finds rj too.
        assertEquals(Arrays.asList("R" + pessoa), nomes(filtro.executarFiltroAjax(Estado.class, estado, "R" + pessoa, false, null)));
        assertEquals(Arrays.asList("R" + pessoa), nomes(filtro.executarFiltroAjax(Estado.class, estado, "", true, rj.getId())));

        // A Select-typed field with no filter, used as the baseline for the unfiltered lookup.
        FormField semFiltro = new FormField("estado", "Estado").addType(new Select("sigla"));
        Collection<Object> todos = filtro.executarFiltroAjax(Estado.class, semFiltro, "", true, null);
        // sem valor nem filterJoinId: todos os estados, até 100 (os deste teste e os de execuções anteriores)
        assertEquals(true, todos.size() >= 2 && todos.size() <= 100);
        // With an empty value and no filterJoinId, the estado field returns the same states as the
        // unfiltered field.
        assertEquals(nomes(todos), nomes(filtro.executarFiltroAjax(Estado.class, estado, "", true, null)));
    }
}
