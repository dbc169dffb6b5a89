/*
 * Checked exception whose four constructors only forward an optional message and cause to
 * Exception, so callers must declare or catch it.
 */
package br.dorrorio.exception;

public class FormulaValidationException extends Exception {
	private static final long serialVersionUID = 6126123564786128879L;

	public FormulaValidationException()
	{
		super();
	}
	
	public FormulaValidationException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public FormulaValidationException(String message) {
		super(message);
	}
	
	public FormulaValidationException(Throwable cause) {
		super(cause);
	}
	
}
