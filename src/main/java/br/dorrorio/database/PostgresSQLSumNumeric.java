/*
 * Renders the HQL function sum_numeric as a plain SQL SUM over its first argument and declares a
 * BigDecimal result type, so Hibernate reads the total as BigDecimal.
 */
package br.dorrorio.database;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.Type;

/**
 * Função de soma que retorna um numeric
 */
public class PostgresSQLSumNumeric implements SQLFunction {

	@Override
	public Type getReturnType(Type firstArgumentType, Mapping mapping) throws QueryException {
		return new BigDecimalType();
	}

	@Override
	public boolean hasArguments() {
		return true;
	}

	@Override
	public boolean hasParenthesesIfNoArguments() {
		return false;
	}

	@Override
	public String render(Type firstArgumentType, List args, SessionFactoryImplementor factory) throws QueryException {
		// Only the first argument is used: args [p.valor] render SUM(p.valor), any extra arguments
		// are dropped, and an empty list throws IndexOutOfBoundsException.
		String renderedFunction = "SUM(";
		renderedFunction += args.get(0).toString();
		renderedFunction += ")";
		
		return renderedFunction;
	}

}
