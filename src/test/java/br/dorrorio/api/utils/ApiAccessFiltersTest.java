package br.dorrorio.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.dorrorio.teste.Aplicacao;

import java.util.Arrays;

import org.junit.Test;

public class ApiAccessFiltersTest {

    private static final String OUTRO_IP = "10.20.30.40";

    @Test
    public void apiAccessFilterPermiteSoOsHostsConfigurados() throws Exception {
        assertEquals("200\nok GET |só uma leitura", Aplicacao.requisicao("GET", "/api/v1/estados", null));
        assertTrue(Aplicacao.requisicao("GET", "/api/v1/estados", null, "X-FORWARDED-FOR", OUTRO_IP).startsWith("403"));
    }

    @Test
    public void advancedApiAccessFilterPorTokenIpEMetodo() throws Exception {
        assertEquals("200\nok POST corpo lido duas vezes|corpo lido duas vezes",
                Aplicacao.requisicao("POST", "/api/v2/estados/eco", "corpo lido duas vezes", "token", "chave-teste"));
        Aplicacao.AcessoAvancado.RECUSAS.clear();
        assertTrue(Aplicacao.requisicao("GET", "/api/v2/estados", null, "token", "inventado").startsWith("401"));
        assertTrue(Aplicacao.requisicao("GET", "/api/v2/estados", null, "token", "chave-teste", "X-FORWARDED-FOR", OUTRO_IP)
                .startsWith("401"));
        assertTrue(Aplicacao.requisicao("DELETE", "/api/v2/estados", null, "token", "chave-teste").startsWith("401"));
        assertEquals(Arrays.asList("- Token não autorizado \n", "- IP não autorizado \n", "- Método HTTP não autorizado \n"),
                Aplicacao.AcessoAvancado.RECUSAS);
    }

    @Test
    public void apiDocViewerListaOsRecursos() throws Exception {
        String pagina = Aplicacao.requisicao("GET", "/api-doc", null);
        assertTrue(pagina, pagina.contains("<h1>Versão v1 - /app/api/v1</h1><h3>/estados</h3>"));
        assertTrue(pagina, pagina.contains("<br/>GET /estados/lista?query_string*"));
        assertTrue(pagina, pagina.contains("sigla: String<br/>limite: Integer<br/>"));
        assertTrue(pagina, pagina.contains("<br/>POST /estados/eco"));
    }
}
