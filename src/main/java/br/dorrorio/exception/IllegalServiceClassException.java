package br.dorrorio.exception;

/**
 * Classe de serviço que não pode ser instanciada pelo ServicesFactory.
 */
public class IllegalServiceClassException extends Exception {
	private static final long serialVersionUID = 4471382069437731852L;

	public IllegalServiceClassException(String message, Throwable cause) {
		super(message, cause);
	}
}
