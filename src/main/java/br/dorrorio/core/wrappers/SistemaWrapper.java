package br.dorrorio.core.wrappers;

/**
 * Sistema ao qual uma categoria (perfil) pertence.
 */
public class SistemaWrapper {

    private String sigla;
    private String nome;
    private String clientId;

    public SistemaWrapper(String sigla, String nome, String clientId) {
        this.sigla = sigla;
        this.nome = nome;
        this.clientId = clientId;
    }
}
