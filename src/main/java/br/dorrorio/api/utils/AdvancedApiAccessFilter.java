/*
 * Authorizes web-service requests against per-token rules loaded from an XML file. init parses
 * each child of the root element into an ApiToken with a key, description, application id, allowed
 * remote addresses and a map from URI fragment to allowed HTTP methods, and appends it to a static
 * list that every instance shares. doFilter then checks three things in order: the "token" header,
 * the caller's remote address, and the method for the requested URL. It stops at the first
 * failure, setting status 401 and handing the reason to the subclass's notifyError. Requests that
 * pass continue down the chain wrapped in MultiReadHttpServletRequest.
 */
package br.dorrorio.api.utils;

import br.dorrorio.core.ConfigHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Filtro para conceder an autorizar as requisições das operações dos WebServices oferecidas pela API do Framework SR, por meio do
 * arquivo 'api-hosts-allow-advanced.xml'.
 * 
 */
public abstract class AdvancedApiAccessFilter implements Filter {

    /**
     * Static, so it is filled by init and read by doFilter and getTokens across all instances;
     * tokens are tried in list order, which is document order.
     */
    private static List<ApiToken> tokens = new ArrayList<ApiToken>();

    /**
     * Returns the field itself, so a caller that changes it changes what doFilter checks.
     */
    public static List<ApiToken> getTokens() {
        return tokens;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

        // Picks the first loaded path ending in "/api-hosts-allow-advanced.xml"; because of the
        // leading slash, a file such as "my-api-hosts-allow-advanced.xml" does not match.
        List<String> configFiles = ConfigHelper.getConfigFilesLoaded();
        String configFile = "";
        for (String cf : configFiles) {
            if (cf.endsWith("/api-hosts-allow-advanced.xml")) {
                configFile = cf;
                break;
            }
        }


        File f = new File(configFile);

        SAXBuilder builder = new SAXBuilder();
        // Não resolve entidades externas ao ler o arquivo de configuração
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = new Document();

        // Parse errors are only logged, and doc stays the empty Document created above.
        try {
            doc = builder.build(f);
        } catch (JDOMException ex) {
            Logger.getLogger(AdvancedApiAccessFilter.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(AdvancedApiAccessFilter.class.getName()).log(Level.SEVERE, null, ex);
        }

        Element root = doc.getRootElement();

        List tokensXML = root.getChildren();
        Iterator i = tokensXML.iterator();

        while (i.hasNext()) {
            Element tokenXML = (Element) i.next();
            // Starts each token with an empty host list and an empty permission map, so the loops
            // below can add to them directly.
            ApiToken token = new ApiToken();
            token.setHostsAllow(new ArrayList<String>());
            token.setURIPermissions(new HashMap<String, List<String>>());    

            token.setKey(tokenXML.getChildText("key"));
            token.setDescription(tokenXML.getChildText("description"));
            token.setApplicationId(tokenXML.getChildText("application-id"));            

            Element hostsAllowXML = tokenXML.getChild("hosts");
            Iterator iterAllow = hostsAllowXML.getChildren("allow").iterator();

            while (iterAllow.hasNext()) {
                Element elem = (Element) iterAllow.next();
                token.getHostsAllow().add(elem.getText());
            }

            // Each allow-service maps its uri text to the texts of its method children. A uri
            // repeated within one token replaces the earlier entry, because put overwrites. For
            // example, uri /api/v1/users with methods GET and POST allows only those two verbs
            // under that fragment.
            Iterator iterAllowService = tokenXML.getChildren("allow-service").iterator();

            while (iterAllowService.hasNext()) {
                Element elem = (Element) iterAllowService.next();
                String uri = elem.getChildText("uri");
                List<String> methods = new ArrayList<String>();
                Iterator iterAllowMethod = elem.getChildren("method").iterator();

                while (iterAllowMethod.hasNext()) {
                    Element elemMethod = (Element) iterAllowMethod.next();
                    methods.add(elemMethod.getText());
                }

                token.getURIPermissions().put(uri, methods);
            }
            tokens.add(token);
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {

        // erroAutenticacao blocks the later checks. registrarNaFila is passed to notifyError; it
        // is set false on token or IP failure but stays true when only the method check fails.
        boolean erroAutenticacao =  false;
        boolean registrarNaFila = true;
        MultiReadHttpServletRequest multiReadRequest = new MultiReadHttpServletRequest((HttpServletRequest)request);
        StringBuilder motivoBloqueio = new StringBuilder();

        ApiToken token = verifyToken(multiReadRequest);

        // Verificando Token
        if (token == null) {
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            erroAutenticacao = true;
            motivoBloqueio.append("- Token não autorizado \n");
            registrarNaFila = false;
        } // Verificando se o IP informado está na lista para acesso.
        // Runs only once a token was found, since it reads that token's lists; as a result, at
        // most one reason line is ever appended.
        if (!erroAutenticacao && !verifyAccessIP(multiReadRequest, token)) {
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);

            erroAutenticacao = true;
            motivoBloqueio.append("- IP não autorizado \n");
            registrarNaFila = false;
        }

        // Verificando se o método (GET, POST etc) informado está na lista para acesso.
        if (!erroAutenticacao && !verifyAccessMethodURI(multiReadRequest, token)) {
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            erroAutenticacao = true;
            motivoBloqueio.append("- Método HTTP não autorizado \n");
        }
        
        if(erroAutenticacao) {            
            // Receives the unwrapped request, a null exception, and the parameters reason text and
            // registrarNaFila; the chain is not continued, so the response carries only the 401
            // status.
            notifyError((HttpServletRequest)request, null, motivoBloqueio.toString(), registrarNaFila);
            return;
        }
        
        chain.doFilter(multiReadRequest, response);
    }

    @Override
    public void destroy() {
    }

    private static ApiToken verifyToken(HttpServletRequest request) {
        for (ApiToken token : tokens) {
            // A missing header gives null, and equals(null) is false, so no token matches and the
            // caller gets null.
            if (token.getKey().equals(request.getHeader("token"))) {
                return token;
            }
        }
        return null;
    }

    private static boolean verifyAccessIP(HttpServletRequest request, ApiToken token) {

        // Plain string equality with the address as getRemoteAddr reports it, with no name
        // resolution, so hosts entries must be written in that same form.
        String ipAddress = request.getRemoteAddr();

        for (String ip: token.getHostsAllow()) {                                    
            if (ip.equals(ipAddress)) {                            
                return true;
            }
        }

        return false;
    }

    private static boolean verifyAccessMethodURI(HttpServletRequest request, ApiToken token) {        

        String urlRequest = request.getRequestURL().toString();
        
        for (Map.Entry<String, List<String>> uriMap: token.getURIPermissions().entrySet()) {
            if (urlRequest.contains(uriMap.getKey())) {
                
                List<String> metodosLiberados = uriMap.getValue();
                for (String metodo: metodosLiberados) {                
                    if (metodo.equals(request.getMethod())) {
                        return true;
                    }
                }                
            }
        }
        return false;
    }
    
    public abstract void notifyError(HttpServletRequest request, Exception e, Object... parameters);
    
}
