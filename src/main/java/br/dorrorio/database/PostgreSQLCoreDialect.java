package br.dorrorio.database;

import org.hibernate.dialect.PostgreSQLDialect;

/**
 * Dialeto PostgreSQL contendo funções de busca full text e de soma numeric para o PostgreSQL
 */
public class PostgreSQLCoreDialect extends PostgreSQLDialect {

	public PostgreSQLCoreDialect() {
		super();

		this.registerFunction("full_text_search", new PostgreSQLFullTextSearchFunction());
		this.registerFunction("sum_numeric", new PostgresSQLSumNumeric());
	}
}
