/*
 * Integration tests for the API access filters and for ApiDocViewer, run against the test
 * application started by Aplicacao. The v1 test checks the host allow list, including that a
 * client-sent X-FORWARDED-FOR header does not admit another host. The v2 test checks refusals by
 * token, IP and HTTP method, and the messages collected in Aplicacao.AcessoAvancado.RECUSAS. The
 * doc tests render the page through the application and also by calling doGet directly, with proxy
 * request and response objects and an isolated class loader.
 */
package br.dorrorio.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.dorrorio.teste.Aplicacao;
import br.dorrorio.teste.api.EstadoRecurso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class ApiAccessFiltersTest {

    /** Outro endereço desta máquina, fora dos hosts permitidos. */
    private static final String OUTRO_IP = "127.0.0.2";

    /** GET feito a partir do endereço local dado, com os cabeçalhos (nome, valor, ...); devolve o status. */
    private static int requisicaoDe(String origem, String caminho, String... cabecalhos) throws Exception {
        URL url = new URL(Aplicacao.iniciar() + caminho);
        // The socket is bound to the local address origem, with port 0 meaning any free port, so
        // the server sees origem as the remote address.
        Socket socket = new Socket(url.getHost(), url.getPort(), InetAddress.getByName(origem), 0);
        try {
            // A raw HTTP/1.0 request is sent, so the headers go out exactly as given and the
            // server closes the connection after its reply.
            StringBuilder pedido = new StringBuilder("GET " + url.getPath() + " HTTP/1.0\r\nHost: " + url.getHost() + "\r\n");
            // The headers are read in name/value pairs. An odd count fails at cabecalhos[i + 1].
            for (int i = 0; i < cabecalhos.length; i += 2) {
                pedido.append(cabecalhos[i]).append(": ").append(cabecalhos[i + 1]).append("\r\n");
            }
            socket.getOutputStream().write(pedido.append("\r\n").toString().getBytes("UTF-8"));
            // Only the status line is read. For example, "HTTP/1.1 403 Forbidden" split on spaces
            // gives "403" at index 1.
            return Integer.parseInt(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine().split(" ")[1]);
        } finally {
            socket.close();
        }
    }

    @Test
    public void apiAccessFilterPermiteSoOsHostsConfigurados() throws Exception {
        // The same path is reached from the permitted local host and is accepted with 200.
        assertEquals("200\nok GET |só uma leitura", Aplicacao.requisicao("GET", "/api/v1/estados", null));
        assertEquals(403, requisicaoDe(OUTRO_IP, "/api/v1/estados"));
        // o cabeçalho X-FORWARDED-FOR vem do cliente: não passa outro host por um permitido
        assertEquals(403, requisicaoDe(OUTRO_IP, "/api/v1/estados", "X-FORWARDED-FOR", "127.0.0.1"));
    }

    @Test
    public void advancedApiAccessFilterPorTokenIpEMetodo() throws Exception {
        // The body appears twice in the expected text, which shows the resource still received it
        // after the v2 filter had read it.
        assertEquals("200\nok POST corpo lido duas vezes|corpo lido duas vezes",
                Aplicacao.requisicao("POST", "/api/v2/estados/eco", "corpo lido duas vezes", "token", "chave-teste"));
        // Clears refusals from earlier requests, so only the three below are compared.
        Aplicacao.AcessoAvancado.RECUSAS.clear();
        assertTrue(Aplicacao.requisicao("GET", "/api/v2/estados", null, "token", "inventado").startsWith("401"));
        // A valid token sent from a host outside the list is refused for its IP, even with a
        // forwarded header naming an allowed host.
        assertEquals(401, requisicaoDe(OUTRO_IP, "/api/v2/estados", "token", "chave-teste", "X-FORWARDED-FOR", "127.0.0.1"));
        assertTrue(Aplicacao.requisicao("DELETE", "/api/v2/estados", null, "token", "chave-teste").startsWith("401"));
        // Each refusal is recorded in the same order as the three failing requests above: token,
        // then IP, then method.
        assertEquals(Arrays.asList("- Token não autorizado \n", "- IP não autorizado \n", "- Método HTTP não autorizado \n"),
                Aplicacao.AcessoAvancado.RECUSAS);
    }

    @Test
    public void apiDocViewerListaOsRecursos() throws Exception {
        String pagina = Aplicacao.requisicao("GET", "/api-doc", null);
        // The page uses context path /app and version v1 as the heading for the /estados resource.
        assertTrue(pagina, pagina.contains("<h1>Versão v1 - /app/api/v1</h1><h3>/estados</h3>"));
        assertTrue(pagina, pagina.contains("<br/>GET /estados/lista?query_string*"));
        assertTrue(pagina, pagina.contains("sigla: String<br/>limite: Integer<br/>"));
        assertTrue(pagina, pagina.contains("<br/>POST /estados/eco"));
    }

    @Test
    public void apiDocViewerLeClassesDePastaComEspacosOuDeJar() throws Exception {
        // The folder name contains spaces, and the same class is placed both as a loose file and
        // inside a jar, so the viewer must find classes in both kinds of classpath entry.
        File pasta = new File(System.getProperty("java.io.tmpdir"), "doc com espacos " + System.nanoTime());
        File classe = new File(pasta, "br/dorrorio/teste/api/EstadoRecurso.class");
        classe.getParentFile().mkdirs();
        Files.copy(EstadoRecurso.class.getResourceAsStream("EstadoRecurso.class"), classe.toPath());
        File jar = new File(pasta, "recursos.jar");
        JarOutputStream saida = new JarOutputStream(new FileOutputStream(jar));
        // The directory entry is written before the class entry, as a jar built by the usual tools
        // would have it.
        saida.putNextEntry(new JarEntry("br/dorrorio/teste/api/"));
        saida.putNextEntry(new JarEntry("br/dorrorio/teste/api/EstadoRecurso.class"));
        Files.copy(classe.toPath(), saida);
        saida.close();

        final StringWriter pagina = new StringWriter();
        final PrintWriter escritor = new PrintWriter(pagina);
        InvocationHandler servidor = new InvocationHandler() {
            public Object invoke(Object proxy, Method metodo, Object[] args) {
                // Only getWriter and getContextPath need real answers for doGet here. Every other
                // call on either proxy returns null.
                return metodo.getName().equals("getWriter") ? escritor : metodo.getName().equals("getContextPath") ? "/app" : null;
            }
        };
        ApiDocViewer viewer = new ApiDocViewer() {
            public String getInitParameter(String nome) {
                // The "packages" parameter selects the scanned package. Any other parameter name
                // gets "v1".
                return nome.equals("packages") ? "br.dorrorio.teste.api" : "v1";
            }
        };
        ClassLoader anterior = Thread.currentThread().getContextClassLoader();
        for (URL origem : new URL[] { pasta.toURI().toURL(), jar.toURI().toURL() }) {
            // Empties the buffer, so each assertion sees only the output of its own run.
            pagina.getBuffer().setLength(0);
            // With a null parent, the loader sees only bootstrap classes plus origem, so the
            // resource class can come only from the folder or the jar under test.
            Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { origem }, null));
            try {
                viewer.doGet((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, servidor),
                        (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class }, servidor));
            } finally {
                // Restored in finally, so later tests keep the original context class loader even
                // if doGet throws.
                Thread.currentThread().setContextClassLoader(anterior);
            }
            assertTrue(origem + ": " + pagina, pagina.toString().contains("<h3>/estados</h3><br/>GET /estados/lista"));
        }
    }
}
