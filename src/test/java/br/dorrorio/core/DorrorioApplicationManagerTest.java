/*
 * Checks, through the test application, that annotated actions are registered with their
 * consequences and group permission, and that schedule classes run repeatedly on their interval.
 */
package br.dorrorio.core;

import static org.junit.Assert.assertTrue;

import br.dorrorio.teste.Aplicacao;

import org.junit.Test;

public class DorrorioApplicationManagerTest {

    @Test
    public void registraAsActionsAnotadasComConsequenciasEPermissao() throws Exception {
        // A login with group "consulta" is sent to /negado.jsp on the restricted action. A login
        // with "administrador" reaches /restrito.jsp.
        String resposta = Aplicacao.abrir("/teste/login.action", "pessoa", 1, "grupos", "consulta");
        assertTrue(resposta, resposta.contains("view=/logado.jsp"));
        resposta = Aplicacao.abrir("/teste/login.restrito.action");
        assertTrue(resposta, resposta.contains("view=/negado.jsp"));

        Aplicacao.abrir("/teste/login.action", "pessoa", 1, "grupos", "administrador");
        resposta = Aplicacao.abrir("/teste/login.restrito.action");
        assertTrue(resposta, resposta.contains("view=/restrito.jsp"));
    }

    @Test
    public void executaAsClassesScheduleNoIntervalo() throws Exception {
        Aplicacao.iniciar();
        int antes = Aplicacao.Agendada.EXECUCOES.get();
        // Waits 300 ms and expects at least three new runs in that time.
        Thread.sleep(300);
        assertTrue(Aplicacao.Agendada.EXECUCOES.get() >= antes + 3);
    }
}
