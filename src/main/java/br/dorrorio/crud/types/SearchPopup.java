package br.dorrorio.crud.types;

/**
 * Classe que encapsula as configurações de um campo de texto com popup para o formulário do sistema.
 * As configurações são:
 * <br>
 * <br><b>width</b> largura da janela popup
 * <br><b>height</b> altura da janela popup
 * <br>
 * <br><b>filterCondition</b> propriedade usada para filtrar os valores da popup
 * <br><b>filterValueFrom</b> origem do valor usado no filtro
 * <br><b>titleProperty</b> propriedade usada como título do objeto
 * <br>
 * <br>Classes disponíveis para instanciação: <b>FormField</b>
 */
public class SearchPopup extends FiltrableField<SearchPopup> {

	private int width = 600;
	private int height = 400;

	public int getWidth() {
		return width;
	}

	public SearchPopup addWidth(int width) {
		this.width = width;
		return this;
	}

	public int getHeight() {
		return height;
	}

	public SearchPopup addHeight(int height) {
		this.height = height;
		return this;
	}

	public SearchPopup(String filterCondition, String filterValueFrom, String titleProperty, int width, int height) {
		super(filterCondition, filterValueFrom, titleProperty);
		this.width = width;
		this.height = height;
	}

	public SearchPopup(String filterCondition, String filterValueFrom, String titleProperty) {
		super(filterCondition, filterValueFrom, titleProperty);
	}
}
