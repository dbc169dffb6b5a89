/*
 * JPA entity for the departamento table, with a generated id, a required unique sigla and a
 * required nome. Funcionario refers to it through id_departamento, and Aplicacao's form titles and
 * orders departments by sigla.
 */
package br.dorrorio.exemplo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "departamento")
public class Departamento {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Unique, so two departments cannot share a sigla.
     */
    @Column(name = "sigla", nullable = false, unique = true)
    private String sigla;

    @Column(name = "nome", nullable = false)
    private String nome;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
