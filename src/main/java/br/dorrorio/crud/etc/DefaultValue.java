package br.dorrorio.crud.etc;

/**
 * Enumerador usado em FormField como valor padrão para preencher um campo do formulário.
 */
public enum DefaultValue {

	/** Especifica que a data de atualização será preenchida com a data atual. */
	ULTIMA_ATUALIZACAO_DATA,
	
	/** Especifica que a pessoa que atualizou o objeto será preenchida com a pessoa logada. */
	ULTIMA_ATUALIZACAO_PESSOA,
	
	/** Especifica que o campo será preenchido com a unidade universitária atual do usuário. */
	UNIDADE_UNIVERSITARIA_ATUAL
}
