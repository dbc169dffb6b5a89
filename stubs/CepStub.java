/*
 * Substituto (stand-in) do serviço web de CEP (web_cep.php?cep=..&formato=xml) que o
 * CepWebServiceClient consulta. Responde o XML que o ConsultaCepWS lê a partir dos CEPs de
 * stubs/ceps.properties (resultado 0 para um CEP que não está lá).
 * Uso, da raiz do projeto: java stubs/CepStub.java <porta>
 * e aponte a aplicação para ele: -Dcep.url=http://127.0.0.1:<porta>/web_cep.php
 */
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Serves /web_cep.php at the port in args[0]. The cep parameter is cut to digits and looked up in
 * stubs/ceps.properties. A found entry's first five ';' fields become address tags with resultado
 * 1; otherwise resultado is 0, in ISO-8859-1 XML.
 */
public class CepStub {

    public static void main(String[] args) throws Exception {
        Properties ceps = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/ceps.properties"), StandardCharsets.UTF_8)) {
            ceps.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/web_cep.php", troca -> {
            String cep = "";
            String query = troca.getRequestURI().getRawQuery();
            for (String par : (query == null ? "" : query).split("&")) {
                if (par.startsWith("cep=")) {
                    cep = URLDecoder.decode(par.substring(4), "UTF-8").replaceAll("[^0-9]", "");
                }
            }
            String dados = ceps.getProperty(cep);
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<webservicecep>\n");
            if (dados == null) {
                xml.append("<resultado>0</resultado>\n<resultado_txt>sucesso - cep não encontrado</resultado_txt>\n");
            } else {
                String[] campos = dados.split(";");
                String[] nomes = { "tipo_logradouro", "logradouro", "bairro", "uf", "cidade" };
                for (int i = 0; i < nomes.length; i++) {
                    xml.append('<').append(nomes[i]).append('>').append(campos[i]).append("</").append(nomes[i]).append(">\n");
                }
                xml.append("<resultado>1</resultado>\n<resultado_txt>sucesso - cep completo</resultado_txt>\n");
            }
            byte[] corpo = xml.append("</webservicecep>\n").toString().getBytes(StandardCharsets.ISO_8859_1);
            troca.getResponseHeaders().set("Content-Type", "text/xml; charset=iso-8859-1");
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(corpo);
            }
        });
        server.start();
        System.out.println("CepStub em http://127.0.0.1:" + args[0] + "/web_cep.php");
    }
}
