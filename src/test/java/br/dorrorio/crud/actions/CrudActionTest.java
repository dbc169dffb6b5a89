/*
 * Drives the generic CRUD actions over HTTP through Aplicacao and inspects the plain-text page its
 * view servlet writes, one "name=value" line per request attribute. Before each test the person
 * logs in as administrador and a fresh Estado with sigla "E" plus the person id is stored directly
 * through GenericService. The tests cover the form, saving and updating, filtered, paged and
 * sorted search, refused saves, deletion blocked by a foreign key, the Ajax lookup, and access by
 * group.
 */
package br.dorrorio.crud.actions;

import static org.junit.Assert.assertTrue;

import br.dorrorio.services.GenericService;
import br.dorrorio.teste.Aplicacao;
import br.dorrorio.teste.Cidade;
import br.dorrorio.teste.Estado;

import org.displaytag.util.ParamEncoder;
import org.junit.Before;
import org.junit.Test;

public class CrudActionTest {

    private static final String CIDADE = Cidade.class.getName();
    private static final String ESTADO = Estado.class.getName();
    /**
     * System.nanoTime gives each test instance its own person id and sigla, so rows left by
     * earlier runs do not collide with the unique sigla.
     */
    private final long pessoa = System.nanoTime();
    private Estado estado;

    private static void assertContem(String resposta, String... trechos) {
        for (String trecho : trechos) {
            assertTrue(trecho + " em:\n" + resposta, resposta.contains(trecho));
        }
    }

    /**
     * The action name is placed into "/common/crud.<acao>.action"; parametros alternate name and
     * value, as Aplicacao.abrir expects.
     */
    private static String abrir(String acao, Object... parametros) throws Exception {
        return Aplicacao.abrir("/common/crud." + acao + ".action", parametros);
    }

    @Before
    public void entrar() throws Exception {
        // Aplicacao keeps cookies in a process-wide CookieManager, so the session created by this
        // login holds for every later request in the test.
        Aplicacao.abrir("/teste/login.action", "pessoa", pessoa, "grupos", "administrador");
        estado = new Estado("E" + pessoa, "Espírito Santo");
        new GenericService<Estado>(Estado.class).gravar(estado);
    }

    @Test
    public void cadastraAlteraEPesquisaPeloFormulario() throws Exception {
        assertContem(abrir("cadastro", "bean", CIDADE), "view=/common/crud/cadastro.jsp", "titulo=Cidades");
        // Fields go as "txt_" plus the attribute, dates as dd/MM/yyyy and numbers with a decimal
        // comma; on success the message page carries the URL of the search for the same bean.
        assertContem(abrir("gravar", "bean", CIDADE, "txt_nome", "Vitória", "txt_estado", estado.getId(), "txt_fundacao",
                "08/09/1551", "txt_orcamento", "1.234,50", "txt_area", "97,1", "txt_porte", "GRANDE"),
                "view=/common/show_message.jsp", "mensagem=Cidade gravado(a) com sucesso.",
                "url=/app/common/crud.pesquisar.action?bean=" + CIDADE);
        // a pesquisa como o formulário a envia: todos os campos, os vazios com valor vazio
        String achada = abrir("pesquisar", "bean", CIDADE, "hid_filtered", "true", "txt_nome", "vitoria", "txt_estado", "",
                "txt_fundacao_inicio", "", "txt_fundacao_fim", "", "txt_porte", "");
        // The lowercase, unaccented "vitoria" must find "Vitória"; each listed row reads
        // id:nome|sigla|ISO date|orcamento with two decimals|area|porte.
        assertContem(achada, "beanCount=1", ":Vitória|E" + pessoa + "|1551-09-08|1234.50|97.1|GRANDE]");

        // Keeps only the digits between "beanList=[" and the first colon, which is the new city's
        // id.
        String id = achada.replaceAll("(?s).*beanList=\\[(\\d+):.*", "$1");
        // Sending txt_id makes gravar change that row; the next search, by estado, still finds a
        // single row, now holding the new values.
        abrir("gravar", "bean", CIDADE, "txt_id", id, "txt_nome", "Vila Velha", "txt_estado", estado.getId(),
                "txt_fundacao", "23/05/1535", "txt_orcamento", "10,00", "txt_area", "210", "txt_porte", "PEQUENA");
        assertContem(abrir("pesquisar", "bean", CIDADE, "hid_filtered", "true", "txt_nome", "", "txt_estado", estado.getId(),
                "txt_fundacao_inicio", "", "txt_fundacao_fim", "", "txt_porte", ""),
                "beanCount=1", "beanList=[" + id + ":Vila Velha|E" + pessoa + "|1535-05-23|10.00|210.0|PEQUENA]");
    }

