package br.dorrorio.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Anotação usada para executar as @Action de uma classe em um determinado intervalo
 * de tempo.
 * @example
 * <code>
 *     @Schedule(delay = 300, unit=TimeUnit.SECONDS)
 *     @ActionClass(prefix = "admin_ajax_estatisticas")
 *		public class AdminEstatisticas extends EstatisticaController {
 *			...
 * </code>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Schedule {

	long delay();
	long initialDelay() default -1;
        TimeUnit unit() default TimeUnit.SECONDS;
        
}
