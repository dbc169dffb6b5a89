package br.dorrorio.crud.etc;

import br.dorrorio.core.wrappers.UserLoginWrapper;

/**
 * Essa classe abstrata tem um callback que define se a ação do formulário (FormAction) é permitida, de acordo com o objeto em questão
 * e o usuário logado.
 */
public abstract class AllowedFormActions {

	public static enum FormAction {

		INSERT {
					@Override
					public String getDescricao() {
						return "Inserir";
					}
				},
		UPDATE {
					@Override
					public String getDescricao() {
						return "Alterar";
					}
				},
		DELETE {
					@Override
					public String getDescricao() {
						return "Excluir";
					}
				};

		public abstract String getDescricao();
	}

	/**
	 *
	 * @param formAction ação do formulário
	 * @param form objeto em questão
	 * @param userLoginWrapper usuário logado
	 * @return se a ação é permitida
	 */
	public abstract boolean isAllowed(FormAction formAction, Object form, UserLoginWrapper userLoginWrapper);
}
