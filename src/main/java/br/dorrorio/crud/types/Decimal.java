package br.dorrorio.crud.types;

/**
 * Encapsula as configurações do campo de texto decimal para o formulário do sistema.
 * As configurações são:
 * <br>
 * <br><b>precision</b> quantidade de casas decimais exibida para o usuário final
 * <br><b>decimalSeparator</b> separador decimal, onde por padrão é um vírgula ','
 */
public class Decimal implements FieldType {

    private char decimalSeparator = ',';
    private int precision = 2;

    /**
     * Retorna o separador decimal usado no campo de texto para usuários finais.
     *
     * @return 
     */
    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    /**
     * Ajusta o separador utilizado para representar os campos decimais para o
     * usuário final.
     *
     * O separador decimal usual é a vírgula ','.
     *
     * @param decimalSeparator caractere para ser utilizado como separador das
     * casas decimais
     */
    public Decimal addDecimalSeparator(char decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
        return this;
    }

    /**
     * Retorna a precisão decimal para ser aplicada no campo de texto para
     * usuários finais.
     *
     * @return
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * Ajusta a quantidade de casas decimais aceita no preenchimento para o
     * usuário final.
     *
     * A quantidade usual é 2.
     *
     * @param precision número de casas decimais esperada
     */
    public Decimal addPrecision(int precision) {
        this.precision = precision;
        return this;
    }

    public Decimal(char decimalSeparator, int precision) {
        this.decimalSeparator = decimalSeparator;
        this.precision = precision;
    }

    public Decimal() {
    }
}
