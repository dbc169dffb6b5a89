/*
 * Runs the framework in-process for the tests. iniciar starts, once per JVM, a Jetty on a free
 * loopback port with the Mentawai Controller on "*.action" using this class as application
 * manager, Visao in place of the JSPs, Eco behind the two API filters, and the API doc viewer.
 * abrir and requisicao send HTTP requests through a process-wide CookieManager, so a login's
 * session carries over to later calls. loadActions adds the test actions, forwards for login and
 * denied access, and registers the forms.
 */
package br.dorrorio.teste;

import br.dorrorio.annotations.ActionClass;
import br.dorrorio.annotations.ConsequenceOutput;
import br.dorrorio.annotations.Consequences;
import br.dorrorio.annotations.Permission;
import br.dorrorio.annotations.Schedule;
import br.dorrorio.api.utils.AdvancedApiAccessFilter;
import br.dorrorio.api.utils.ApiAccessFilter;
import br.dorrorio.api.utils.ApiDocViewer;
import br.dorrorio.core.DorrorioApplicationManager;
import br.dorrorio.core.wrappers.UserLoginWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.mentawai.action.BaseLoginAction;
import org.mentawai.core.BaseAction;
import org.mentawai.core.Controller;
import org.mentawai.core.Forward;
import org.mentawai.filter.AuthenticationFilter;
import org.mentawai.filter.AuthorizationFilter;

/**
 * Aplicação de teste: o Controller do Mentawai num Jetty com o DorrorioApplicationManager, e um
 * servlet no lugar das JSPs que escreve a página pedida e os atributos que a action deixou.
 */
public class Aplicacao extends DorrorioApplicationManager {

    /**
     * Used as the permission type on restrito; the constant's name matches the group string
     * "administrador" given at login.
     */
    public enum Papel {
        administrador
    }

    @ActionClass(prefix = "/teste/login", outputs = { @ConsequenceOutput(page = "/logado.jsp") })
    public static class Login extends BaseLoginAction {
        // Stores a user carrying only the given person id, and splits "grupos" on commas:
        // "administrador,consulta" gives two groups.
        public String execute() {
            UserLoginWrapper usuario = new UserLoginWrapper();
            usuario.setIdPessoaFisica(input.getLong("pessoa"));
            setUserSession(usuario);
            setUserGroups(input.getString("grupos").split(","));
            return SUCCESS;
        }

        // Only the group "administrador" may reach restrito.
        @Permission(values = "administrador", type = Papel.class)
        @Consequences(outputs = { @ConsequenceOutput(page = "/restrito.jsp") })
        public String restrito() {
            return SUCCESS;
        }
    }

    @Schedule(delay = 20, unit = TimeUnit.MILLISECONDS)
    @ActionClass(prefix = "/teste/agendada")
    public static class Agendada extends BaseAction {
        /**
         * Counts calls to contar, so a test can see whether the scheduled action ran.
         */
        public static final AtomicInteger EXECUCOES = new AtomicInteger();

        public String contar() {
            EXECUCOES.incrementAndGet();
            return SUCCESS;
        }
    }

    @Override
    public void loadActions() {
        // The framework's own actions load first; the test actions and forwards come after them.
        super.loadActions();
        addActionClass(Login.class);
        addActionClass(Agendada.class);
        // The login and denied outcomes forward to pages that Visao renders, so tests read
        // "view=/login.jsp" or "view=/negado.jsp".
        on(AuthenticationFilter.LOGIN, new Forward("/login.jsp"));
        on(AuthorizationFilter.ACCESSDENIED, new Forward("/negado.jsp"));
        try {
            Formularios.registrar();
        } catch (Exception e) {
            // loadActions cannot throw checked exceptions, so a failing registration is wrapped
            // and stops start-up.
            throw new RuntimeException(e);
        }
    }

