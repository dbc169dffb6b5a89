/*
 * Substituto (stand-in) do servidor de sign-in DorrorioAuth (OAuth) e da API da central de
 * acessos, com os endpoints que DorrorioAuthService e CentralAcessosService chamam e os campos
 * JSON que eles leem. Guarda clientes, perfis e usuários em memória, lidos de
 * stubs/sso-dados.properties. Não há tela de login: /oauth/authorize entra como o usuário do
 * parâmetro 'login' (ou o primeiro do arquivo) e redireciona com o código.
 * Uso, da raiz do projeto: java stubs/SsoStub.java <porta>
 * e no config.properties: sso.unespauth=http://127.0.0.1:<porta> e sso.centralapi=http://127.0.0.1:<porta>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsoStub {

    static final Map<String, String> clientes = new HashMap<>();
    static final Map<Long, String[]> perfis = new TreeMap<>();
    static final Map<Long, String[]> usuarios = new TreeMap<>();
    static final Map<Long, List<Long>> perfisDoUsuario = new HashMap<>();
    static final Map<String, Long> codigos = new HashMap<>();
    static final Map<String, Long> tokens = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Properties dados = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/sso-dados.properties"), StandardCharsets.UTF_8)) {
            dados.load(in);
        }
        for (String chave : dados.stringPropertyNames()) {
            String valor = dados.getProperty(chave);
            String id = chave.substring(chave.indexOf('.') + 1);
            if (chave.startsWith("cliente.")) {
                clientes.put(id, valor);
            } else if (chave.startsWith("perfil.")) {
                perfis.put(Long.valueOf(id), valor.split(";"));
            } else if (chave.startsWith("usuario.")) {
                String[] u = valor.split(";");
                usuarios.put(Long.valueOf(id), u);
                List<Long> lista = new ArrayList<>();
                for (String p : (u.length > 4 ? u[4] : "").split(",")) {
                    if (!p.isEmpty()) {
                        lista.add(Long.valueOf(p));
                    }
                }
                perfisDoUsuario.put(Long.valueOf(id), lista);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", troca -> {
            try {
                atender(troca);
            } catch (Exception e) {
                responder(troca, 500, "{\"erro\":" + texto(e.toString()) + "}");
            }
        });
        server.start();
        System.out.println("SsoStub em http://127.0.0.1:" + args[0]);
    }

    static synchronized void atender(HttpExchange troca) throws Exception {
        String metodo = troca.getRequestMethod();
        String caminho = troca.getRequestURI().getPath();
        Map<String, String> params = parametros(troca.getRequestURI().getRawQuery());
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (caminho.equals("/oauth/authorize")) {
            String login = params.get("login");
            Long usuario = login == null ? usuarios.keySet().iterator().next() : null;
            for (Map.Entry<Long, String[]> u : usuarios.entrySet()) {
                if (u.getValue()[0].equals(login)) {
                    usuario = u.getKey();
                }
            }
            if (!clientes.containsKey(params.get("client_id")) || usuario == null || params.get("redirect_uri") == null) {
                responder(troca, 400, "{\"error\":\"invalid_request\"}");
                return;
            }
            String codigo = UUID.randomUUID().toString();
            codigos.put(codigo, usuario);
            String destino = params.get("redirect_uri");
            // The redirect carries only the code. A state parameter sent to /oauth/authorize is
            // dropped here, while OAuth 2.0 requires the server to return it unchanged.
            troca.getResponseHeaders().set("Location", destino + (destino.contains("?") ? "&" : "?") + "code=" + codigo);
            troca.sendResponseHeaders(302, -1);
            troca.close();
            return;
        }
        if (caminho.equals("/oauth/token") && metodo.equals("POST")) {
            Map<String, String> campos = parametros(corpo);
            String autorizacao = troca.getRequestHeaders().getFirst("Authorization");
            if (autorizacao != null && autorizacao.startsWith("Basic ")) {
                // The Basic credentials are not form-url-decoded, as OAuth 2.0 requires, so a
                // client id or secret with encoded characters won't match here.
                String[] par = new String(Base64.getDecoder().decode(autorizacao.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                campos.put("client_id", par[0]);
                campos.put("client_secret", par.length > 1 ? par[1] : "");
            }
            String segredo = clientes.get(campos.get("client_id"));
            if (segredo == null || !segredo.equals(campos.get("client_secret"))) {
                responder(troca, 401, "{\"error\":\"invalid_client\"}");
                return;
            }
            Long usuario = -1L;
            if ("authorization_code".equals(campos.get("grant_type"))) {
                // The code is redeemed without checking that it was issued to this client_id or
                // for the same redirect_uri, both of which an OAuth 2.0 token endpoint must
                // verify.
                usuario = codigos.remove(campos.get("code"));
                if (usuario == null) {
                    responder(troca, 400, "{\"error\":\"invalid_grant\"}");
                    return;
                }
            } else if (!"client_credentials".equals(campos.get("grant_type"))) {
                responder(troca, 400, "{\"error\":\"unsupported_grant_type\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, usuario);
            responder(troca, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}");
            return;
        }
        String autorizacao = troca.getRequestHeaders().getFirst("Authorization");
        Long dono = autorizacao == null ? null : tokens.get(autorizacao.replaceFirst("^Bearer ", ""));
        if (dono == null) {
            responder(troca, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        Matcher m;
        if (caminho.equals("/user") && usuarios.containsKey(dono)) {
            StringBuilder roles = new StringBuilder();
            for (Long p : perfisDoUsuario.get(dono)) {
                roles.append(roles.length() == 0 ? "" : ",").append(texto(perfis.get(p)[0]));
            }
            responder(troca, 200, usuario(dono).replaceFirst("}$", ",\"roles\":[" + roles + "]}"));
        } else if ((m = Pattern.compile("/sistemas/perfis/([^/]+)").matcher(caminho)).matches()) {
            for (Map.Entry<Long, String[]> p : perfis.entrySet()) {
                if (p.getValue()[0].equals(m.group(1))) {
                    responder(troca, 200, perfil(p.getKey()));
                    return;
                }
            }
            responder(troca, 404, "{}");
        } else if (caminho.equals("/usuarios") && metodo.equals("GET")) {
            StringBuilder lista = new StringBuilder();
            for (Map.Entry<Long, String[]> u : usuarios.entrySet()) {
                if (u.getValue()[2].equals(params.get("email")) || u.getValue()[0].equals(params.get("identificacao"))) {
                    lista.append(lista.length() == 0 ? "" : ",").append(usuario(u.getKey()));
                }
            }
            responder(troca, 200, "[" + lista + "]");
        } else if (caminho.equals("/usuarios") && metodo.equals("POST")) {
            Matcher pessoa = Pattern.compile("\"idPessoaFisica\"\\s*:\\s*(\\d+)").matcher(corpo);
            if (!pessoa.find()) {
                responder(troca, 400, "{}");
                return;
            }
            long id = usuarios.isEmpty() ? 1 : ((TreeMap<Long, String[]>) usuarios).lastKey() + 1;
            usuarios.put(id, new String[] { "pf" + pessoa.group(1), "", "", pessoa.group(1) });
            perfisDoUsuario.put(id, new ArrayList<>());
            responder(troca, 200, "{\"idUsuario\":" + id + "}");
        } else if ((m = Pattern.compile("/usuarios/(\\d+)/perfis(?:/(\\d+))?").matcher(caminho)).matches()
                && usuarios.containsKey(Long.valueOf(m.group(1)))) {
            List<Long> lista = perfisDoUsuario.get(Long.valueOf(m.group(1)));
            if (m.group(2) == null && metodo.equals("GET")) {
                StringBuilder json = new StringBuilder();
                for (Long p : lista) {
                    json.append(json.length() == 0 ? "" : ",").append(perfil(p));
                }
                responder(troca, 200, "[" + json + "]");
            } else if (m.group(2) != null && perfis.containsKey(Long.valueOf(m.group(2))) && metodo.equals("POST")) {
                if (!lista.contains(Long.valueOf(m.group(2)))) {
                    lista.add(Long.valueOf(m.group(2)));
                }
                responder(troca, 200, "{}");
            } else if (m.group(2) != null && metodo.equals("DELETE") && lista.remove(Long.valueOf(m.group(2)))) {
                responder(troca, 200, "{}");
            } else {
                responder(troca, 404, "{}");
            }
        } else {
            responder(troca, 404, "{}");
        }
    }

    static String usuario(Long id) {
        String[] u = usuarios.get(id);
        return "{\"idUsuario\":" + id + ",\"identificacao\":" + texto(u[0]) + ",\"nome\":" + texto(u[1])
                + ",\"email\":" + texto(u[2]) + ",\"idPessoaFisica\":" + u[3] + ",\"ativo\":true}";
    }

    static String perfil(Long id) {
        String[] p = perfis.get(id);
        return "{\"idPerfil\":" + id + ",\"authority\":" + texto(p[0]) + ",\"nome\":" + texto(p[1]) + ",\"descricao\":"
                + texto(p[2]) + ",\"idSistema\":" + p[3] + ",\"nomeSistema\":" + texto(p[4]) + "}";
    }

    static String texto(String valor) {
        return valor == null || valor.isEmpty() ? "null" : "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> parametros(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String par : (query == null ? "" : query).split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        return params;
    }

    static void responder(HttpExchange troca, int status, String json) throws java.io.IOException {
        byte[] corpo = json.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }
}
