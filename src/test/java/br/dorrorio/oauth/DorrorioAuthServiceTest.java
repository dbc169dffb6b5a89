/*
 * Tests DorrorioAuthService's authorization-code login against a local SSO stub started once on
 * the port of the configured "sso.unespauth" URL. codigo follows the login URL as a browser would
 * but stops at the redirect to take the code, which is then exchanged for a token used to read the
 * user and the category of a role. The refusals test swaps the shared client secret in
 * ConfigHelper and restores it afterwards.
 */
package br.dorrorio.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.dorrorio.core.ConfigHelper;
import br.dorrorio.core.wrappers.CategoriaWrapper;
import br.dorrorio.exception.ServiceValidationException;
import br.dorrorio.teste.Substitutos;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class DorrorioAuthServiceTest {

    /**
     * The same redirect address must be given to getRedirectLoginUrl and to getAccessTokenByCode,
     * and codigo checks the redirect against it.
     */
    static final String RETORNO = "http://127.0.0.1/app/login.action";

    @BeforeClass
    public static void iniciarSubstituto() throws Exception {
        // The stub listens on the port of the URL the service reads; URL.getPort returns -1 if
        // that URL names no port.
        Substitutos.iniciar("SsoStub", new URL(ConfigHelper.get().getString("sso.unespauth")).getPort());
    }

    /** Segue o endereço de login como o navegador e devolve o código do redirecionamento. */
    static String codigo(String urlLogin) throws Exception {
        HttpURLConnection conexao = (HttpURLConnection) new URL(urlLogin).openConnection();
        // Without this the connection would follow the 302 to RETORNO and the code in Location
        // would be lost.
        conexao.setInstanceFollowRedirects(false);
        assertEquals(302, conexao.getResponseCode());
        String destino = conexao.getHeaderField("Location");
        assertTrue(destino, destino.startsWith(RETORNO + "?code="));
        // Takes everything after "code=", five characters long: ".../login.action?code=abc" gives
        // "abc".
        return destino.substring(destino.indexOf("code=") + 5);
    }

    @Test
    public void loginPeloCodigoEDadosDoUsuario() throws Exception {
        DorrorioAuthService auth = new DorrorioAuthService();
        // "&login=joao" is appended because the login URL already has a query string; it picks the
        // user the stub logs in.
        String token = auth.getAccessTokenByCode(codigo(auth.getRedirectLoginUrl(RETORNO) + "&login=joao"), RETORNO);

        JSONObject usuario = auth.getUser(token);
        assertEquals("João Pereira", usuario.getString("nome"));
        assertEquals("ROLE_EXEMPLO_CONSULTA", usuario.getJSONArray("roles").getString(0));
        // The two-argument getUser, with true, returns data that include idPessoaFisica.
        assertEquals(200L, auth.getUser(token, true).getLong("idPessoaFisica"));

        CategoriaWrapper categoria = auth.getCategoriaByRole("ROLE_EXEMPLO_ADMINISTRADOR", token);
        assertEquals(1L, categoria.getIdPerfil());
        assertEquals("Administrador do sistema", categoria.getDescricao());
        // An unknown role gives null here, unlike CentralAcessosService.inserirPerfil, which
        // throws.
        assertNull(auth.getCategoriaByRole("ROLE_INEXISTENTE", token));

        assertTrue(auth.getAccessTokenByClientCredentials().length() > 0);
    }

    @Test
    public void recusas() throws Exception {
        DorrorioAuthService auth = new DorrorioAuthService();
        try {
            auth.getAccessTokenByCode("codigo-inventado", RETORNO);
            fail();
        } catch (ServiceValidationException e) {
            assertEquals("Ocorreu um erro ao obter o access token", e.getMessage());
        }
        try {
            auth.getUser("token-inventado");
            fail();
        } catch (ServiceValidationException e) {
            assertEquals("Ocorreu um erro ao obter os dados do usuário", e.getMessage());
        }
        try {
            auth.getUser(null);
            fail();
        } catch (IllegalArgumentException e) {
        }
        // ConfigHelper is shared by the JVM, so the wrong secret must be undone in finally; a new
        // DorrorioAuthService is built only after the change.
        ConfigHelper.get().setProperty("oauth.clientSecret", "errado");
        try {
            new DorrorioAuthService().getAccessTokenByClientCredentials();
            fail();
        } catch (ServiceValidationException e) {
            assertTrue(e.getMessage().contains("Client Id ou Client Secret inválido(a)"));
        } finally {
            // The value is written back as "segredo", not as whatever was there before, so other
            // tests depend on it being that value.
            ConfigHelper.get().setProperty("oauth.clientSecret", "segredo");
        }
    }
}
