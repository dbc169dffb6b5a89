/*
 * JPA entity for the cidade table, holding a city's name, state, founding date, population, owning
 * person id, budget, area and size category. The named query Cidade.porPessoa loads the cities
 * whose idPessoa matches its parameter, sorted by name. Each city points at one Estado through
 * id_estado. Estado points back at its capital through id_capital, so the two tables reference
 * each other through separate foreign keys.
 */
package br.dorrorio.teste;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Size;

@Entity
@Table(name = "cidade")
@NamedQuery(name = "Cidade.porPessoa", query = "SELECT c FROM Cidade c WHERE c.idPessoa = :idPessoa ORDER BY c.nome")
public class Cidade {

    /** Enum simples (sem corpo nas constantes) com descrição. */
    public enum Porte {
        /**
         * Stored by constant name because porte uses EnumType.STRING, so renaming PEQUENA or
         * GRANDE leaves existing rows without a matching constant. descricao is only display text
         * and is not persisted.
         */
        PEQUENA("Pequena"), GRANDE("Grande");

        private final String descricao;

        Porte(String descricao) {
            this.descricao = descricao;
        }

        public String getDescricao() {
            return descricao;
        }
    }

    /**
     * Filled by the persistence provider on persist. It stays null for a city not yet saved, and
     * toString prints it as null.
     */
    @Id
    @GeneratedValue
    private Long id;

    @Size(max = 40)
    @Column(name = "nome", nullable = false)
    private String nome;

    @ManyToOne
    @JoinColumn(name = "id_estado")
    private Estado estado;

    /**
     * TemporalType.DATE keeps only the calendar date, so any time of day set here is lost after a
     * round trip through the database.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "fundacao")
    private Date fundacao;

    @Column(name = "populacao")
    private Long populacao;

    @Column(name = "id_pessoa")
    private Long idPessoa;

    @Column(name = "orcamento")
    private BigDecimal orcamento;

    @Column(name = "area")
    private Double area;

    @Enumerated(EnumType.STRING)
    @Column(name = "porte")
    private Porte porte;

    public Cidade() {
    }

    /**
     * Leaves fundacao, orcamento, area and porte null. id stays null until the entity is
     * persisted.
     */
    public Cidade(String nome, Estado estado, Long populacao, Long idPessoa) {
        this.nome = nome;
        this.estado = estado;
        this.populacao = populacao;
        this.idPessoa = idPessoa;
    }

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

    public Estado getEstado() {
        return estado;
    }

    public void setEstado(Estado estado) {
        this.estado = estado;
    }

    public Date getFundacao() {
        return fundacao;
    }

    public void setFundacao(Date fundacao) {
        this.fundacao = fundacao;
    }

    public Long getPopulacao() {
        return populacao;
    }

    public void setPopulacao(Long populacao) {
        this.populacao = populacao;
    }

    public Long getIdPessoa() {
        return idPessoa;
    }

    public void setIdPessoa(Long idPessoa) {
        this.idPessoa = idPessoa;
    }

    public BigDecimal getOrcamento() {
        return orcamento;
    }

    public void setOrcamento(BigDecimal orcamento) {
        this.orcamento = orcamento;
    }

    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public Porte getPorte() {
        return porte;
    }

    public void setPorte(Porte porte) {
        this.porte = porte;
    }

    @Override
    public String toString() {
        // Estado.toString returns only its sigla, so this does not recurse through Estado.capital
        // back to a city. An unsaved city named Recife in PE prints as
        // null:Recife|PE|null|null|null|null. populacao and idPessoa are left out.
        return id + ":" + nome + "|" + estado + "|" + fundacao + "|" + orcamento + "|" + area + "|" + porte;
    }
}
