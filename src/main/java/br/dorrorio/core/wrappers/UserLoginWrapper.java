/*
 * Session user holding only a person id. LoginAction fills it from the auth service's
 * idPessoaFisica.
 */
package br.dorrorio.core.wrappers;

/**
 * Usuário logado na aplicação.
 */
public class UserLoginWrapper {

    private Long idPessoaFisica;

    public Long getIdPessoaFisica() {
        return idPessoaFisica;
    }

    public void setIdPessoaFisica(Long idPessoaFisica) {
        this.idPessoaFisica = idPessoaFisica;
    }
}
