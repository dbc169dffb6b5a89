/*
 * Keeps one shared registry of Form definitions, indexed by bean class name and by the @Table name
 * of that class, and filled through addForm after validation. Other code looks forms up by class
 * name with getForm. The friendly-name helpers look them up by table name instead, turning table
 * names, column names and ids from database errors into form labels and title properties.
 */
package br.dorrorio.crud;

import br.dorrorio.crud.elements.FormElement;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.services.GenericService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

public class CrudManager {

	/**
	 * Created lazily on first use; both maps live on this one instance.
	 */
	private static CrudManager instance;

	public static CrudManager getInstance() {
		if (instance == null) {
			instance = new CrudManager();
		}
		return instance;
	}


	private HashMap<String, Form> forms = new HashMap<String, Form>();
	private HashMap<String, Form> formsByTableName = new HashMap<String, Form>();

	
	public static void addForm(Form form) throws Exception {
		validateForm(form);
		getInstance().forms.put(form.getBeanKlass().getName(), form);
		getInstance().formsByTableName.put((((Table)form.getBeanKlass().getAnnotation(Table.class)).name()), form);
	}

	private static void validateForm(Form form) throws Exception {
		if (!form.getBeanKlass().isAnnotationPresent(Table.class)) {
			throw new Exception("A classe " + form.getBeanKlass().getName() + " do formulário não tem @Table.");
		}
		for (FormElement element : form.getElements()) {
			getInstance().validateElement(form, element);
		}
	}

	/**
	 * getDeclaredField sees only fields declared on the bean class itself, so attributes inherited
	 * from a superclass fail here.
	 */
	public void validateElement(Form form, FormElement element) {
		try {
			form.getBeanKlass().getDeclaredField(element.getAttribute());
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("O atributo '" + element.getAttribute() + "' não existe em "
					+ form.getBeanKlass().getName() + ".", e);
		}
	}
	
	public static Form getForm(String name) {
		return getInstance().forms.get(name);
	}
	
	/**
	 * A key written as "schema.table" matches on its part after the first dot, e.g. "sales.order"
	 * for "order". Keys without a dot are found only by the exact lookup afterwards, and null is
	 * returned when nothing matches.
	 */
	private static Form findFormByTableName(String tableName) {
		Form form = null;
		for(String key : getInstance().formsByTableName.keySet()) {
			StringTokenizer tokenizer = new StringTokenizer(key, ".");
			if (tokenizer.hasMoreTokens()) {
				tokenizer.nextToken();
			}
			if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals(tableName)) {
				form = getInstance().formsByTableName.get(key);
				break;
			}
		}
		if (form == null) {
			form = getInstance().formsByTableName.get(tableName);
		}
		return form; 
	}
	
	/**
	 * Returns {label, labelPlural}, or the table name twice when no form is registered for it.
	 */
	public static String[] getFriendlyBeanName(String tableName) {
		String[] names = new String[] {tableName, tableName};
		Form form = findFormByTableName(tableName);
		if (form != null) {
			names = new String[] {form.getLabel(), form.getLabelPlural()};
		}
		return names;
	}
	
	
	/**
	 * When the form's title property is not "id", loads the entity by id, which must parse as a
	 * long, and returns its title property as text. Otherwise id is returned unchanged.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String getFriendlyBeanId(String id, String tableName) throws Exception {
		Form form = findFormByTableName(tableName);
		if (form != null && !form.getTitleProperty().equals("id")) {
			GenericService service = new GenericService(form.getBeanKlass());
			Object obj = service.buscarPorId(Long.parseLong(id));
			id = CrudUtils.getPropertyFromBean(obj, form.getTitleProperty()).toString();
		}
		return id;
	}
	
	public static String getFriendlyBeanAttributeName(String tableName, String column) {
		String label = column;
		Form form = findFormByTableName(tableName); 
		if (form != null) {
			Iterator iterator = form.getElements().iterator();
			while(iterator.hasNext()) {
				FormElement el = (FormElement) iterator.next();
				Field field;
				try {
					field = form.getBeanKlass().getDeclaredField(el.getAttribute());
				} catch(Exception e) {
					return column; //não localizou nada
				}
				boolean columnFound = false;
				if (field.isAnnotationPresent(Column.class) 
						&& field.getAnnotation(Column.class).name().equals(column)) {
					columnFound = true;
				}
				if (field.isAnnotationPresent(JoinColumn.class) 
						&& field.getAnnotation(JoinColumn.class).name().equals(column)) {
					columnFound = true;
				}
				if (columnFound) {
					if (el instanceof FormField) {
						label = ((FormField)el).getLabel();
						break;
					}
				}
			}
		}
		return label; 
	}

	public static void initializeCoreForms() throws Exception {
	}

}
