package br.dorrorio.crud.elements;

import br.dorrorio.crud.etc.DefaultValue;
import br.dorrorio.crud.types.FieldType;
import br.dorrorio.crud.types.InputDefault;

/**
 * Essa classe representa um campo do formulário.
 * Nela são especificadas várias configurações para tratar aquele campo do formulário, como se
 * ele deve aparecer na lista de resultados ou no filtro de pesquisa, dentre outros.
 */
public class FormField extends FormElement {

	/** Label que será apresentado ao usuário no formulário. */
	private String label;

	/** Indica que o campo receberá o foco inicial quando o formulário for carregado. É falso por padrão. */
	private boolean initialFocus = false;

	/** Tamanho do campo a ser apresentado no formulário. Especificado, por exemplo, no atributo 'size' de um <input type="text">. */
	private int size = 40;

	/** Indica que este campo deve aparecer na lista de resultados de pesquisa. */
	private boolean showOnResults = false;

	/** Indica que este campo deve aparecer na tela de pesquisa. */
	private boolean showOnSearch = false;

	/** Indica que será possível ordenar os resultados por esta coluna. */
	private boolean sortable = false;

	/** Indica se o campo poderá receber o valor null ou "" (string vazia) quando a pesquisa do formulário é executada. */
	private boolean nullOrEmptyOnSearch = false;

	/** Indica se o campo será apenas de leitura dentro do formulário. */
	private boolean readOnly = false;

	/** Nome da propriedade do objeto usada para decidir se o campo será apenas de leitura. */
	private String readOnlyShowProperty = null;

	private boolean readOnlyShowIfNotNull = true;

	/** Tipo do campo a ser apresentado no formulário. */
	private FieldType type = new InputDefault();

	/** Valor padrão para o campo. */
	private DefaultValue defaultValue;

	/**
	 * Construtor padrão para o Objeto FormField.
	 * <br>
	 * <br>OBS: É instanciado o tipo <b>InputDefault</b> como padrão.     
	 * 
	 * @param attribute nome do atributo do objeto java
	 * @param label rótulo do campo do formulário
	 */
	public FormField(String attribute, String label) {
		super(attribute);
		this.label = label;
	}

	//<editor-fold defaultstate="collapsed" desc="Gets e Sets">

	/**
	 * Retorna o label que será apresentado ao usuário no formulário.
	 *
	 * @return
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Reatribui o label que será apresentado ao usuário no formulário.
	 *
	 * @param label novo nome para o label do field
	 * @return
	 */
	public FormField addLabel(String label) {
		this.label = label;
		return this;
	}

	public boolean isInitialFocus() {
		return initialFocus;
	}

	/**
	 * Informa se o campo deve receber o foco inicial quando o formulário for carregado.
	 * O valor padrão é falso, ou seja, por padrão o foco inicial do formulário não será neste campo.
	 */
	public FormField addInitialFocus(boolean initialFocus) {
		this.initialFocus = initialFocus;
		return this;
	}

	/**
	 * Retorna o tamanho deste campo (size), para ser aplicado por exemplo na tag 'size' do 'input' html no formulário
	 * @return
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Ajusta o tamanho deste campo (size), para ser aplicado por exemplo na tag 'size' do 'input' html no formulário.
	 *
	 * O tamanho padrão é 40.
	 *
	 * @param size
	 */
	public FormField addSize(int size) {
		this.size = size;
		return this;
	}

	/**
	 * Informa se deve mostrar o campo como uma coluna na lista de resultados de uma pesquisa do formulário.
	 *	
	 * Esse campo é falso por padrão.
	 * 
	 * @return
	 */
	public boolean isShowOnResults() {
		return showOnResults;
	}

	/**
	 * Informa se deve mostrar o campo como uma coluna na lista de resultados de uma pesquisa do formulário.
	 *
	 * @param showOnResults
	 */
	public FormField addShowOnResults(boolean showOnResults) {
		this.showOnResults = showOnResults;
		return this;
	}

