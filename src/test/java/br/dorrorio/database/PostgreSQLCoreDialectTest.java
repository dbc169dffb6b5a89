/*
 * Runs HQL that uses the functions full_text_search, in its two- and three-argument forms, and
 * sum_numeric against stored Cidade rows. The nested Consulta subclass exposes
 * AbstractBasicService's executeQuery and saveAndCommit to the test. Every query filters on
 * idPessoa so that only this run's rows count.
 */
package br.dorrorio.database;

import static org.junit.Assert.assertEquals;

import br.dorrorio.core.AbstractBasicService;
import br.dorrorio.teste.Cidade;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PostgreSQLCoreDialectTest {

    static class Consulta extends AbstractBasicService {
        List<?> hql(String hql, Object[][] parametros) throws Exception {
            return executeQuery(hql, parametros, -1);
        }

        void gravar(Object bean) throws Exception {
            saveAndCommit(bean);
        }
    }

    @Test
    public void fullTextSearchESumNumericNoHql() throws Exception {
        Consulta consulta = new Consulta();
        long pessoa = System.nanoTime();
        consulta.gravar(new Cidade("Natal", null, 700000L, pessoa));
        consulta.gravar(new Cidade("Campinas", null, 1200000L, pessoa));

        // Named parameters go as {name, value} pairs; "p" limits each query to this run's person
        // id.
        Object[][] parametros = { { "q", "natal" }, { "p", pessoa } };
        assertEquals(Arrays.asList("Natal"), consulta.hql("SELECT c.nome FROM Cidade c "
                + "WHERE full_text_search(c.nome, :q) = true AND c.idPessoa = :p", parametros));
        // The three-argument form takes the text-search configuration, here 'simple', before the
        // column.
        assertEquals(Arrays.asList("Natal"), consulta.hql("SELECT c.nome FROM Cidade c "
                + "WHERE full_text_search('simple', c.nome, :q) = true AND c.idPessoa = :p", parametros));

        List<?> soma = consulta.hql("SELECT sum_numeric(c.populacao) FROM Cidade c WHERE c.idPessoa = :p",
                new Object[][] { { "p", pessoa } });
        // 700000 + 1200000 gives 1900000, expected as a BigDecimal.
        assertEquals(new BigDecimal("1900000"), soma.get(0));
    }
}
