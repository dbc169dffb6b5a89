/*
 * Form element that only passes its attribute to FormElement and adds no state.
 */
package br.dorrorio.crud.elements;

public class SubForm extends FormElement {

	public SubForm(String attribute) {
		super(attribute);
	}
}
