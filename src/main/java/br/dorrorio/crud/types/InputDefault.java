package br.dorrorio.crud.types;

/**
 * Classe que representa um campo de formulário padrão.
 * 
 * Essa classe não possui atributos específicos; é o tipo usado por <b>FormField</b> quando nenhum outro tipo é especificado
 * para o campo do formulário.
 */
public class InputDefault implements FieldType {
}
