package br.dorrorio.crud.types;

import br.dorrorio.crud.etc.FilterValue;

/**
 * Classe que encapsula as configurações para um campo drop-down.
 *
 * As configurações são:
 * <br>
 * <br><b>filterCondition</b> propriedade usada para filtrar os valores da combo.
 * <br><b>filterValueFrom</b> origem do valor usado no filtro.
 * <br><b>filterProperty</b>
 * <br><b>titleProperty</b> propriedade usada como título do objeto
 * <br><b>likeSearch</b>
 * <br>
 */
public class Select extends FiltrableField<Select> {

	/**
	 * Nome da propriedade que é usada para filtrar o valor do Select. Por padrão é vazio.
	 **/
	private String filterProperty = "";

	/**
	 * Indica se a pesquisa da combo é feita por LIKE (true, padrão) ou por valor exato (false).
	 */
	private boolean likeSearch = true;

	public String getFilterProperty() {
		return filterProperty;
	}

	/**
	 * Informa o nome da propriedade que é usada para filtrar o valor do Select.
	 **/
	public Select addFilterProperty(String filterProperty) {
		this.filterProperty = filterProperty;
		return this;
	}
	
	public boolean isLikeSearch() {
		return likeSearch;
	}

	/**
	 * Informa se a pesquisa da combo é feita por LIKE (true, padrão) ou por valor exato (false).
	 **/
	public Select addLikeSearch(boolean likeSearch) {
		this.likeSearch = likeSearch;
		return this;
	}
	
	/**
	 * Construtor para um campo de select.
	 * 
	 * @param filterCondition
	 * @param filterValueFrom
	 * @param titleProperty
	 * @param filterProperty
	 */
	public Select(String filterCondition, String filterValueFrom, String titleProperty, String filterProperty) {
		super(filterCondition, filterValueFrom, titleProperty);
		this.filterProperty = filterProperty;
	}

	/**
	 * Construtor para um campo de select.
	 * 
	 * @param filterCondition
	 * @param filterValueFrom
	 * @param titleProperty
	 */
	public Select(String filterCondition, String filterValueFrom, String titleProperty) {
		super(filterCondition, filterValueFrom, titleProperty);
	}

	/**
	 * 
	 * @param filterCondition
	 * @param filterValueFrom
	 * @param titleProperty
	 * @param filterProperty
	 */
	public Select(String filterCondition, FilterValue filterValueFrom, String titleProperty, String filterProperty) {
		super(filterCondition, filterValueFrom.toString(), titleProperty);
		this.filterProperty = filterProperty;
	}

	/**
	 * 
	 * @param filterCondition
	 * @param filterValueFrom
	 * @param titleProperty
	 */
	public Select(String filterCondition, FilterValue filterValueFrom, String titleProperty) {
		super(filterCondition, filterValueFrom.toString(), titleProperty);
	}

	public Select() {
		super(null, null, null);
	}

	/**
	 * 
	 * @param titleProperty
	 */
	public Select(String titleProperty) {
		super(null, null, titleProperty);
	}
}
