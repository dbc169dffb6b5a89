/*
 * Converts between form-formatted numbers and numeric bean properties, and reads bean properties
 * through getter paths. It also turns database batch errors into readable validation messages. The
 * parse and format helpers take their separators and precision from the field's Money or Decimal
 * type. sqlExceptionToServiceValidationException pulls table, column and value names out of error
 * messages and resolves them to labels through CrudManager before building text from ConfigHelper
 * properties.
 */
package br.dorrorio.crud;

import br.dorrorio.core.ConfigHelper;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.types.Decimal;
import br.dorrorio.crud.types.Money;
import br.dorrorio.exception.ServiceValidationException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrudUtils {

	/**
	 * Normalizes the text to a plain "." decimal, then parses it to the field's declared wrapper
	 * type; any other type, including primitives, gives null. Example: Money with '.' thousands
	 * and ',' decimals turns "1.234,56" into "1234.56".
	 */
	private static Object parseNumber(FormField formField, Field field, String value) {
		if (formField.getType() instanceof Money) {
			Money type = (Money)formField.getType();
			String thousand = String.valueOf(type.getThousandSeparator());
			// replaceAll treats its first argument as a regex, where a bare "." would match every
			// character and erase the whole value.
			if (thousand.equals(".")) {
				thousand = "\\"+thousand;
			}
			value = value.replaceAll(thousand, "");
			value = value.replace(type.getDecimalSeparator(), '.');
		}
		
		if (formField.getType() instanceof Decimal) {
			value = value.replace(((Decimal)formField.getType()).getDecimalSeparator(),'.');
		}
		
		if (field.getType().equals(Double.class)) {
			return Double.parseDouble(value);
		} else if (field.getType().equals(Float.class)) {
			return Float.parseFloat(value);
		} else if (field.getType().equals(BigDecimal.class)) {
			return new BigDecimal(value);
		}
		return null;
	}
	
	/**
	 * These casts require the field's declared type to match the method, e.g. a Float field passed
	 * here throws ClassCastException.
	 */
	public static Double parseDouble(FormField formField, Field field, String value) {
		return (Double) parseNumber(formField, field, value);
	}
	
	public static BigDecimal parseBigDecimal(FormField formField, Field field, String value) {
		return (BigDecimal)parseNumber(formField, field, value);
	}

	public static Float parseFloat(FormField formField, Field field, String value) {
		return (Float)parseNumber(formField, field, value);
	}

	/**
	 * Builds the display format: precision 2 gives "#0.00" for Decimal and "#,###,##0.00" for
	 * Money, which groups thousands with the Money separator. Other types get an empty pattern
	 * with default symbols.
	 */
	private static DecimalFormat numberToString(FormField formField) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		String pattern = "";
		if (formField.getType() instanceof Decimal) {
			Decimal decimal = (Decimal)formField.getType();
			symbols.setDecimalSeparator(decimal.getDecimalSeparator());
			pattern = "#0.";
			for(int i = 0; i < decimal.getPrecision(); i++) {
				pattern += "0";
			}
		} else if (formField.getType() instanceof Money) {
			Money money = (Money)formField.getType();
			symbols.setDecimalSeparator(money.getDecimalSeparator());
			symbols.setGroupingSeparator(money.getThousandSeparator());
			pattern = "#,###,##0.";
			for(int i = 0; i < money.getPrecision(); i++) {
				pattern += "0";
			}
		}
		
		DecimalFormat formatter = new DecimalFormat(pattern, symbols);
		formatter.setParseIntegerOnly(false);
		return formatter;
	}
	
	public static String floatToString(FormField formField, Float value) {
		return numberToString(formField).format(value.doubleValue());
	}

	public static String doubleToString(FormField formField, Double value) {
		return numberToString(formField).format(value.doubleValue());
	}

	/**
	 * The value goes through doubleValue, so BigDecimal digits beyond double precision are lost
	 * before formatting.
	 */
	public static String bigDecimalToString(FormField formField, BigDecimal value) {
		return numberToString(formField).format(value.doubleValue());
	}
	
	
	/**
	 * A dotted path such as "a.b.c" is resolved one step at a time, returning null as soon as an
	 * intermediate value is null. Any failure, such as a missing getter, is rethrown wrapped in a
	 * new Exception.
	 */
	public static Object getPropertyFromBean(Object bean, String property) throws Exception  {
		try {
			//Verificando se tem '.' esperando propriedades compostas
			if (property.indexOf(".") != -1) {
				StringTokenizer token = new StringTokenizer(property, ".");
				Object subBeanOrProperty = bean;
				while (token.hasMoreTokens()) {
					if (subBeanOrProperty == null) {
						return null;
					}
					String nextProperty = token.nextToken();
					subBeanOrProperty = getPropertyFromBean(subBeanOrProperty, nextProperty);
				}
				return subBeanOrProperty;
			}
			
			//caso não seja uma propriedade composta vai atrás do método de leitura
			String methodName = "get"+property.substring(0, 1).toUpperCase() + property.substring(1);
			
			Method reader = null;
			// Enum constants with a body are instances of an anonymous subclass, so the getter is
			// looked up on the declaring enum class instead.
			if (!Enum.class.isAssignableFrom(bean.getClass())) {
				reader = bean.getClass().getMethod(methodName, null);
			} else {
				//Usado para leitura de campos de beans filho dos Enums (com ou sem corpo nas constantes)
				reader = ((Enum) bean).getDeclaringClass().getMethod(methodName, null);
			}
			return reader.invoke(bean, null);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}
	
	
	/**
	 * Returns the first type argument of the field's generic declaration, e.g. Item for
	 * List<Item>; a raw or non-generic field fails the cast.
	 */
	public static Class<?> getTypeFromListOrCollection(Field field) {	              
		ParameterizedType parameterizedType=(ParameterizedType)field.getGenericType();   
		return (Class<?>) parameterizedType.getActualTypeArguments()[0];
	}
	
	/**
	 * O método sqlExceptionToServiceValidationException tem a finalidade de criar uma exception mais amigavel
	 * para o usuário ler ao invés do 'cosmigão' -> erros das camadas do banco de dados.
	 **/
	public static Exception sqlExceptionToServiceValidationException(Exception e) {
		
		// Walks the cause chain to the first BatchUpdateException and takes its next exception as
		// the SQL error; without one, e is returned unchanged.
		Throwable t = e;
		SQLException sqlEx = null;
		BatchUpdateException batchUpdEx = null;
		String message = null; 
		while(t != null) {
            if (t instanceof BatchUpdateException) {
            	batchUpdEx = (BatchUpdateException)t;
            	if (batchUpdEx.getNextException() instanceof SQLException) {
            		sqlEx = batchUpdEx.getNextException();
            	}
            	break;
            } else {
            	t = t.getCause();
            }
        }
		if (sqlEx == null) {
			return e;
		}
		
		// Each branch parses the message text, accepting Portuguese or English wording, and sets
		// message; when no branch applies, e is returned unchanged.
		String FOREIGN_KEY_ERROR = "23503";
		String UNIQUE_ERROR = "23505";
		String NULL_ERROR = "23502";
		// Only deletes are handled here. The first table in the message is the parent, shown with
		// its singular label; the second is the child, shown with its plural label. The id from
		// "Key (id)=(n)" becomes the parent's title property when it can be loaded and otherwise
		// stays raw.
		if (sqlEx.getSQLState().equals(FOREIGN_KEY_ERROR) && batchUpdEx.getMessage().indexOf("delete") != -1) {
			Pattern pattern = Pattern.compile("(tabela|table) \"([^\"]*)");
			Matcher matcher = pattern.matcher(sqlEx.getMessage());
			matcher.find();
		        String tabelaPai = matcher.group(2);
			String tabelaPaiOriginal = tabelaPai;
		        String [] tabelaPaiAmigavel = CrudManager.getFriendlyBeanName(tabelaPai);
		        if (tabelaPaiAmigavel != null) {
		        	tabelaPai = tabelaPaiAmigavel[0];
		        }
		        matcher.find();
		        String tabelaFilho = matcher.group(2);
		        String [] tabelaFilhoAmigavel = CrudManager.getFriendlyBeanName(tabelaFilho);
		        if (tabelaFilhoAmigavel != null) {
		        	tabelaFilho = tabelaFilhoAmigavel[1];
		        }
		        pattern = Pattern.compile("(Chave|Key) \\(id\\)=\\((\\d+)\\)");
		        matcher = pattern.matcher(sqlEx.getMessage());
		        matcher.find();
		        String id = matcher.group(2);
		        try {
		        	id = CrudManager.getFriendlyBeanId(id, tabelaPaiOriginal);
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }
		        
		        message = ConfigHelper.getProperty("error.db.deleteForeignKey", new String[] { tabelaPai, id, tabelaFilho });
		} 
		
		if (sqlEx.getSQLState().equals(UNIQUE_ERROR)) {
			
			// The table is taken from the batch statement text after "into " or "update "; if
			// neither word is present, it stays empty.
			String tableName = "";
			if (batchUpdEx.getMessage().indexOf("insert") != -1) {
				Pattern pattern = Pattern.compile("into ([^ )]*)");
				Matcher matcher = pattern.matcher(batchUpdEx.getMessage());
				matcher.find();
				tableName = matcher.group(1);
			} else if (batchUpdEx.getMessage().indexOf("update") != -1) {
				Pattern pattern = Pattern.compile("update ([^ )]*)");
				Matcher matcher = pattern.matcher(batchUpdEx.getMessage());
				matcher.find();
				tableName = matcher.group(1);
			}
			
			// Example: "Key (code, year)=(A1, 2020)" gives the columns "code, year" and the value
			// "A1, 2020", and each listed column is replaced by its field label. Without a match,
			// e is returned.
			Pattern pattern = Pattern.compile("(Chave|Key) \\(([^\\)]*)\\)=\\(([^\\)]*)");
			Matcher matcher = pattern.matcher(sqlEx.getMessage());
			if (!matcher.find()) {
				return e;
			}
			String nomeCampo = matcher.group(2);
			if (nomeCampo.indexOf(",") == -1) {
				String nomeCampoAmigavel = CrudManager.getFriendlyBeanAttributeName(tableName, nomeCampo);
		        if (nomeCampoAmigavel != null) {
		        	nomeCampo = nomeCampoAmigavel;
		        }
			} else {
		        StringTokenizer tokenizer = new StringTokenizer(nomeCampo, ",");
		        while (tokenizer.hasMoreTokens()) {
		        	String nomeCampoTmp = tokenizer.nextToken().trim();
		        	String nomeCampoAmigavel = CrudManager.getFriendlyBeanAttributeName(tableName, nomeCampoTmp);
		        	if (nomeCampoAmigavel != null) {
		        		nomeCampo = nomeCampo.replaceFirst(nomeCampoTmp, nomeCampoAmigavel);
		        	}
		        }
			}

			String valor = matcher.group(3);
			message = ConfigHelper.getProperty("error.db.unique", new String[] { nomeCampo, valor } );
		}

		if (sqlEx.getSQLState().equals(NULL_ERROR)) {
			
			String tableName = "";
			if (batchUpdEx.getMessage().indexOf("insert") != -1) {
				Pattern pattern = Pattern.compile("into ([^ )]*)");
				Matcher matcher = pattern.matcher(batchUpdEx.getMessage());
				matcher.find();
				tableName = matcher.group(1);
			} else if (batchUpdEx.getMessage().indexOf("update") != -1) {
				Pattern pattern = Pattern.compile("update ([^ )]*)");
				Matcher matcher = pattern.matcher(batchUpdEx.getMessage());
				matcher.find();
				tableName = matcher.group(1);
			} 
			
			// The message names the offending column in double quotes, e.g. column "code", which
			// is then mapped to its field label.
			Pattern pattern = Pattern.compile("(coluna|column) \\\"([^ )]*)\\\"");
			Matcher matcher = pattern.matcher(sqlEx.getMessage());
			matcher.find();
			String nomeCampo = matcher.group(2);
	        String nomeCampoAmigavel = CrudManager.getFriendlyBeanAttributeName(tableName, nomeCampo);
	        if (nomeCampoAmigavel != null) {
	        	nomeCampo = nomeCampoAmigavel;
	        }
	        message = ConfigHelper.getProperty("error.db.notNull", new String[] { nomeCampo } );
		}
		
		if (message == null) {
			return e;
		}
		// Returned in place of e, carrying only the composed message.
		return new ServiceValidationException(message);
	}

}
