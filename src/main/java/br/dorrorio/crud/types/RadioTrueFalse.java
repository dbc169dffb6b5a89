package br.dorrorio.crud.types;

/**
 * Classe que encapsula as configurações para um campo do tipo 'radio' do formulário e que aceite valores booleanos. As configurações são:
 * <br>
 * <br><b>trueLabel</b>
 * <br><b>falseLabel</b>
 * <br>
 */
public class RadioTrueFalse implements FieldType {

	private String trueLabel = "Sim";

	private String falseLabel = "Não";

	public String getTrueLabel() {
		return trueLabel;
	}

	public RadioTrueFalse addTrueLabel(String trueLabel) {
		this.trueLabel = trueLabel;
		return this;
	}

	public String getFalseLabel() {
		return falseLabel;
	}

	/**
	 * Ajusta o rótulo (label) para a opção do campo 'radio' quando este for falso.
	 *<br>
	 * O rótulo padrão é "Não"
	 *
	 * @param falseLabel rótulo para opção falso do campo 'radio'
	 */
	public RadioTrueFalse addFalseLabel(String falseLabel) {
		this.falseLabel = falseLabel;
		return this;
	}

	/**
	 * Construtor padrão da classe.
	 * @param trueLabel Nome para o label quando a propriedade for true
	 * @param falseLabel Nome para o label quando a propriedade for false
	 */
	public RadioTrueFalse(String trueLabel, String falseLabel) {
		this.trueLabel = trueLabel;
		this.falseLabel = falseLabel;
	}

	public RadioTrueFalse() {
	}
}
