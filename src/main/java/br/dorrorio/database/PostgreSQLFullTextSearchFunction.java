/*
 * Renders the HQL function full_text_search as a PostgreSQL text match of the form field @@
 * to_tsquery(config, value), with a boolean return type so it can stand in a where clause.
 * Hibernate calls the three-argument render, which passes the work to the two-argument one.
 */
package br.dorrorio.database;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.BooleanType;
import org.hibernate.type.Type;

/**
 * Função para permitir buscas full text no PostgreSQL
 */
public class PostgreSQLFullTextSearchFunction implements SQLFunction {

	public PostgreSQLFullTextSearchFunction() {
		super();
	}

	public String render(List args, SessionFactoryImplementor factory) {
		if (args.size() < 2 || args.size() > 3) {
			throw new IllegalArgumentException("The function must be passed 2 or 3 arguments");
		}

		// With three arguments the first is the text search configuration and the last two are
		// field and value; with two, the field comes first, so (d.texto, :q) gives field d.texto
		// and value :q.
		String ftsConfig = args.size() == 3 ? (String)args.get(0) : "";
		String field = args.size() == 3 ? (String)args.get(1) : (String)args.get(0);
		String value = args.size() == 3 ? (String)args.get(2) : (String)args.get(1);

		String fragment = null;

		// A null or blank configuration falls back to 'portuguese', so (d.texto, :q) renders
		// d.texto @@ to_tsquery('portuguese', :q).
		if(ftsConfig != null && !ftsConfig.equals(""))
			fragment = field + " @@ to_tsquery(" + ftsConfig + ", " + value + ")";
		else
			fragment = field + " @@ to_tsquery('portuguese', " + value + ")";

		return fragment;
	}
	
	public Type getReturnType(Type firstArgumentType, Mapping mapping) throws QueryException {
		return new BooleanType();
	}

	public boolean hasArguments() {
		return true;
	}

	public boolean hasParenthesesIfNoArguments() {
		return false;
	}

	public String render(Type firstArgumentType, List args, SessionFactoryImplementor factory) throws QueryException {
		return render(args, factory);
	}
	
}
