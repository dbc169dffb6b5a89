/*
 * Runs CepStub on a free local port and points the cep.url system property at it. It then checks
 * ConsultaCepWS.consultar for a listed CEP, an unlisted one, a blank one and an address where
 * nothing listens.
 */
package br.dorrorio.webservices.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.dorrorio.teste.Substitutos;

import java.net.ServerSocket;

import org.junit.Test;

public class ConsultaCepWSTest {

    /**
     * Port 0 lets the operating system pick a free port. The socket is closed before the port is
     * used, so another process could take it in the meantime.
     */
    private static int portaLivre() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void consultaOEnderecoPeloCep() throws Exception {
        int porta = portaLivre();
        Substitutos.iniciar("CepStub", porta);
        System.setProperty("cep.url", "http://127.0.0.1:" + porta + "/web_cep.php");

        assertArrayEquals(new String[] { "Praça", "da Sé", "Sé", "SP", "São Paulo", null, "" },
                ConsultaCepWS.consultar("01001-000"));
        assertEquals("CEP não encontrado", ConsultaCepWS.consultar("99999-999")[ConsultaCepWS.ERRO]);
        assertEquals("CEP não encontrado", ConsultaCepWS.consultar(" ")[ConsultaCepWS.ERRO]);

        // A new free port with no server behind it makes the connection fail, which must produce
        // the unavailable message.
        System.setProperty("cep.url", "http://127.0.0.1:" + portaLivre() + "/web_cep.php");
        assertEquals("Serviço de consulta de CEP temporariamente indisponível",
                ConsultaCepWS.consultar("01001-000")[ConsultaCepWS.ERRO]);
    }
}
