/*
 * JPA entity for the dependente table, with a generated id, a required nome and a date-only
 * nascimento. It has no field pointing back to its employee; the id_funcionario column is driven
 * by Funcionario's dependentes list.
 */
package br.dorrorio.exemplo;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "dependente")
public class Dependente {

    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "nome", nullable = false)
    private String nome;

    /**
     * TemporalType.DATE stores only the date part, so the time of day in the Date is not kept.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "nascimento")
    private Date nascimento;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Date getNascimento() {
        return nascimento;
    }

    public void setNascimento(Date nascimento) {
        this.nascimento = nascimento;
    }
}
