/*
 * Exercises CentralAcessosService against the SSO stub that DorrorioAuthServiceTest starts: each
 * test gets a client-credentials token, then finds users by e-mail or login, inserts a user and
 * adds, lists and removes one of its profiles, and checks which exception each bad call raises.
 */
package br.dorrorio.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.dorrorio.exception.ServiceValidationException;
import br.dorrorio.oauth.vo.PerfilCentralVO;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CentralAcessosServiceTest {

    @BeforeClass
    public static void iniciarSubstituto() throws Exception {
        // Reuses the same stub start-up, so the port comes from the same configuration entry the
        // services read.
        DorrorioAuthServiceTest.iniciarSubstituto();
    }

    @Test
    public void usuariosEPerfisNaCentral() throws Exception {
        CentralAcessosService central = new CentralAcessosService();
        String token = new DorrorioAuthService().getAccessTokenByClientCredentials();

        // A user is found by e-mail or by login, the other argument null; an unknown e-mail yields
        // null rather than an exception.
        assertEquals("Maria da Conceição", central.buscarUsuario("maria@exemplo.br", null, token).getNome());
        assertEquals(Long.valueOf(2), central.buscarUsuario(null, "joao", token).getIdUsuario());
        assertNull(central.buscarUsuario("ninguem@exemplo.br", null, token));

        // The new user starts with no profiles, which the empty list confirms.
        Long novo = central.inserirUsuario(300L, false, token);
        assertTrue(central.buscarPerfis(novo, token).isEmpty());
        // formatarRoleName turns "consulta" into the role stored in the central, read back below
        // as "ROLE_EXEMPLO_CONSULTA" under system name "Exemplo".
        central.inserirPerfil(novo, central.formatarRoleName("consulta"), token);
        List<PerfilCentralVO> perfis = central.buscarPerfis(novo, token);
        assertEquals("ROLE_EXEMPLO_CONSULTA", perfis.get(0).getRole());
        assertEquals("Exemplo", perfis.get(0).getNomeSistema());
        central.removerPerfil(novo, "ROLE_EXEMPLO_CONSULTA", token);
        assertTrue(central.buscarPerfis(novo, token).isEmpty());
    }

    @Test
    public void recusas() throws Exception {
        CentralAcessosService central = new CentralAcessosService();
        String token = new DorrorioAuthService().getAccessTokenByClientCredentials();
        try {
            // An unknown role and a call with neither e-mail nor login raise
            // IllegalArgumentException, while an unknown user id and a failed removal raise
            // ServiceValidationException.
            central.inserirPerfil(1L, "ROLE_INEXISTENTE", token);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Role 'ROLE_INEXISTENTE' não encontrada", e.getMessage());
        }
        try {
            central.buscarPerfis(9999L, token);
            fail();
        } catch (ServiceValidationException e) {
            assertEquals("Usuário [id = 9999] não encontrado", e.getMessage());
        }
        try {
            central.removerPerfil(2L, "ROLE_EXEMPLO_ADMINISTRADOR", token);
            fail();
        } catch (ServiceValidationException e) {
            // The prefix includes the double space of the message and must match it exactly.
            assertTrue(e.getMessage().startsWith("Ocorreu um erro ao  remover o perfil"));
        }
        try {
            central.buscarUsuario(null, null, token);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
