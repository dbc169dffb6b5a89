package br.dorrorio.exception;

/**
 * Erro de validação de um serviço, com mensagem para o usuário.
 */
public class ServiceValidationException extends Exception {
	private static final long serialVersionUID = -2390581475829641075L;

	public ServiceValidationException(String message) {
		super(message);
	}

	public ServiceValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
