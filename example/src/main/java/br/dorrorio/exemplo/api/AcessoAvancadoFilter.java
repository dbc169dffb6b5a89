package br.dorrorio.exemplo.api;

import br.dorrorio.api.utils.AdvancedApiAccessFilter;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Filtro de acesso da API v2 (regras de api-hosts-allow-advanced.xml): registra as recusas no log.
 */
public class AcessoAvancadoFilter extends AdvancedApiAccessFilter {

    @Override
    public void notifyError(HttpServletRequest request, Exception e, Object... parameters) {
        Logger.getLogger(AcessoAvancadoFilter.class.getName()).warning("Acesso recusado a " + request.getRequestURI()
                + " de " + request.getRemoteAddr() + ":\n" + parameters[0]);
    }
}