    @Test
    public void pesquisaPaginadaEOrdenada() throws Exception {
        GenericService<Cidade> cidades = new GenericService<Cidade>(Cidade.class);
        // Stores 17 cities, "Cidade 10" through "Cidade 26", all for this test's estado.
        for (int i = 10; i < 27; i++) {
            cidades.gravar(new Cidade("Cidade " + i, estado, 1L, pessoa));
        }
        // ParamEncoder builds the displaytag parameter names for table id "o": "s" carries the
        // sort property, "o" the order and "p" the page number; page 2 is expected to contain
        // Cidade 11 and Cidade 10 out of 17.
        ParamEncoder o = new ParamEncoder("o");
        assertContem(abrir("pesquisar", "bean", CIDADE, "hid_filtered", "true", o.encodeParameterName("s"), "nome",
                o.encodeParameterName("o"), "2", o.encodeParameterName("p"), "2"),
                "view=/common/crud/pesquisar.jsp", "beanCount=17", ":Cidade 11|", ":Cidade 10|");
    }

    @Test
    public void gravacaoRecusadaMostraOMotivo() throws Exception {
        // An empty name sends the user back to the form, with the error keyed by the field name.
        assertContem(abrir("gravar", "bean", CIDADE, "txt_nome", ""), "view=/common/crud/cadastro.jsp",
                "_fieldErrors={txt_nome=O campo Nome da cidade é obrigatório.}");
        // Inserting an Estado through the action is refused with this message, while entrar stores
        // its Estado through the service directly.
        assertContem(abrir("gravar", "bean", ESTADO, "txt_sigla", "P" + pessoa, "txt_nome", "Proibido"),
                "view=/common/crud/cadastro.jsp", "Ação não permitida: Inserir Estado");
        // Reuses the sigla stored in entrar, so the unique-value message names that sigla.
        assertContem(abrir("gravar", "bean", ESTADO, "txt_sigla", "E" + pessoa, "txt_nome", "Outro"),
                "view=/common/crud/cadastro.jsp", "Já existe um registro com Sigla igual a E" + pessoa + ", informe outro valor.");
    }

    @Test
    public void excluiOuMostraAChaveEstrangeira() throws Exception {
        Cidade cidade = new Cidade("Serra", estado, 1L, pessoa);
        new GenericService<Cidade>(Cidade.class).gravar(cidade);
        // The new city references the estado, so deleting the estado fails and the search view
        // shows the dependency; deleting the city itself succeeds.
        assertContem(abrir("excluir", "bean", ESTADO, "txt_id", estado.getId()), "view=/common/crud/pesquisar.jsp",
                "Não é possível excluir Estado E" + pessoa + ": há Cidades que dependem dele.");
        assertContem(abrir("excluir", "bean", CIDADE, "txt_id", cidade.getId()), "view=/common/show_message.jsp",
                "mensagem=Cidade excluído(a) com sucesso.");
    }

    @Test
    public void pesquisaAjaxDevolveOMapaEmXml() throws Exception {
        // The query is the lowercase sigla with likeSearch on; the XML map entry is keyed by the
        // estado id and holds its sigla.
        assertContem(abrir("pesquisarAjax", "bean", CIDADE, "field", "estado", "q", "e" + pessoa, "likeSearch", "true"),
                "<entry key=\"" + estado.getId() + "\">E" + pessoa + "</entry>");
    }

    @Test
    public void autorizaPelosGruposDoFormulario() throws Exception {
        // Logging in again in the same cookie session replaces the groups with "consulta", which
        // is denied the form (forwarded to /negado.jsp as set in Aplicacao.loadActions) but
        // allowed the search.
        Aplicacao.abrir("/teste/login.action", "pessoa", pessoa, "grupos", "consulta");
        assertContem(abrir("cadastro", "bean", CIDADE), "view=/negado.jsp");
        assertContem(abrir("pesquisar", "bean", CIDADE), "view=/common/crud/pesquisar.jsp");
    }
}
