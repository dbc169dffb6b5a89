package br.dorrorio.crud.types;

/**
 * Encapsula as configurações de campo monetário específicas para o formulário do sistema.
 * As configurações são:
 * <br>
 * <br><b>decimalSeparator</b> 
 * <br><b>thousandSeparator</b> 
 * <br><b>precision</b> 
 * <br><b>currencySymbol</b> 
 * <br>
 * <br>Essa classe pode/deve ser <b>instanciada</b> com a classe (Bean) <b>FormField</b>
 */
public class Money implements FieldType {

	/** Separador decimal da moeda, geralmente fica como ',' (vírgula). */
	private char decimalSeparator = ',';

	/** Separador de milhar, normalmente mostrando as classes ordens de grandeza (1.000) separado por '.' (ponto). */
	private char thousandSeparator = '.';

	/** Precisão da moeda, um valor usual é 2. */
	private int precision = 2;

	/** Símbolo da moeda, um valor possível é 'R$' */
	private String currencySymbol = "R$";	

	public char getDecimalSeparator() {
		return decimalSeparator;
	}

	public Money addDecimalSeparator(char decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
		return this;
	}

	public char getThousandSeparator() {
		return thousandSeparator;
	}

	public Money addThousandSeparator(char thousandSeparator) {
		this.thousandSeparator = thousandSeparator;
		return this;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * Informa a precisão em decimais que a máscara monetária deve ter.<br><br>
	 *
	 * A precisão padrão em decimais de um campo monetário é <b>2</b>.
	 *
	 * @param precision número de casas decimais
	 */
	public Money addPrecision(int precision) {
		this.precision = precision;
		return this;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	/**
	 * Informa o símbolo utilizado para representar o valor monetário do campo (p. ex.: 'R$').<br><br>
	 *
	 * O símbolo padrão é <b>"R$"</b>.
	 *
	 * @param currencySymbol (p. ex.: "R$").
	 */
	public Money addCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
		return this;
	}

	public Money(char decimalSeparator, char thousandSeparator, int precision, String currencySymbol) {
		this.decimalSeparator = decimalSeparator;
		this.thousandSeparator = thousandSeparator;
		this.precision = precision;
		this.currencySymbol = currencySymbol;
	}

	public Money() {
	}
}
