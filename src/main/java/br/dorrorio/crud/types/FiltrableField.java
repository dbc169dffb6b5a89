package br.dorrorio.crud.types;

import br.dorrorio.crud.etc.FilterValue;

/**
 * Tipo de campo que pode ser filtrado.
 *
 * @param <T> tipo concreto retornado pelos métodos encadeáveis
 */
public abstract class FiltrableField<T> implements FieldType {

	/**nome da propriedade usada para filtrar os valores do campo*/
	private String filterCondition;

	/** origem do valor usado no filtro.*/
	private String filterValueFrom;
		
    
    public T addFilter(String filterCondition, FilterValue filterValueFrom) {
        this.filterCondition = filterCondition;
        this.filterValueFrom = filterValueFrom.name();
        
        return (T)this;
	}

    public T addFilter(String filterCondition, String filterValueFrom) {
        this.filterCondition = filterCondition;
        this.filterValueFrom = filterValueFrom;
        
        return (T)this;
	}
	
    public T addFilter(String filterCondition) {
        this.filterCondition = filterCondition;
        return (T)this;
	}
    
	public String getFilterCondition() {
		return filterCondition;
	}

	public String getFilterValueFrom() {
		return filterValueFrom;
	}

	/** Propriedade usada como título do objeto. */
	private String titleProperty;

	public String getTitleProperty() {
		return titleProperty;
	}

	/**
	 * Informa a propriedade usada como título do objeto.
	 *
	 * @param titleProperty
	 */
	public T addTitleProperty(String titleProperty) {
		this.titleProperty = titleProperty;
		return (T)this;
	}

	public FiltrableField(String filterCondition, String filterValueFrom, String titleProperty) {
		this.filterCondition = filterCondition;
		this.filterValueFrom = filterValueFrom;
		this.titleProperty = titleProperty;
	}

	public FiltrableField() {
	}
}
