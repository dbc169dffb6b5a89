package br.dorrorio.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotação que indica uma saída de consequência: o resultado da action, a página
 * (ou action, no caso de CHAIN) e o tipo de consequência.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConsequenceOutput {

	String result() default "success";

	String page();

	ConsequenceType type() default ConsequenceType.FORWARD;
}
