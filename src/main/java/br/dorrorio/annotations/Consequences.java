package br.dorrorio.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotação que indica lista saídas de consequência que o desenvolvedor poderá
 * usar dentro de uma @Action.
 * @example
 * <h4>Modo Simples</h4>
 * <code>
 * @Consequences(outputs = {
 * 		@ConsequenceOutput(name = "index", view="admin/index.xhtml", type=ConsequenceType.FORWARD),
 * 		@ConsequenceOutput(name = "erro", view="admin/erro.xhtml", type=ConsequenceType.FORWARD)
 * })
 * </code>
 * <h4>Modo Complexo</h4>
 * <code>
 * @Consequences(outputs = {
 * 		@ConsequenceOutput(
 * 			name = "*",
 * 			custom = CustomConsequencePlan.class
 * 		)
 * })
 * </code>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Consequences {

	ConsequenceOutput[] outputs();
}
