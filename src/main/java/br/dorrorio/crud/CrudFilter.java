/*
 * Builds HQL queries against a bean class and runs them through the inherited executeQuery. Every
 * value is bound as a named parameter, collected in a map and then flattened into name/value
 * pairs. executarFiltroAjax serves lookups for a Select field, matching on its filter or title
 * property and capping results at 100. executarFiltro turns a map of search values, keyed by
 * property path, into WHERE clauses over the form's fields and those of its inline forms. It then
 * adds parent-field and form-level conditions, counts the matches and fetches one ordered page.
 */
package br.dorrorio.crud;

import br.dorrorio.core.AbstractBasicFilter;
import br.dorrorio.core.wrappers.PaginatedResultWrapper;
import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.crud.elements.FormElement;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.elements.InlineForm;
import br.dorrorio.crud.etc.FilterValue;
import br.dorrorio.crud.types.FiltrableField;
import br.dorrorio.crud.types.Select;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.persistence.ManyToOne;

public class CrudFilter extends AbstractBasicFilter {

	/**
	 * Accepts only comma-separated property paths, each optionally followed by asc or desc in any
	 * case. For example "nome desc, obj.id" passes, while input containing other characters such
	 * as ";" or parentheses fails and the form's default order is used instead.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*\\s*");

	/**
	 * Supplies getIdPessoaFisica() to conditions whose value source is PESSOA_FISICA_LOGADO.
	 */
	private UserLoginWrapper userLogin = null;
	/**
	 * Its bean class and elements drive executarFiltro; executarFiltroAjax queries the class
	 * passed to it instead.
	 */
	private Form form = null; 

	public CrudFilter(Form form, UserLoginWrapper userLogin) throws Exception {

		this.userLogin = userLogin;
		this.form = form;

	}


