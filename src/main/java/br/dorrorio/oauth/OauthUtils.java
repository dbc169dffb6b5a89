package br.dorrorio.oauth;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Utilitários do cliente OAuth.
 */
public class OauthUtils {

	/**
	 * Cria o HttpClient usado pelo Unirest nas chamadas ao DorrorioAuth e à central de acessos.
	 */
	public static HttpClient makeClient() {
		return HttpClients.custom().useSystemProperties().build();
	}
}
