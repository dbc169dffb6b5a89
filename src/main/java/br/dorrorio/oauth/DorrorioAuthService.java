/*
 * Talks over HTTP through Unirest to an OAuth authorization server and to a central API, using
 * URLs and client credentials read from configuration when the service is built. The login flow is
 * getRedirectLoginUrl to send the user to the authorize page, then getAccessTokenByCode to
 * exchange the returned code for a token, then getUser and getCategoriaByRole with that token.
 * getAccessTokenByClientCredentials gets a token for the client itself. Server failures surface as
 * ServiceValidationException, and null arguments as IllegalArgumentException.
 */
package br.dorrorio.oauth;

import br.dorrorio.core.ConfigHelper;
import br.dorrorio.core.wrappers.CategoriaWrapper;
import br.dorrorio.core.wrappers.SistemaWrapper;
import br.dorrorio.exception.ServiceValidationException;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DorrorioAuthService {
	private String urlDorrorioAuth;
	private String urlCentralApi;
	private String clientId;
	private String clientSecret;

    /**
     * Each of the four properties must be present or construction fails with a RuntimeException
     * naming the key. The checks run in order, so only the first missing key is reported.
     */
    public DorrorioAuthService()
    {
        this.urlDorrorioAuth = ConfigHelper.get().getString("sso.unespauth");
        if(this.urlDorrorioAuth == null)
            throw new RuntimeException("A propriedade 'sso.unespauth' não foi encontrada no arquivo config.properties.");

        this.urlCentralApi = ConfigHelper.get().getString("sso.centralapi");
        if(this.urlCentralApi == null)
            throw new RuntimeException("A propriedade 'sso.centralapi' não foi encontrada no arquivo config.properties.");

        this.clientId = ConfigHelper.get().getString("oauth.clientId");
        if(this.clientId == null)
            throw new RuntimeException("A propriedade 'oauth.clientId' não foi encontrada no arquivo config.properties.");

        this.clientSecret = ConfigHelper.get().getString("oauth.clientSecret");
        if(this.clientSecret == null)
            throw new RuntimeException("A propriedade 'oauth.clientSecret' não foi encontrada no arquivo config.properties.");

        // The Unirest HTTP client is static, so each construction of this service replaces the
        // client used by every Unirest call in the process.
        Unirest.setHttpClient(OauthUtils.makeClient());
    }

	public String getAccessTokenByCode(String code, String uriRedirect) throws ServiceValidationException
	{
		if(code == null || uriRedirect == null)
			throw new IllegalArgumentException();
		
		String urlToken = this.urlDorrorioAuth.concat("/oauth/token");

        try {
    		// Sends the code as a form post and passes the client credentials twice, as basic auth
    		// and as form fields. Any status other than 200 becomes a generic error, and the
    		// response body is not kept.
    		HttpResponse<JsonNode> jsonResponse = Unirest.post(urlToken)
        				.basicAuth(clientId, clientSecret)
        				.field("code", code)
        				.field("client_id", clientId)
        				.field("client_secret", clientSecret)
        				.field("redirect_uri", uriRedirect)
        				.field("grant_type", "authorization_code")
        				.field("scope", "")
        				.asJson();
    		
        	if(jsonResponse.getStatus() == 200)
        	{
        		JSONObject json = jsonResponse.getBody().getObject();
        		return json.getString("access_token");
        	}
        	else
        	{
        		throw new ServiceValidationException("Ocorreu um erro ao obter o access token");
        	}
        }
        catch(UnirestException e)
        {
        	throw new ServiceValidationException("Ocorreu um erro ao obter o access token", e);
        }
	}
	
	public JSONObject getUser(String accessToken) throws ServiceValidationException
	{
		return getUser(accessToken, false);
	}
	
	/**
	 * With refresh set to true, the same user endpoint is called with refresh=true added as a
	 * query parameter.
	 */
	public JSONObject getUser(String accessToken, boolean refresh) throws ServiceValidationException
	{
		if(accessToken == null)
			throw new IllegalArgumentException();
		
		try {
			String urlUserEndpoint = this.urlDorrorioAuth.concat("/user");

			HttpResponse<JsonNode> jsonUser = null;
			if(!refresh)
			{
				jsonUser = Unirest.get(urlUserEndpoint)
				.header("Authorization", "Bearer " + accessToken)
				.asJson();
			}
			else
			{
				jsonUser = Unirest.get(urlUserEndpoint)
				.header("Authorization", "Bearer " + accessToken)
				.queryString("refresh", "true")
				.asJson();
			}

    		// A status other than 200 leaves the try block and reaches the throw at the end of the
    		// method.
    		if(jsonUser.getStatus() == 200)
    		{
    			return jsonUser.getBody().getObject();
    		}
        }
        catch(UnirestException e)
        {
        	throw new ServiceValidationException("Ocorreu um erro ao obter os dados do usuário", e);
        }
		
		throw new ServiceValidationException("Ocorreu um erro ao obter os dados do usuário");
	}

	public String getRedirectLoginUrl(String uriRedirect)
	{
		if(uriRedirect == null)
			throw new IllegalArgumentException();
		
		try {
			return this.urlDorrorioAuth.concat("/oauth/authorize?client_id=")
					.concat(clientId)
					.concat("&redirect_uri=")
					.concat(URLEncoder.encode(uriRedirect, "UTF-8"))
					.concat("&response_type=code");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public String getClientId()
	{
		return this.clientId;
	}

	public CategoriaWrapper getCategoriaByRole(String role, String accessToken) throws ServiceValidationException
	{
		if(role == null || accessToken == null)
			throw new IllegalArgumentException();

		String url = urlCentralApi.concat("/sistemas/perfis/").concat(role);
        try {
    		HttpResponse<JsonNode> jsonPerfil = Unirest.get(url)
    				.header("Authorization", "Bearer " + accessToken)
    				.asJson();

        	// A 200 builds a CategoriaWrapper from the profile JSON. Its SistemaWrapper gets
        	// nomeSistema as both of its first two arguments and this client id as the third. A
        	// 404 means the role is unknown and yields null, and any other status is an error.
        	if(jsonPerfil.getStatus() == 200)
        	{
            	JSONObject perfil = jsonPerfil.getBody().getObject();

            	CategoriaWrapper categoria = new CategoriaWrapper();
            	categoria.setIdPerfil(perfil.getLong("idPerfil"));
            	categoria.setNome(perfil.getString("nome"));
            	categoria.setDescricao(perfil.getString("descricao"));
            	categoria.setRole(role);
            	categoria.setSistema(new SistemaWrapper(perfil.getString("nomeSistema"), 
            											perfil.getString("nomeSistema"), clientId));
        		return categoria;
        	}
        	else if(jsonPerfil.getStatus() == 404)
        	{
        		return null;
        	}
        	else
        	{
        		throw new ServiceValidationException("Ocorreu um erro ao obter detalhes da role");
        	}
        }
        catch(UnirestException e)
        {
        	throw new ServiceValidationException("Ocorreu um erro ao obter detalhes da role", e);
        }

	}

	public String getAccessTokenByClientCredentials() throws ServiceValidationException
	{
		try {
			HttpResponse<JsonNode> jsonResponse = Unirest
					.post(this.urlDorrorioAuth.concat("/oauth/token"))
					.basicAuth(this.clientId, this.clientSecret)
					.field("grant_type", "client_credentials")
					.asJson();
			
			// A 401 is reported as a bad client id or secret. A 200 returns the token unless it is
			// blank. Any other status falls through to the generic error at the end of the method.
			if (jsonResponse.getStatus() == 401) {
				throw new ServiceValidationException(
						"Erro ao autenticar no DorrorioAuth: Client Id ou Client Secret inválido(a)");
			}

			if (jsonResponse.getStatus() == 200) {
				JSONObject json = new JSONObject(jsonResponse.getBody().toString());

				String accessToken = json.getString("access_token");
				if(accessToken.equals("")) {
					throw new ServiceValidationException(
							"Erro ao autenticar no DorrorioAuth: Ocorreu um erro ao  obter o Access Token via Client Credentials ");
				}
				
				return accessToken;
			}
		} catch (UnirestException e) {
			throw new ServiceValidationException("Erro insperado ao autenticar no DorrorioAuth", e);
		}

		throw new ServiceValidationException("Erro insperado ao autenticar no DorrorioAuth");
	}

}