	/**
	 * Retorna uma lista com os resultados para a interface ajax, limitada a 100 registros.
	 */
	public Collection<Object> executarFiltroAjax(Class returnKlass, FormField field, 
			Object value, boolean likeSearch, Object filterJoinId) {

		try {
			// The Select's filter property, when not empty, replaces the title property as the
			// property searched and sorted.
			String filterBy = ((Select)field.getType()).getTitleProperty();
			if (!((Select)field.getType()).getFilterProperty().equals("")) {
				filterBy = ((Select)field.getType()).getFilterProperty();
			}
			
			HashMap<String, Object> params = new HashMap<>();
			String hql = "SELECT obj FROM " + returnKlass.getName() + " obj " +
					"WHERE 1=1 ";
			
			// Every space-separated word must match: the first only as a prefix, later ones
			// anywhere, and "*" inside a word becomes "%". Example: "jo sil*va" gives pValue_0 =
			// "jo%" and pValue_1 = "%sil%va%". The cast below requires value to be a String in
			// this branch.
			if (likeSearch && value != null && !value.toString().trim().equals("")) {
				hql += " AND ( ";
				StringTokenizer tok = new StringTokenizer((String) value, " ");
				int i = 0;
				while (tok.hasMoreTokens()) {
					String pValue = tok.nextToken() + "%";
					if (i > 0) {
						hql +=" AND ";
						pValue = "%" + pValue;
					}
					// Appending ||'' turns the property into text, so non-string properties can
					// also be compared with LIKE here and with = below.
					hql += " noaccent(UPPER(obj."+filterBy+"||'')) LIKE noaccent(UPPER(:pValue_" + i + ")) ";
					params.put("pValue_" + i, pValue.replaceAll("\\*", "%"));
					i++;
				}
				hql += " )" ;
			} else if (value != null && !value.toString().trim().equals("")) {
				hql += " AND obj."+filterBy+"||'' = :pValue ";
				params.put("pValue", value);
			}
			// The condition's "?" is bound to filterJoinId, as a Long when it parses ("42" becomes
			// 42L) and otherwise as its text. With no join id, "= ?" is rewritten to IS NOT NULL,
			// so only a non-null value is required there.
			if (((FiltrableField) field.getType()).getFilterCondition() != null) {
				String addCondition = " AND " + ((FiltrableField) field.getType()).getFilterCondition();
				if (filterJoinId !=null) {
					try {
						params.put("pFilterJoinId", Long.parseLong(filterJoinId.toString()));
						addCondition = addCondition.replace("?", ":pFilterJoinId");
					} catch (Exception e) {
						// valor nao numerico: passado como parametro texto
						params.put("pFilterJoinId", filterJoinId.toString());
						addCondition = addCondition.replace("?", ":pFilterJoinId");
					}
				} else {
					addCondition = addCondition.replace("= ?", " IS NOT NULL ");
				}
				hql += addCondition;
			}
			
			// Parameters are bound by name, so the unspecified HashMap iteration order does not
			// matter.
			Object[][] paramsObj = new Object[params.size()][2];
			int i = 0;
			for (String key :  params.keySet()) {
				paramsObj[i] = new Object[] {key, params.get(key)};
				i++;
			} 
			
			hql += " ORDER BY obj." + filterBy + " ASC ";
			return (Collection) executeQuery(hql, paramsObj, 100); 
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}
	  

	/**
	 * Returns the total count and the page starting at startRow with at most maxResults rows. Any
	 * failure, including reflection lookups of attributes not declared on the bean class, is
	 * rethrown as RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public PaginatedResultWrapper<Object> executarFiltro(HashMap<String, Object> properties, String orderBy, 
				String parentForm, String parentField, Long filterJoinId, int startRow, int maxResults) {

		String hql = null;
		try {
			

			hql =  " FROM " + this.form.getBeanKlass().getName() + " obj WHERE 1=1 ";
				
			HashMap<String, Object> params = new HashMap<>();

			// Maps every FormField of the form, and every field of the form registered for each
			// InlineForm attribute's type, to the form that owns it. An inline type without a
			// registered form makes getForm return null and the search fail.
			HashMap<FormElement, Form> allElements = new HashMap<FormElement, Form>();
			for (FormElement element : form.getElements()) {
				if (element instanceof FormField) {
					allElements.put(element, form);
				} else if (element instanceof InlineForm) {
					Form inlineForm = CrudManager.getForm(form.getBeanKlass().getDeclaredField(element.getAttribute()).getType().getName());
					for (FormElement inlineElement : inlineForm.getElements()) {
						if (inlineElement instanceof FormField) {
							allElements.put(inlineElement, inlineForm);
						}
					}
				}
			}

			// Iteration follows HashMap order, so clause order can vary between runs, which the
			// AND joins make harmless.
			Iterator<FormElement> iter = allElements.keySet().iterator();
			while(iter.hasNext()) {
				FormElement element = iter.next();
				
				Form originalForm = allElements.get(element);
				if (element instanceof FormField) {
					String propertyPrefix = "";
					// Inline fields are reached through the main bean's attribute whose declared
					// type is the inline bean class; if several attributes match, the last one
					// wins.
					if (!originalForm.equals(form)){
						for (FormElement el : form.getElements()) {
							if ((el instanceof InlineForm) 
									&& form.getBeanKlass().getDeclaredField(el.getAttribute()).getType().equals(originalForm.getBeanKlass())) {
								propertyPrefix = el.getAttribute();
							}
						}
					}
					
					FormField formField = (FormField) element;

					Field field = originalForm.getBeanKlass().getDeclaredField(element.getAttribute());
					String fieldName = field.getName();
					String paramName = field.getName();
					// Example: attribute "city" under inline attribute "address" is searched as
					// obj.address.city and read from properties under "address.city". Its
					// parameter becomes paddress_city, since dots cannot appear in parameter
					// names.
					if (!propertyPrefix.equals("")) {
						fieldName = propertyPrefix + "." + fieldName;
						paramName = propertyPrefix + "_" + paramName;
					}
					// Only fields shown on the search form contribute, and only the first branch
					// that applies is used.
					if (formField.isShowOnSearch()) {
						// The literal string "NULL" asks for rows without a value, and only for
						// fields flagged nullOrEmptyOnSearch.
						if (formField.isNullOrEmptyOnSearch() && properties.get(fieldName) != null && properties.get(fieldName).equals("NULL"))  {
							hql += " AND obj." + fieldName + " IS NULL "; 
						} else if (field.getType().equals(Date.class) && (properties.get(fieldName + "_inicio") != null || properties.get(fieldName + "_fim") != null)) {
							Object valueInicio = properties.get(fieldName + "_inicio");
							Object valueFim = properties.get(fieldName + "_fim");
							if (valueInicio != null && valueFim != null) {
								hql += " AND ( obj."+fieldName+" >= :p"+paramName+"_inicio " +
										   "\t\tAND obj."+fieldName+" <= :p"+paramName+"_fim)";
								params.put("p"+paramName+"_inicio", valueInicio); 
								params.put("p"+paramName+"_fim", valueFim); 
							} else if (valueFim == null) {
								hql += " AND obj."+fieldName+" >= :p"+paramName+" ";
								params.put("p"+paramName, valueInicio); 
							} else if (valueInicio == null) {
								hql += " AND obj."+fieldName+" <= :p"+paramName+" ";
								params.put("p"+paramName, valueFim); 
							}
						} else if (properties.get(fieldName) != null && field.isAnnotationPresent(ManyToOne.class)) {
							Object value = properties.get(fieldName);
							hql += " AND obj."+fieldName+".id = :p"+paramName+"id ";
							params.put("p"+paramName+"id", value); 
						} else if (properties.get(fieldName) != null && !properties.get(fieldName).toString().trim().equals("") && !field.getType().equals(Date.class)) {
							Object value = properties.get(fieldName);
							// String values match word by word, each as "%word%" ignoring case and
							// accents, with all words required; other types use equality.
							if (field.getType().equals(String.class)) {
								hql += " AND ( ";
								StringTokenizer tok = new StringTokenizer((String) value, " ");
								int i = 0;
								while (tok.hasMoreTokens()) {
									if (i > 0) {
										hql +=" AND ";
									}
									hql += " noaccent(UPPER(obj."+fieldName+")) LIKE noaccent(UPPER(:p"+paramName+"_" + i + ")) ";
									params.put("p"+paramName + "_" + i, "%"+tok.nextToken()+"%");
									i++;
								}
								hql += " )" ;
							} else {
								hql += " AND obj."+fieldName+" = :p"+paramName+" ";
								params.put("p"+paramName, value); 
							}
						}
					}
				}
				
			}
			
			//verificando filtergrid
			if (parentForm != null && parentField != null && filterJoinId != null) {
				Form pForm = CrudManager.getForm(parentForm);
				FormField pFormField = (FormField) pForm.getElementByAttribute(parentField);
				FiltrableField pFiltrableField = (FiltrableField) pFormField.getType();
				String filterJoinCondition = pFiltrableField.getFilterCondition(); 
				filterJoinCondition = filterJoinCondition.replace("?", ":pFilterJoinId");
				hql += " AND " + filterJoinCondition;
				if (pFiltrableField.getFilterValueFrom().equals(FilterValue.PESSOA_FISICA_LOGADO.name())) {
					params.put("pFilterJoinId", userLogin.getIdPessoaFisica());
				} else if (!pFiltrableField.getFilterValueFrom().equals("")) {
					params.put("pFilterJoinId", filterJoinId);
				}
			}

			//verificando filtro patronizado no formulario
			if (this.form.getFilterCondition()!=null && this.form.getFilterValueFrom() != null) {
				String filterCondition = this.form.getFilterCondition();
				filterCondition = filterCondition.replace("?", ":pFormFilterId");
				hql += " AND " + filterCondition;
				if (this.form.getFilterValueFrom().equals(FilterValue.PESSOA_FISICA_LOGADO)) {
					params.put("pFormFilterId", userLogin.getIdPessoaFisica());
				}
			}


			Object[][] paramsObj = new Object[params.size()][2];
			int i = 0;
			for (String key :  params.keySet()) {
				paramsObj[i] = new Object[] {key, params.get(key)};
				i++;
			} 

			PaginatedResultWrapper<Object> result = new PaginatedResultWrapper<>();
			// The count reuses the same FROM and WHERE before any ORDER BY exists, because
			// ordering is appended only afterwards for the page query.
			String hqlCount = "SELECT COUNT(obj) " + hql;
			result.setTotalRows(((Long)executeQuery(hqlCount, paramsObj, -1).iterator().next()).intValue());
			// A caller-supplied orderBy is inserted only when it fully matches ORDER_BY_PATTERN.
			if (orderBy != null && !orderBy.trim().equals("") && ORDER_BY_PATTERN.matcher(orderBy).matches()) {
				hql += " ORDER BY " + orderBy;
			} else {
				hql += " ORDER BY " + this.form.getOrderByDefault();
			}
			hql = "SELECT obj " + hql; 
			result.setResult(executeQuery(hql, paramsObj, maxResults, startRow));
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}

}
