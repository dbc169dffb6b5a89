package br.dorrorio.crud;

import br.dorrorio.crud.elements.FormElement;
import br.dorrorio.crud.etc.AllowedFormActions;
import br.dorrorio.crud.etc.FilterValue;

import java.util.LinkedList;
import java.util.List;

/**
 * Classe principal que representa o formulário e faz todo um mapeamento entre um tipo de objeto (beanKlass) e as propriedades que serão
 * expostas no formulário.
 */
public class Form {

	private Class beanKlass;
	
	private String label;
	private String labelPlural;
	
	private String orderByDefault = "id ASC";
	
	private String[] groups = new String[] { "administrador" };

	
	private boolean useHibernateValidator = true;

	/** Propriedade usada como título do objeto; por padrão "id". */
	private String titleProperty = "id";
	private boolean showIdOnSearchResults = false;

	/** nome da propriedade usada para filtrar os objetos (beanKlass) do formulário */
	private String filterCondition;
	
	/** origem do valor usado no filtro. */
	private FilterValue filterValueFrom;
	
	/**
	 * Lista de elementos de formulários, ou seja, campos do formulário.
	 */
	private List<FormElement> elements = new LinkedList<FormElement>();

	private Class<? extends AllowedFormActions> allowedFormActions;

	
	/**
	 * Cria um novo Form para o tipo de objeto informado, com os rótulos informados.
	 * 
	 * @param beanKlass
	 * @param label
	 * @param labelPlural
	 */
	public Form(Class beanKlass, String label, String labelPlural) {
		this.beanKlass = beanKlass;
		this.label = label;
		this.labelPlural = labelPlural;
	}

	/**
	 * Cria um novo Form de acordo com o tipo de objeto informado (beanKlass).
	 * 
	 * Para informar label e labelPlural, deve-se usar o construtor 
	 * Form(Class beanKlass, String label, String labelPlural). <br><br>
	 * 
	 * Nesse construtor, label e labelPlural terão seus valores preenchidos pelo
	 * getSimpleName() da classe (beanKlass).
	 * 
	 */
	public Form(Class beanKlass) {
		this.beanKlass = beanKlass;
		
		this.label = beanKlass.getSimpleName();
		this.labelPlural = beanKlass.getSimpleName();
	}

	
	//<editor-fold defaultstate="collapsed" desc="Gets e Sets">
	
	
	/**
	 * Retorna o tipo de objeto (beanKlass) que este form está mapeando.
	 * 
	 * @return
	 */
	public Class getBeanKlass() {
		return beanKlass;
	}

	public String getLabel() {
		return label;
	}

	public Form addLabel(String label) {
		this.label = label;
		return this;
	}

	public String getLabelPlural() {
		return labelPlural;
	}

	public Form addLabelPlural(String labelPlural) {
		this.labelPlural = labelPlural;
		return this;
	}

	/**
	 * Retorna a ordenação padrão aplicada em consultas de pesquisa.
	 * 
	 * @return
	 */
	public String getOrderByDefault() {
		return orderByDefault;
	}

	/**
	 * Especifica a ordenação padrão que deve ser aplicada em consultas de pesquisa.
	 * 
	 * @param orderByDefault
	 */
	public Form addOrderByDefault(String orderByDefault) {
		this.orderByDefault = orderByDefault;
		return this;
	}

	/**
	 * Retorna os grupos que tem acesso a este formulário.
	 * @return 
	 */
	public String[] getGroups() {
		return groups;
	}

	/**
	 * Informa os grupos que terão acesso a este formulário.
	 */
	public Form addGroups(String[] groups) {
		this.groups = groups;
		return this;
	}

	/**
	 * Indica se será usado o Hibernate Validator para validar os dados desse objeto.
	 * @return
	 */
	public boolean isUseHibernateValidator() {
		return useHibernateValidator;
	}

	/**
	 * Especifica se será usado o Hibernate Validator para validar os dados desse objeto.
	 * @param useHibernateValidator
	 */
	public Form addUseHibernateValidator(boolean useHibernateValidator) {
		this.useHibernateValidator = useHibernateValidator;
		return this;
	}

	/**
	 * Retorna a propriedade usada como título do objeto.
	 * 
	 * @return 
	 */
	public String getTitleProperty() {
		return titleProperty;
	}

	
	/**
	 * Informa a propriedade usada como título do objeto.
	 */
	public Form addTitleProperty(String titleProperty) {
		this.titleProperty = titleProperty;
		return this;
	}

	/**
	 * Indica se o ID do objeto deve ser mostrado nos resultados de pesquisa do formulário.
	 * 
	 * @return
	 */
	public boolean isShowIdOnSearchResults() {
		return showIdOnSearchResults;
	}

	/**
	 * Informa se deve mostrar o ID do objeto nos resultados de pesquisa do formulário.
	 * 
	 * Esse campo é falso por padrão.
	 * 
	 * @param showIdOnSearchResults
	 */
	public Form addShowIdOnSearchResults(boolean showIdOnSearchResults) {
		this.showIdOnSearchResults = showIdOnSearchResults;
		return this;
	}

	/**
	 * Retorna a origem do valor usado no filtro.
	 * 
	 * @return
	 */
	public FilterValue getFilterValueFrom() {
		return filterValueFrom;
	}

	/**
	 * Retorna o nome da propriedade que é usada para filtrar os objetos (beanKlass) do formulário.
	 * 
	 * @return
	 */
	public String getFilterCondition() {
		return filterCondition;
	}

	/**
	 * Especifica qual propriedade será usada como filtro e de onde vem o valor do filtro. <br><br>
	 * Exemplo:<br>
	 * <pre>new Form(Pessoa.class)
					.addFilter("login", FilterValue.PESSOA_FISICA_LOGADO)</pre>
	 * 
	 * @param filterCondition
	 * @param filterValueFrom
	 * @return
	 */
	public Form addFilter(String filterCondition, FilterValue filterValueFrom) {
		this.filterCondition = filterCondition;
		this.filterValueFrom = filterValueFrom;
		
		return this;
	}

	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Manutenção a lista elementos (FormFields, InlineForms e SubForms)">
	
	public Form addElements(List<FormElement> elements) {
		this.elements.addAll(elements);
		return this;
	}

	public Form addElement(FormElement element) {
		elements.add(element);
		return this;
	}

	public List<FormElement> getElements() {
		return elements;
	}

	/**
	 * Retorna o primeiro elemento com o atributo informado, ou null se não houver.
	 * 
	 * @param attribute
	 * @return
	 */
	public FormElement getElementByAttribute(String attribute) {
		for (FormElement el : elements) {
			if (el.getAttribute().equals(attribute)) {
				return el;
			}
		}
		
		return null;
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Manutenção do callback AllowedFormActions">
	
	public Form addAllowedFormActions(Class<? extends AllowedFormActions> allowedFormActions) {
		this.allowedFormActions = allowedFormActions;
		return this;
	}

	public Class<? extends AllowedFormActions> getAllowedFormActions() {
		return allowedFormActions;
	}
	
	//</editor-fold>
}
