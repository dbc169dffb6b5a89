/*
 * Form element for an attribute with one default value: addDefaultValue overwrites any earlier
 * value, and getDefaultValue returns null until one is set.
 */
package br.dorrorio.crud.elements;

import br.dorrorio.crud.etc.DefaultValue;

public class HiddenField extends FormElement {

	private DefaultValue defaultValue;
	
	public HiddenField(String attribute) {
		super(attribute);
	}

	public void addDefaultValue(DefaultValue defaultValue) {
		this.defaultValue = defaultValue;
	}

	public DefaultValue getDefaultValue() {
		return defaultValue;
	}
}
