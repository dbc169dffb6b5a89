/*
 * Computes a final grade by evaluating a spreadsheet formula with Apache POI. Each grade is
 * written into a blank in-memory HSSF sheet at its cell reference, and the formula is placed in
 * cell A41. Portuguese function names in the formula are translated to English and separators
 * changed, then the formula is evaluated to a number. Any failure is rethrown as
 * FormulaValidationException.
 */
package br.dorrorio.util;

import br.dorrorio.exception.FormulaValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CalculadoraNotaFinal {

	/**
	 * Parallel to celulas: notas[i] goes to the cell named by celulas[i].
	 */
	private Double[] notas;
	private String[] celulas;
	private String formula;
	private static final String ABCDARIO = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	
	public CalculadoraNotaFinal(Double[] notas, String[] celulas, String formula)	{
		this.notas = notas;
		this.formula = formula.toUpperCase();
		this.celulas = celulas;
	}

	public double getResultado() throws FormulaValidationException {
		try {
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet();
			
			for (int i=0; i < celulas.length; i++) {
				// A reference is one column letter plus a 1-based row number, e.g. "B3" gives row
				// index 2 and column index 1, so only columns A to Z are reachable.
				int linha = Integer.parseInt(celulas[i].substring(1))-1;
				HSSFRow row = sheet.getRow(linha);
				if (row == null) {
					row = sheet.createRow(linha);
				}
				String letra = celulas[i].substring(0,1).toUpperCase();
				int coluna = ABCDARIO.indexOf(letra);
				
				HSSFCell cellNota = row.createCell(coluna);
				// A null grade leaves the cell created but blank.
				if (notas[i] != null) {
					cellNota.setCellValue(notas[i]);
				}		
			}			
			
			// Row index 40, column 0 is cell A41, where the formula is stored and evaluated.
			HSSFRow rowFormula = sheet.createRow(40);
	        HSSFCell cellFormula = rowFormula.createCell(0);

	        formula = substituirFuncoesPtEn(formula);
	        formula = formula.replace(';', ',');//O excel pt aceita o ponto e virgula em fórmulas, porem, o POI solicita a vírgula
	        cellFormula.setCellFormula(formula);
	        HSSFFormulaEvaluator eval = new HSSFFormulaEvaluator(wb);
			return eval.evaluate(cellFormula).getNumberValue();
			
		} catch (Exception e) {
			throw new FormulaValidationException(e);
		}
	}
	
	
    /**
     * Substitui o nome das funções de português para inglês (padrão em conformidade
     * com o Excel em inglês)
     */
    private String substituirFuncoesPtEn(String formula) throws IOException {
    	
    	// Read as UTF-8 so accented names match; keys are the English names and values the
    	// Portuguese ones.
    	Properties props = new Properties();
    	try{
    		InputStream is = this.getClass().getResourceAsStream("funcoesExcelPtEn.properties");
    		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
    		props.load(isr);
    		is.close();
    	}catch (IOException ex){
    		ex.printStackTrace();
    		throw ex;
    	}
    	Enumeration funcoesEN = props.keys();
    	Enumeration funcoesPT = props.elements();
    	// The leading "=" gives a name at the very start a preceding character for the pattern to
    	// match; the first character is removed again before returning.
    	if (!formula.substring(0, 1).equals("=")){
    		formula = "="+formula;
    	}
    	while (funcoesPT.hasMoreElements()) {
    		String funcaoPT = (String) funcoesPT.nextElement();
    		String funcaoEN = (String) funcoesEN.nextElement();
    		// The name must be preceded by a character that is not an uppercase or listed accented
    		// letter and followed by "(", so a name that is only the tail of a longer name is left
    		// alone.
    		Pattern padrao = Pattern.compile("[^A-ZÁÉÍÓÃÕÇÂÔ]" + funcaoPT + "\\(");
    		Matcher pesquisa = padrao.matcher(formula);
    		while (pesquisa.find()){
    			String sinal = formula.substring(pesquisa.start(), pesquisa.start()+1);
    			// The preceding character is re-emitted before the English name, and the matcher
    			// is rebuilt because the formula has changed.
    			formula = pesquisa.replaceFirst(sinal + funcaoEN + "(");
    			pesquisa = padrao.matcher(formula);
    		}
    		
    	}
        formula = formula.substring(1);
    	return formula;
    }

}
