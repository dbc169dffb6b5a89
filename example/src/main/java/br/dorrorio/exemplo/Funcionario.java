/*
 * JPA entity for the funcionario table, the main record edited by the example's CRUD. It belongs
 * to one required Departamento and owns its Dependente rows through the id_funcionario column. The
 * other fields are plain columns filled by the form in Aplicacao. It has only accessors, and the
 * setters accept null even for nullable=false columns.
 */
package br.dorrorio.exemplo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "funcionario")
public class Funcionario {

    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "nome", nullable = false)
    private String nome;

    /**
     * Unique but not required, so cpf may be left empty.
     */
    @Column(name = "cpf", unique = true)
    private String cpf;

    /**
     * Required many-to-one: every employee row points to one department through id_departamento.
     */
    @ManyToOne
    @JoinColumn(name = "id_departamento", nullable = false)
    private Departamento departamento;

    @Temporal(TemporalType.DATE)
    @Column(name = "admissao")
    private Date admissao;

    /**
     * BigDecimal keeps the Money field's decimal amount exact, with no binary rounding.
     */
    @Column(name = "salario", nullable = false)
    private BigDecimal salario;

    /**
     * A Boolean wrapper, so an unset value is null rather than false. The column itself is
     * required.
     */
    @Column(name = "ativo", nullable = false)
    private Boolean ativo;

    @Column(name = "observacoes")
    private String observacoes;

    /**
     * With CascadeType.ALL and orphanRemoval, saving or deleting an employee does the same to its
     * dependents, and a dependent dropped from the list is deleted. EAGER fetching loads the list
     * with every Funcionario, including each row a search returns.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_funcionario")
    private List<Dependente> dependentes;

    /** Pessoa que gravou o registro por último (DefaultValue.ULTIMA_ATUALIZACAO_PESSOA). */
    @Column(name = "id_pessoa_atualizacao")
    private Long idPessoaAtualizacao;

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

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public Departamento getDepartamento() {
        return departamento;
    }

    public void setDepartamento(Departamento departamento) {
        this.departamento = departamento;
    }

    public Date getAdmissao() {
        return admissao;
    }

    public void setAdmissao(Date admissao) {
        this.admissao = admissao;
    }

    public BigDecimal getSalario() {
        return salario;
    }

    public void setSalario(BigDecimal salario) {
        this.salario = salario;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public List<Dependente> getDependentes() {
        return dependentes;
    }

    public void setDependentes(List<Dependente> dependentes) {
        this.dependentes = dependentes;
    }

    public Long getIdPessoaAtualizacao() {
        return idPessoaAtualizacao;
    }

    public void setIdPessoaAtualizacao(Long idPessoaAtualizacao) {
        this.idPessoaAtualizacao = idPessoaAtualizacao;
    }
}
