/*
 * Plain bean for a profile of a system: its id, name, description, role string and owning
 * SistemaWrapper, all set and read through unchecked accessors. idPerfil is a primitive long, so
 * an unset id reads as 0, while the other fields stay null until set.
 */
package br.dorrorio.core.wrappers;

/**
 * Categoria (perfil) de um sistema na central de acessos.
 */
public class CategoriaWrapper {

    private long idPerfil;
    private String nome;
    private String descricao;
    private String role;
    private SistemaWrapper sistema;

    public long getIdPerfil() {
        return idPerfil;
    }

    public void setIdPerfil(long idPerfil) {
        this.idPerfil = idPerfil;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public SistemaWrapper getSistema() {
        return sistema;
    }

    public void setSistema(SistemaWrapper sistema) {
        this.sistema = sistema;
    }
}
