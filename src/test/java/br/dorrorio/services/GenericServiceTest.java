package br.dorrorio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import br.dorrorio.teste.Estado;

import org.junit.Test;

public class GenericServiceTest {

    @Test
    public void gravaBuscaEExcluiNoPostgreSQL() throws Exception {
        GenericService<Estado> service = new GenericService<Estado>(Estado.class);
        Estado estado = new Estado();
        estado.setSigla("G" + System.nanoTime());
        estado.setNome("São Paulo");

        service.gravar(estado);
        assertNotNull("o id novo volta ao bean", estado.getId());

        Estado lido = service.buscarPorId(estado.getId());
        assertEquals("São Paulo", lido.getNome());

        service.excluir(lido);
        assertNull(service.buscarPorId(estado.getId()));
    }
}
