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
	public Type getReturnType(Type arg0, Mapping arg1) throws QueryException {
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
	public String render(Type arg0, List arg1, SessionFactoryImplementor arg2) throws QueryException {
		String renderedFunction = "SUM(";
		renderedFunction += arg1.get(0).toString();
		renderedFunction += ")";
		
		return renderedFunction;
	}

}
