package br.dorrorio.webservices.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 *
 * Classe responsável por fazer a requisição do endereço pelo CEP e  
 * retornar uma string com a resposta do serviço: <code>consumir(cep)</code>
 * 
 */
public class CepWebServiceClient implements Serializable
{

    private static final long serialVersionUID = 5773119591299833066L;
    private final static String INFOCEP = "INFO_CEP";
    /** Endereço do serviço; a propriedade de sistema 'cep.url' o substitui (p. ex. pelo substituto de stubs/). */
    private final static String URL_SERVICO = "http://cep.republicavirtual.com.br/web_cep.php";
    /**
     * INFO_CEP is replaced by the URL-encoded CEP.
     */
    private final static String PARAMETROS = "?cep="+INFOCEP+"&formato=xml";

    /**
     * Faz a requisição do endereço pelo CEP.
     * 
     * @param cep - O CEP informado pelo usuário.
     * @return Uma <em>string</em> no formato XML com todas as informações do endereço.
     * @throws IOException em caso de erro de comunicação com o serviço ou com a Internet
     * 
     */
    public static String consumir(String cep)	throws IOException{
    	
		// Connection or HTTP error statuses surface as IOException from getInputStream.
		return getRetornoXml(conectar(cep));
    }
    
	private static HttpURLConnection conectar(String cep) throws IOException{
				
		// The system property cep.url, read on every call, overrides the service address.
		URL urlConnection = new URL(System.getProperty("cep.url", URL_SERVICO) + PARAMETROS.replace(INFOCEP, URLEncoder.encode(cep, "UTF-8")));
		
        HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
        connection.setRequestProperty("Request-Method", "GET");
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.connect();

        return connection;
	}
	
	private static String getRetornoXml(HttpURLConnection connection) throws IOException{
		
		// Decoded as ISO-8859-1 whatever the response headers say.
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( connection.getInputStream(), Charset.forName("iso-8859-1")));

        StringBuffer retornoXml = new StringBuffer( 10000 );

        String s = "";

        try {
            // Lines are joined without separators, which XML parsing tolerates.
            while (null != ((s = bufferedReader.readLine()))) {
                retornoXml.append( s );
            }
        } finally {
            bufferedReader.close();
        }

        return retornoXml.toString();
	}

}