    /**
     * Stands in for every JSP: writes the forwarded servlet path and each request attribute as
     * "name=value" lines, e.g. "view=/common/crud/cadastro.jsp", which the tests search.
     */
    static class Visao extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
            res.setContentType("text/plain; charset=UTF-8");
            res.getWriter().println("view=" + req.getServletPath());
            for (String nome : Collections.list(req.getAttributeNames())) {
                res.getWriter().println(nome + "=" + req.getAttribute(nome));
            }
        }
    }

    /** A API dos testes: lê o corpo duas vezes, como um serviço depois do filtro. */
    static class Eco extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
            // An unknown length (negative) reads as an empty body; readFully then takes exactly
            // that many bytes.
            byte[] corpo = new byte[req.getContentLength() < 0 ? 0 : req.getContentLength()];
            new java.io.DataInputStream(req.getInputStream()).readFully(corpo);
            String segunda;
            try {
                // Once getInputStream has been used, the servlet API may refuse getReader with
                // IllegalStateException; the marker text then shows whether the filter's request
                // let the body be read a second time.
                segunda = req.getReader().readLine();
            } catch (IllegalStateException e) {
                segunda = "só uma leitura";
            }
            res.setCharacterEncoding("UTF-8");
            // Answers "ok <method> <body>|<second read>".
            res.getWriter().print("ok " + req.getMethod() + " " + new String(corpo, "UTF-8") + "|" + segunda);
        }
    }

    /** O AdvancedApiAccessFilter da aplicação de teste: guarda os motivos de recusa. */
    public static class AcessoAvancado extends AdvancedApiAccessFilter {
        public static final List<String> RECUSAS = new ArrayList<String>();

        public void notifyError(HttpServletRequest request, Exception e, Object... parameters) {
            // Keeps the first notification parameter as text; String.valueOf writes a null as
            // "null".
            RECUSAS.add(String.valueOf(parameters[0]));
        }
    }

    /**
     * Stays null until the first iniciar; being synchronized, iniciar starts the server only once.
     */
    private static String base = null;

    /** Inicia o Jetty uma vez e devolve o endereço da aplicação. */
    public static synchronized String iniciar() throws Exception {
        if (base == null) {
            // The default cookie handler makes HttpURLConnection send the session cookie back on
            // later requests, so a login holds across calls.
            CookieHandler.setDefault(new CookieManager());
            // Port 0 lets the system pick a free port; the real one is read from the connector
            // after start.
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
            contexto.setContextPath("/app");
            contexto.setResourceBase(System.getProperty("java.io.tmpdir"));
            ServletHolder controller = contexto.addServlet(Controller.class, "*.action");
            controller.setInitParameter("applicationManager", Aplicacao.class.getName());
            // The Controller starts with the server, so the application manager loads before the
            // first request.
            controller.setInitOrder(1);
            contexto.addServlet(new ServletHolder(new Visao()), "*.jsp");
            contexto.addServlet(new ServletHolder(new Eco()), "/api/*");
            contexto.addFilter(ApiAccessFilter.class, "/api/v1/*", EnumSet.of(DispatcherType.REQUEST));
            contexto.addFilter(AcessoAvancado.class, "/api/v2/*", EnumSet.of(DispatcherType.REQUEST));
            ServletHolder doc = contexto.addServlet(ApiDocViewer.class, "/api-doc");
            doc.setInitParameter("packages", "br.dorrorio.teste.api");
            doc.setInitParameter("versions", "v1");
            server.setHandler(contexto);
            server.start();
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
        }
        return base;
    }

    /** Abre a action com os parâmetros (nome, valor, ...) na sessão do "navegador" e devolve a resposta. */
    public static String abrir(String acao, Object... parametros) throws Exception {
        StringBuilder url = new StringBuilder(iniciar()).append(acao);
        // Parameters come as name, value pairs; only values are encoded, so ("a", 1, "b", "c d")
        // gives "?a=1&b=c+d", and an odd count indexes past the end.
        for (int i = 0; i < parametros.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(parametros[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(parametros[i + 1]), "UTF-8"));
        }
        return requisicao("GET", url.toString(), null);
    }

    /** Requisição HTTP com o método, o corpo e os cabeçalhos (nome, valor, ...) dados. */
    public static String requisicao(String metodo, String url, String corpo, String... cabecalhos) throws Exception {
        // A path beginning with "/" is resolved against the started application; anything else is
        // used as a full URL.
        HttpURLConnection conexao = (HttpURLConnection) new URL(url.startsWith("/") ? iniciar() + url : url).openConnection();
        conexao.setRequestMethod(metodo);
        for (int i = 0; i < cabecalhos.length; i += 2) {
            conexao.setRequestProperty(cabecalhos[i], cabecalhos[i + 1]);
        }
        if (corpo != null) {
            conexao.setDoOutput(true);
            conexao.getOutputStream().write(corpo.getBytes("UTF-8"));
        }
        // getResponseCode sends the request; for 400 and above the body is in the error stream,
        // which can be null, hence the check in the loop below.
        InputStream in = conexao.getResponseCode() < 400 ? conexao.getInputStream() : conexao.getErrorStream();
        ByteArrayOutputStream resposta = new ByteArrayOutputStream();
        for (int b = in == null ? -1 : in.read(); b != -1; b = in.read()) {
            resposta.write(b);
        }
        // The answer is the status code, a newline and the body, e.g.
        // "200\nview=/common/crud/pesquisar.jsp".
        return conexao.getResponseCode() + "\n" + resposta.toString("UTF-8");
    }
}
