/*
 * Mutable value object holding one access-center profile as plain fields, each with a getter and
 * setter and no validation or logic between them.
 */
package br.dorrorio.oauth.vo;

/**
 * Perfil de um usuário na central de acessos.
 */
public class PerfilCentralVO {

	/**
	 * Every field is a boxed or reference type, so any field never set reads back as null rather
	 * than zero.
	 */
	private Long idPerfil;
	private String nome;
	private String descricao;
	private String role;
	/**
	 * Paired with nomeSistema to name the system this profile belongs to; the two are set
	 * independently and never checked against each other.
	 */
	private Long idSistema;
	private String nomeSistema;

	public Long getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Long idPerfil) {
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

	public Long getIdSistema() {
		return idSistema;
	}

	public void setIdSistema(Long idSistema) {
		this.idSistema = idSistema;
	}

	public String getNomeSistema() {
		return nomeSistema;
	}

	public void setNomeSistema(String nomeSistema) {
		this.nomeSistema = nomeSistema;
	}
}
