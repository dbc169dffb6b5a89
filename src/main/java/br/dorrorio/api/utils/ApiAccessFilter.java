package br.dorrorio.api.utils;

import br.dorrorio.core.ConfigHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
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

import org.apache.commons.lang.StringUtils;

/**
 * Filtro para conceder an autorizar as requisições das operações dos WebServices oferecidas pela API do Framework SR, por meio da
 * propriedade de configuração 'api.hosts.allow'.
 * 
 */
public class ApiAccessFilter implements Filter {

    /**
     * Holds addresses resolved once in init. If it is empty, every request gets 403.
     */
    private static List<String> ipsAllow = new ArrayList<String>();

    /**
     * Método que retorna a lista com os IPs concedidos para requisição para os WebServices.
     * @return lista de IPs permitidos para realizar requisição aos WebServices.
     */
    public static List<String> getIpsAllow() {
        return ipsAllow;
    }

    @Override
    public void init(FilterConfig fc) throws ServletException {
        // split treats both comma and space as separators and drops empty pieces, so "a, b" gives
        // two hosts and an unset property gives none. Names are resolved to an address once at
        // startup, and one that cannot be resolved is logged and skipped.
        for (String host : StringUtils.split(ConfigHelper.get().getString("api.hosts.allow", ""), ", ")) {
            try {                
                InetAddress inetAddress = InetAddress.getByName(host);
                ipsAllow.add(inetAddress.getHostAddress());                        
            } catch (UnknownHostException ex) {
                Logger.getLogger(ApiAccessFilter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        // Denied requests end with 403 and an empty body.
        if (!verifyAccess((HttpServletRequest) request)) {
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }

    private static boolean verifyAccess(HttpServletRequest request) {
        for (String ip: ipsAllow) {            
            try {
                // O endereço de quem conectou: o cabeçalho X-FORWARDED-FOR vem do cliente e não é confiável
                String ipAddress = request.getRemoteAddr();
                
                // Brings the remote address into the same textual form stored by init before the
                // exact comparison. It is recomputed for each allowed entry.
                InetAddress inetAddress = InetAddress.getByName(ipAddress);

                if (ip.equals(inetAddress.getHostAddress())) {                            
                    return true;
                }
                
            } catch (UnknownHostException ex) {
                Logger.getLogger(ApiAccessFilter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        Logger.getLogger(ApiAccessFilter.class.getName()).log(Level.SEVERE, "Acesso não permitido a partir de " + request.getRemoteAddr());
        return false;

    }
}
