package br.dorrorio.crud.etc;

/**
 * Enumerador usado em Form e nos tipos filtráveis como origem do valor de filtro.
 */
public enum FilterValue {
	UNIDADE_UNIVERSITARIA_ATUAL,
	PESSOA_FISICA_LOGADO
}
