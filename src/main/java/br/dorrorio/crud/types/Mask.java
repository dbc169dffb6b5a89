package br.dorrorio.crud.types;

/**
 * Classe que encapsula as configurações de máscara de entrada para um campo de formulário do sistema.
 * As configurações são:
 * <br>
 * <br><b>mask</b> máscara de entrada do campo
 * <br>
 * <br>Essa classe pode/deve ser <b>instanciada</b> com a classe (Bean) <b>FormField</b>
 */
public class Mask implements FieldType {

	private String mask;

	public String getMask() {
		return mask;
	}

	public Mask addMask(String mask) {
		this.mask = mask;
		return this;
	}

	/**
	 * Construtor padrão da classe.
	 *
	 * @param mask máscara de entrada do campo
	 */
	public Mask(String mask) {
		this.mask = mask;
	}

	public Mask() {
	}
}
