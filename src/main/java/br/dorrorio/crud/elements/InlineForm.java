package br.dorrorio.crud.elements;

public class InlineForm extends FormElement {

	/**
	 * Construtor padrão da classe.
	 * @param attribute nome do atributo do objeto
	 */
	public InlineForm(String attribute) {
		super(attribute);
	}
}
