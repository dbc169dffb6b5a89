package br.dorrorio.exemplo;

import br.dorrorio.annotations.ActionClass;
import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.oauth.DorrorioAuthService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mentawai.action.BaseLoginAction;
import org.mentawai.core.Consequence;
import org.mentawai.core.Redirect;
import org.mentawai.core.SessionContext;

/**
 * Login pelo DorrorioAuth: manda o navegador ao endereço de login e, no retorno com o código,
 * obtém o token e o usuário, e guarda na sessão o UserLoginWrapper e os grupos do usuário
 * (as roles ROLE_EXEMPLO_&lt;GRUPO&gt;, em minúsculas).
 */
@ActionClass(prefix = "/login")
public class LoginAction extends BaseLoginAction {

    private String enderecoDeRetorno() {
        javax.servlet.http.HttpServletRequest req = ((SessionContext) getSession()).getRequest();
        return req.getRequestURL().toString().replaceFirst("/login[^/]*$", "/login.retorno.action");
    }

    public Consequence entrar() {
        return new Redirect(new DorrorioAuthService().getRedirectLoginUrl(enderecoDeRetorno()));
    }

    public Consequence retorno() throws Exception {
        DorrorioAuthService auth = new DorrorioAuthService();
        JSONObject usuario = auth.getUser(auth.getAccessTokenByCode(input.getString("code"), enderecoDeRetorno()));
        UserLoginWrapper login = new UserLoginWrapper();
        login.setIdPessoaFisica(usuario.getLong("idPessoaFisica"));
        setUserSession(login);
        List<String> grupos = new ArrayList<String>();
        JSONArray roles = usuario.getJSONArray("roles");
        String prefixo = "ROLE_" + auth.getClientId().toUpperCase() + "_";
        for (int i = 0; i < roles.length(); i++) {
            grupos.add(roles.getString(i).replace(prefixo, "").toLowerCase());
        }
        setUserGroups(grupos);
        return new Redirect("/common/crud.pesquisar.action?bean=" + Funcionario.class.getName());
    }
}