	/**
	 * Informa se deve mostrar a 'input' no campo de pesquisa do formulário.
	 *	
	 * Esse campo é falso por padrão.
	 * @return 
	 */
	public boolean isShowOnSearch() {
		return showOnSearch;
	}

	/**
	 * Informa se deve mostrar a 'input' no campo de pesquisa do formulário.
	 * @param showOnSearch
	 */
	public FormField addShowOnSearch(boolean showOnSearch) {
		this.showOnSearch = showOnSearch;
		return this;
	}

	/**
	 * 	Informa se o campo poderá ser ordenado nos resultados de pesquisa do formulário.
	 *	
	 *	Esse campo é falso por padrão.
	 * @return
	 */
	public boolean isSortable() {
		return sortable;
	}

	/**
	 * 	Indica se o usuário poderá ordenar os resultados conforme esse campo.
	 * @param sortable
	 */
	public FormField addSortable(boolean sortable) {
		this.sortable = sortable;
		return this;
	}

	public FieldType getType() {
		return type;
	}

	/**
	 * Tipo do campo. Exemplo:<br><br>
	 * 
	 * <pre>
	 * new FormField("name", "description").addType(new Mask());
	 * </pre>
	 * 
	 * <br>
	 * Ou ainda, podem ser informadas outras propriedades específicas em relação a cada tipo. <br>
	 * 
	 * Exemplo para campo monetário:<br>
	 * <pre>
	 * new FormField("value", "Valor").addType(new Money().addPrecision(2))
	 * </pre>
	 * 
	 * @param type
	 */
	public FormField addType(FieldType type) {
		this.type = type;
		return this;
	}

	/**
	 * Indica se o campo poderá receber o valor null ou "" (string vazia) quando a pesquisa do formulário é executada.
	 * 
	 * @param nullOrEmptyOnSearch
	 */
	public FormField addNullOrEmptyOnSearch(boolean nullOrEmptyOnSearch) {
		this.nullOrEmptyOnSearch = nullOrEmptyOnSearch;
		return this;
	}
	
	public boolean isNullOrEmptyOnSearch() {
		return nullOrEmptyOnSearch;
	}

	public FormField addReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		return this;
	}

	/**
	 * Informa se deve exibir o campo exclusivamente como texto (readonly), ou usar o campo de formulário real conforme o tipo dele.
	 * 
	 * @param readOnly
	 * @param readOnlyShowIfNotNull
	 * @return
	 */
	public FormField addReadOnly(boolean readOnly, boolean readOnlyShowIfNotNull) {
		this.readOnly = readOnly;
		this.readOnlyShowIfNotNull = readOnlyShowIfNotNull;
		return this;
	}

	/**
	 * Informa se deve exibir o campo exclusivamente como texto (readonly), ou usar o campo de formulário real conforme o tipo dele.<br><br>
	 * 
	 * Nesse método é possível informar em qual propriedade do objeto os valores 'readonly' são verificados.
	 * 
	 * @param readOnly
	 * @param readOnlyShowProperty 
	 * @param readOnlyShowIfNotNull
	 * @return 
	 */
	public FormField addReadOnly(boolean readOnly, String readOnlyShowProperty, boolean readOnlyShowIfNotNull) {
		this.readOnly = readOnly;
		this.readOnlyShowProperty = readOnlyShowProperty;
		this.readOnlyShowIfNotNull = readOnlyShowIfNotNull;
		return this;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}

	public String getReadOnlyShowProperty() {
		return readOnlyShowProperty;
	}

	public boolean isReadOnlyShowIfNotNull() {
		return readOnlyShowIfNotNull;
	}
	
	public FormField addDefaultValue(DefaultValue defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	public DefaultValue getDefaultValue() {
		return defaultValue;
	}

	//</editor-fold>
}
