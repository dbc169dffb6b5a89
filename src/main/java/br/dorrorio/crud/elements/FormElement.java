package br.dorrorio.crud.elements;

/**
 * Elemento do formulário (FormField, HiddenField, SubForm, InlineForm), construído
 * com o nome do atributo do objeto java que ele representa.
 */
public abstract class FormElement {

	/** Nome do atributo do objeto java. */
	private String attribute;

	public FormElement(String attribute) {
		this.attribute = attribute;
	}

	public String getAttribute() {
		return attribute;
	}
}
