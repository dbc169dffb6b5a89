/*
 * Checks the number conversions in CrudUtils, whose format is chosen by the type attached to the
 * FormField: a default Money, a Money with its own separators, scale and symbol, and a Decimal. It
 * also checks reading a getter from an enum constant.
 */
package br.dorrorio.crud;

import static org.junit.Assert.assertEquals;

import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.types.Decimal;
import br.dorrorio.crud.types.Money;
import br.dorrorio.teste.Cidade;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.junit.Test;

public class CrudUtilsTest {

    @Test
    public void numerosPorTipoDeCampo() throws Exception {
        FormField dinheiro = new FormField("orcamento", "Orçamento").addType(new Money());
        Field orcamento = Cidade.class.getDeclaredField("orcamento");
        // With the default Money, dots group thousands and the comma marks decimals:
        // "1.234.567,89" parses to 1234567.89, and 1234567.8 is written padded to two digits as
        // "1.234.567,80".
        assertEquals(new BigDecimal("1234567.89"), CrudUtils.parseBigDecimal(dinheiro, orcamento, "1.234.567,89"));
        assertEquals("1.234.567,80", CrudUtils.bigDecimalToString(dinheiro, new BigDecimal("1234567.8")));

        // Per the assertions below, this Money uses '.' for decimals, ',' for grouping and three
        // decimal digits: "1,234.5" parses to 1234.5 and is written as "1,234.500", with no "US$"
        // in the expected text.
        FormField dolar = new FormField("orcamento", "Orçamento").addType(new Money('.', ',', 3, "US$"));
        assertEquals(new BigDecimal("1234.5"), CrudUtils.parseBigDecimal(dolar, orcamento, "1,234.5"));
        assertEquals("1,234.500", CrudUtils.bigDecimalToString(dolar, new BigDecimal("1234.5")));

        FormField decimal = new FormField("area", "Área").addType(new Decimal(',', 1));
        Field area = Cidade.class.getDeclaredField("area");
        assertEquals(Double.valueOf(1521.11), CrudUtils.parseDouble(decimal, area, "1521,11"));
        // Parsing keeps both digits of 1521,11, but writing with Decimal(',', 1) shows one decimal
        // digit, "1521,1".
        assertEquals("1521,1", CrudUtils.doubleToString(decimal, 1521.11));
    }

    @Test
    public void leGetterDeEnum() throws Exception {
        // The property is read from the constant GRANDE itself, not from a bean instance.
        assertEquals("Grande", CrudUtils.getPropertyFromBean(Cidade.Porte.GRANDE, "descricao"));
    }
}
