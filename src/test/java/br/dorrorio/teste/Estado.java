/*
 * JPA entity for the estado table: a state with a unique abbreviation, a name and an optional
 * capital city linked through id_capital, which is the reverse of Cidade's link to its state.
 */
package br.dorrorio.teste;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "estado")
public class Estado {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Unique and not null in the mapped schema, so saving two states with the same sigla fails at
     * the database.
     */
    @Column(name = "sigla", nullable = false, unique = true)
    private String sigla;

    @Column(name = "nome")
    private String nome;

    @ManyToOne
    @JoinColumn(name = "id_capital")
    private Cidade capital;

    public Estado() {
    }

    public Estado(String sigla, String nome) {
        this.sigla = sigla;
        this.nome = nome;
    }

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

    public Cidade getCapital() {
        return capital;
    }

    public void setCapital(Cidade capital) {
        this.capital = capital;
    }

    @Override
    public String toString() {
        // Returns only the sigla, which keeps Cidade.toString short and avoids a loop through
        // capital back to its city.
        return sigla;
    }
}
