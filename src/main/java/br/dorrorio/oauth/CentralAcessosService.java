/*
 * Wraps a remote user-and-profile REST API in blocking Unirest calls: it creates users, attaches
 * or detaches profiles, looks up one user by email or identification, and lists a user's profiles.
 * Every HTTP request sends the caller's bearer token in the Authorization header, and the token is
 * passed in on each call rather than stored. The profile changes first resolve a role name to a
 * profile id through DorrorioAuthService and then call the central API. Non-200 responses and
 * transport failures reach the caller as ServiceValidationException.
 */
package br.dorrorio.oauth;

import br.dorrorio.core.ConfigHelper;
import br.dorrorio.core.wrappers.CategoriaWrapper;
import br.dorrorio.exception.ServiceValidationException;
import br.dorrorio.oauth.vo.PerfilCentralVO;
import br.dorrorio.oauth.vo.UsuarioCentralVO;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CentralAcessosService {
	private String urlDorrorioAuth;
	/**
	 * Base URL that every request path is appended to, as in base + "/usuarios"; no separator is
	 * added, so a trailing slash here would give a double slash.
	 */
	private String urlCentralApi;
	/**
	 * Used only by formatarRoleName to build the system-specific role prefix.
	 */
	private String clientId;
	private String clientSecret;
	
	/**
	 * Resolves role names to profile records before the profile endpoints are called; one instance
	 * is created per service.
	 */
	private DorrorioAuthService dorrorioAuthService;

    /**
     * Reads the four settings in order and throws RuntimeException at the first one that is null,
     * so a missing key stops construction before the auth service is created.
     */
    public CentralAcessosService() {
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

    	this.dorrorioAuthService = new DorrorioAuthService();
    }

	/**
	 * Creates a user for the given person id and returns the id the API assigns. Only status 200
	 * counts as success; any other status, including other 2xx codes, throws
	 * ServiceValidationException. A transport failure also throws it, with the original error kept
	 * as the cause.
	 */
	public Long inserirUsuario(long idPessoaFisica, boolean notificarPorEmail, String accessToken) throws ServiceValidationException
	{
		String url = urlCentralApi.concat("/usuarios");

        try {
        	// Produces a JSON body such as {"idPessoaFisica": 42, "notificarPorEmail": true}.
        	JSONObject body = new JSONObject();
        	body.put("idPessoaFisica", idPessoaFisica);
        	body.put("notificarPorEmail", notificarPorEmail);
        	
    		HttpResponse<JsonNode> jsonUsuario = Unirest.post(url)
        				.header("Authorization", "Bearer " + accessToken)
        				.header("Content-Type", "application/json")
        				.body(body)
        				.asJson();
    		if(jsonUsuario.getStatus() == 200)
        	{
        		JSONObject usuario = jsonUsuario.getBody().getObject();
            	// getLong throws an org.json JSONException if idUsuario is missing or not numeric,
            	// and that exception is not caught here.
            	return usuario.getLong("idUsuario");
        	}
        	else
        		throw new ServiceValidationException(String.format("Ocorreu um erro ao  inserir o usuário para a PessoaFisica[id=%d]", idPessoaFisica));
        }
        catch(UnirestException e)
        {
        	throw new ServiceValidationException(String.format("Ocorreu um erro ao  inserir o usuário para a PessoaFisica[id=%d]", idPessoaFisica), e);
        }
	}
	
	/**
	 * Attaches the profile matching role to the user. An unknown role throws
	 * IllegalArgumentException before any HTTP call, while HTTP failures throw
	 * ServiceValidationException.
	 */
	public void inserirPerfil(long idUsuario, String role, String accessToken) throws ServiceValidationException
	{
		CategoriaWrapper perfil = this.dorrorioAuthService.getCategoriaByRole(role, accessToken);
		if(perfil == null)
			throw new IllegalArgumentException(String.format("Role '%s' não encontrada", role));
		
		// For example, idUsuario 7 and profile id 3 give base + "/usuarios/7/perfis/3".
		String url = urlCentralApi.concat(String.format("/usuarios/%d/perfis/%d", idUsuario, perfil.getIdPerfil()));

        try {
    		// No body is sent, because the user and the profile are identified only by the path.
    		HttpResponse<JsonNode> json = Unirest.post(url)
        				.header("Authorization", "Bearer " + accessToken)
        				.asJson();
    		if(json.getStatus() != 200)
        		throw new ServiceValidationException(String.format("Ocorreu um erro ao  inserir o perfil '%s' para o Usuario[id=%d]", role, idUsuario));
        }
        catch(UnirestException e)
        {
        	throw new ServiceValidationException(String.format("Ocorreu um erro ao  inserir o perfil '%s' para o Usuario[id=%d]", role, idUsuario), e);
        }
	}

	/**
	 * Mirrors inserirPerfil with DELETE on the same path, using the same role lookup and the same
	 * error rules.
	 */
	public void removerPerfil(long idUsuario, String role, String accessToken) throws ServiceValidationException
	{
		CategoriaWrapper perfil = this.dorrorioAuthService.getCategoriaByRole(role, accessToken);
		if(perfil == null)
			throw new IllegalArgumentException(String.format("Role '%s' não encontrada", role));
		
		String url = urlCentralApi.concat(String.format("/usuarios/%d/perfis/%d", idUsuario, perfil.getIdPerfil()));

        try {
    		HttpResponse<JsonNode> json = Unirest.delete(url)
        				.header("Authorization", "Bearer " + accessToken)
        				.asJson();
    		if(json.getStatus() != 200)
        		throw new ServiceValidationException(String.format("Ocorreu um erro ao  remover o perfil '%s' para o Usuario[id=%d]", role, idUsuario));
        }
        catch(UnirestException e)
        {
        	throw new ServiceValidationException(String.format("Ocorreu um erro ao  remover o perfil '%s' para o Usuario[id=%d]", role, idUsuario), e);
        }
	}

	/**
	 * Looks up a single user. At least one of email and identificacao must be non-null; when both
	 * are given, email is used and identificacao is ignored.
	 */
	public UsuarioCentralVO buscarUsuario(String email, String identificacao, String accessToken) throws ServiceValidationException
	{		
		if(email == null && identificacao == null)
			throw new IllegalArgumentException();
		
		String url = urlCentralApi.concat("/usuarios");
		String paramName = null;
		String paramValue = null;

		if(email != null)
		{
			paramName = "email";
			paramValue = email;
		}
		else if(identificacao != null)
		{
			paramName = "identificacao";
			paramValue = identificacao;
		}

        try { 
        	// Sends, for example, GET base/usuarios with the query parameter email set to the
        	// given address.
        	HttpResponse<JsonNode> jsonUsuario = Unirest.get(url)
    				.header("Authorization", "Bearer " + accessToken)
    				.queryString(paramName, paramValue)
    				.asJson();
        	
        	if(jsonUsuario.getStatus() != 200)
        		throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar o usuário [%s = %s]", paramName, paramValue));
        	
        	JSONArray usuario = jsonUsuario.getBody().getArray();
        	
        	// An empty result array means no match and returns null rather than throwing.
        	if(usuario.length() <= 0)
            	return null;
        	
        	// Only the first match is used, and any further entries are ignored.
        	JSONObject json = usuario.getJSONObject(0);

        	UsuarioCentralVO u = new UsuarioCentralVO();
        	// isNull is true both for a missing key and for an explicit JSON null, so either case
        	// leaves the field null instead of throwing.
        	u.setIdUsuario(!json.isNull("idUsuario") ? json.getLong("idUsuario") : null);
        	u.setIdentificacao(!json.isNull("identificacao") ? json.getString("identificacao") : null);
        	u.setNome(!json.isNull("nome") ? json.getString("nome") : null);
        	u.setEmail(!json.isNull("email") ? json.getString("email") : null);
        	u.setAtivo(!json.isNull("ativo") ? json.getBoolean("ativo") : null);
        	
        	return u;
        }
        catch(UnirestException e)
        {
        	throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar o usuário [%s = %s]", paramName, paramValue), e);
        }
	}

	/**
	 * Lists the user's profiles. A null id throws IllegalArgumentException. A 404 is reported as
	 * user not found, separately from other non-200 statuses, and an empty array gives an empty
	 * list, never null.
	 */
	public List<PerfilCentralVO> buscarPerfis(Long idUsuario, String accessToken) throws ServiceValidationException
	{
		if(idUsuario == null)
			throw new IllegalArgumentException();

		// For example, idUsuario 7 gives base + "/usuarios/7/perfis".
		String url = urlCentralApi.concat("/usuarios/").concat(idUsuario.toString()).concat("/perfis");
		
        try { 
        	HttpResponse<JsonNode> json = Unirest.get(url)
    				.header("Authorization", "Bearer " + accessToken)
    				.asJson();
        	
        	if(json.getStatus() != 200)
        	{
        		if(json.getStatus() == 404)
        			throw new ServiceValidationException(String.format("Usuário [id = %d] não encontrado", idUsuario));
            	else
            		throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar perfis do usuário [id = %d]", idUsuario));
        	}
        	
        	JSONArray array = json.getBody().getArray();
        	List<PerfilCentralVO> perfis = new ArrayList<>();

        	for(int i = 0; i < array.length(); i++)
        	{
        		JSONObject pjson = array.getJSONObject(i);
            	
            	PerfilCentralVO p = new PerfilCentralVO();
            	p.setIdPerfil(!pjson.isNull("idPerfil") ? pjson.getLong("idPerfil") : null);
            	p.setNome(!pjson.isNull("nome") ? pjson.getString("nome") : null);
            	p.setDescricao(!pjson.isNull("descricao") ? pjson.getString("descricao") : null);
            	// The API's authority field is stored as the role.
            	p.setRole(!pjson.isNull("authority") ? pjson.getString("authority") : null);
            	p.setIdSistema(!pjson.isNull("idSistema") ? pjson.getLong("idSistema") : null);
            	p.setNomeSistema(!pjson.isNull("nomeSistema") ? pjson.getString("nomeSistema") : null);
            	
            	perfis.add(p);
        	}

        	return perfis;
        }
        catch(UnirestException e)
        {        	
        	throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar perfis do usuário [id = %d]", idUsuario));
        }
	}

	/**
	 * Formata o nome da role do sistema conforme padrão
	 * @param role Nome da role que deseja formatar
	 * @return Nome da role prefixado com "ROLE_" e o client id do sistema, em maiúsculas
	 */
	public String formatarRoleName(String role)
	{
		// A null role throws, and clientId was already checked for null in the constructor. For
		// example, clientId "app" and role "admin" give "ROLE_APP_ADMIN".
		if(role == null)
			throw new IllegalArgumentException();

		return "ROLE_".concat(clientId.toUpperCase()).concat("_").concat(role.toUpperCase());
	}
}
