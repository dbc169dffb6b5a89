package br.dorrorio.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Funções auxiliares dos serviços.
 */
public class FunctionsHelper {

    /**
     * Copia para o objeto destino o estado (campos) do objeto origem, da mesma classe.
     */
    public static void copyFrom(Object destino, Object origem) throws IllegalAccessException {
        for (Class<?> klass = destino.getClass(); klass != null; klass = klass.getSuperclass()) {
            for (Field field : klass.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(destino, field.get(origem));
                }
            }
        }
    }

    public static String toStringNotNull(String valor) {
        return valor == null ? "" : valor;
    }
}
