package br.dorrorio.teste;

import br.dorrorio.annotations.ActionClass;
import br.dorrorio.annotations.ConsequenceOutput;
import br.dorrorio.annotations.ConsequenceType;
import br.dorrorio.annotations.Consequences;
import br.dorrorio.annotations.Permission;
import br.dorrorio.annotations.Schedule;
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
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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

    public enum Papel {
        administrador
    }

    @ActionClass(prefix = "/teste/login", outputs = { @ConsequenceOutput(page = "/logado.jsp") })
    public static class Login extends BaseLoginAction {
        public String execute() {
            UserLoginWrapper usuario = new UserLoginWrapper();
            usuario.setIdPessoaFisica(input.getLong("pessoa"));
            setUserSession(usuario);
            setUserGroups(input.getString("grupos").split(","));
            return SUCCESS;
        }

        @Permission(values = "administrador", type = Papel.class)
        @Consequences(outputs = { @ConsequenceOutput(page = "/restrito.jsp"),
                @ConsequenceOutput(result = "error", type = ConsequenceType.CHAIN, page = "teste/login.restrito") })
        public String restrito() {
            if (input.getValue("voltar") != null && input.getValue("voltou") == null) {
                input.setValue("voltou", "sim");
                return ERROR;
            }
            output.setValue("voltou", input.getValue("voltou"));
            return SUCCESS;
        }
    }

    @Schedule(delay = 20, unit = TimeUnit.MILLISECONDS)
    @ActionClass(prefix = "/teste/agendada")
    public static class Agendada extends BaseAction {
        public static final AtomicInteger EXECUCOES = new AtomicInteger();

        public String contar() {
            EXECUCOES.incrementAndGet();
            return SUCCESS;
        }
    }

    @Override
    public void loadActions() {
        super.loadActions();
        addActionClass(Login.class);
        addActionClass(Agendada.class);
        on(AuthenticationFilter.LOGIN, new Forward("/login.jsp"));
        on(AuthorizationFilter.ACCESSDENIED, new Forward("/negado.jsp"));
        try {
            Formularios.registrar();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static class Visao extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
            res.setContentType("text/plain; charset=UTF-8");
            res.getWriter().println("view=" + req.getServletPath());
            for (String nome : Collections.list(req.getAttributeNames())) {
                res.getWriter().println(nome + "=" + req.getAttribute(nome));
            }
        }
    }

    private static String base = null;

    /** Inicia o Jetty uma vez e devolve o endereço da aplicação. */
    public static synchronized String iniciar() throws Exception {
        if (base == null) {
            CookieHandler.setDefault(new CookieManager());
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
            contexto.setContextPath("/app");
            contexto.setResourceBase(System.getProperty("java.io.tmpdir"));
            ServletHolder controller = contexto.addServlet(Controller.class, "*.action");
            controller.setInitParameter("applicationManager", Aplicacao.class.getName());
            controller.setInitOrder(1);
            contexto.addServlet(new ServletHolder(new Visao()), "*.jsp");
            server.setHandler(contexto);
            server.start();
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
        }
        return base;
    }

    /** Abre a action com os parâmetros (nome, valor, ...) na sessão do "navegador" e devolve a resposta. */
    public static String abrir(String acao, Object... parametros) throws Exception {
        StringBuilder url = new StringBuilder(iniciar()).append(acao);
        for (int i = 0; i < parametros.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(parametros[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(parametros[i + 1]), "UTF-8"));
        }
        HttpURLConnection conexao = (HttpURLConnection) new URL(url.toString()).openConnection();
        InputStream in = conexao.getResponseCode() < 400 ? conexao.getInputStream() : conexao.getErrorStream();
        ByteArrayOutputStream corpo = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            corpo.write(b);
        }
        return conexao.getResponseCode() + "\n" + corpo.toString("UTF-8");
    }
}
