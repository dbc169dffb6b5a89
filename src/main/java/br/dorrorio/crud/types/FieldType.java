package br.dorrorio.crud.types;

/**
 * Interface de marcação implementada pelos tipos de campo do formulário (Mask, Money, Select, TextArea, etc).
 */
public interface FieldType {
	
}
