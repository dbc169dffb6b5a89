package br.dorrorio.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotação que indice o nome do módulo em uma @ActionClass.
 * @example
 * <code>@ActionClass(prefix = "gerenciador", outputs = {
		@ConsequenceOutput(name = "erro", view = "modulo-erro.xhtml", type=ConsequenceType.FORWARD)
 *	})
 * </code>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActionClass {

	String prefix();
	
	ConsequenceOutput[] outputs() default {};
	
}
