package br.dorrorio.crud.types;

/**
 * Classe que encapsula as configurações para um campo text-area para o formulário. As configurações são:
 * <br>
 * <br><b>rows</b>
 * <br>
 * <br>Essa classe pode/deve ser <b>instanciada</b> com a classe (Bean) <b>FormField</b>
 */
public class TextArea implements FieldType {

	/**
	 * Define a altura em linhas de uma área de texto identificada no field 
	 * na view.
	 */
	private int rows = 5;

	/**
	 * Define a altura em linhas de uma área de texto identificada no field na 
	 * view.
	 */
	public TextArea addRows(int rows) {
		this.rows = rows;
		return this;
	}

	public int getRows() {
		return rows;
	}

	/**
	 * Construtor padrão da classe.
	 */
	public TextArea(int rows) {
		this.rows = rows;
	}

	public TextArea() {
	}
}
