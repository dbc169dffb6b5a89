/*
 * Mutable value object for one access-center user, storing each field as set and returning it
 * unchanged through its getter.
 */
package br.dorrorio.oauth.vo;

/**
 * Usuário da central de acessos.
 */
public class UsuarioCentralVO {

	private Long idUsuario;
	private String identificacao;
	private String nome;
	private String email;
	/**
	 * Boxed, so it stays null until set; unboxing it to boolean while null throws
	 * NullPointerException.
	 */
	private Boolean ativo;

	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getIdentificacao() {
		return identificacao;
	}

	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}
}
