/*
 * Checks CalculadoraNotaFinal against grades A1=4.0, B1=8.0 and A2=6.5, using formulas with
 * Portuguese function names in upper or lower case, with accents and with ';' as the separator.
 */
package br.dorrorio.util;

import static org.junit.Assert.assertEquals;

import br.dorrorio.exception.FormulaValidationException;

import org.junit.Test;

public class CalculadoraNotaFinalTest {

    private static double calcular(String formula) throws FormulaValidationException {
        return new CalculadoraNotaFinal(new Double[] { 4.0, 8.0, 6.5 }, new String[] { "A1", "B1", "A2" }, formula)
                .getResultado();
    }

    @Test
    public void formulasComFuncoesEmPortugues() throws Exception {
        assertEquals(6.0, calcular("MÉDIA(A1;B1)"), 0.0001);
        assertEquals(0.0, calcular("SE(A1>=5;A1;0)"), 0.0001);
        // E(6.5>=5;8>=5) is true, so MÍNIMO(6.5;8) gives 6.5.
        assertEquals(6.5, calcular("se(e(A2>=5;B1>=5);mínimo(A2;B1);0)"), 0.0001);
        // SOMA gives 18.5, which divided by 3 is 6.1667, and rounding to one decimal gives 6.2.
        assertEquals(6.2, calcular("ARRED(SOMA(A1;B1;A2)/3;1)"), 0.0001);
        assertEquals(8.0, calcular("SE(OU(A1>=5;MÁXIMO(A1;A2)>6);B1;0)"), 0.0001);
    }

    @Test(expected = FormulaValidationException.class)
    public void formulaInvalidaERecusada() throws Exception {
        calcular("SOMA(A1;");
    }
}
