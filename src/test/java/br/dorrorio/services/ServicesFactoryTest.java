/*
 * Checks how ServicesFactory picks a constructor from the arguments it receives: a class whose
 * only constructor takes Object[] gets the array whole, getInstanceVA spreads its varargs over a
 * typed constructor, and null arguments lead to the no-argument constructor. Asking for
 * AbstractBasicService itself must raise IllegalServiceClassException.
 */
package br.dorrorio.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import br.dorrorio.core.AbstractBasicService;
import br.dorrorio.exception.IllegalServiceClassException;

import org.junit.Test;

public class ServicesFactoryTest {

    public static class ServicoComArray extends AbstractBasicService {
        Object[] parametros;

        public ServicoComArray(Object[] parametros) {
            this.parametros = parametros;
        }
    }

    public static class ServicoTipado extends AbstractBasicService {
        String nome;
        Long codigo;

        public ServicoTipado() {
        }

        public ServicoTipado(String nome, Long codigo) {
            this.nome = nome;
            this.codigo = codigo;
        }
    }

    @Test
    public void escolheOConstrutorPelosParametros() throws Exception {
        Object[] parametros = { "a", 1L };
        // The array arrives as one argument, equal to what was passed, and is not spread over the
        // elements.
        assertArrayEquals(parametros, ServicesFactory.getInstance(ServicoComArray.class, parametros).parametros);

        // "b" and 2L select the (String, Long) constructor, whose fields are read back.
        ServicoTipado tipado = ServicesFactory.getInstanceVA(ServicoTipado.class, "b", 2L);
        assertEquals("b", tipado.nome);
        assertEquals(Long.valueOf(2), tipado.codigo);

        // With null arguments the no-argument constructor runs, so nome stays null.
        assertNull(ServicesFactory.getInstance(ServicoTipado.class, null).nome);
    }

    @Test(expected = IllegalServiceClassException.class)
    public void classeQueNaoSeInstanciaERecusada() throws Exception {
        ServicesFactory.getInstance(AbstractBasicService.class, null);
    }
}
