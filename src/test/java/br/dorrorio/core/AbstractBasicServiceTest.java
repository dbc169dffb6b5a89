/*
 * Exercises AbstractBasicService against the test database. It covers JPQL, named and native
 * queries with limits and offsets, bulk updates, lookups by field and by key, and that a failed
 * update leaves no transaction open. It also covers explicit transactions with flush, rollback and
 * commit, and their logging through TransactionMonitor. Each test instance uses System.nanoTime()
 * as idPessoa, so every query ignores rows left by other runs.
 */
package br.dorrorio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.dorrorio.core.internalbeans.TransactionMonitor;
import br.dorrorio.teste.Cidade;
import br.dorrorio.teste.Estado;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class AbstractBasicServiceTest {

    /**
     * An anonymous subclass with no overrides is used for every call.
     */
    private final AbstractBasicService service = new AbstractBasicService() {
    };
    private final long pessoa = System.nanoTime();
    /**
     * Query parameters are given as rows of {name, value}.
     */
    private final Object[][] porPessoa = { { "idPessoa", pessoa } };

    private List<String> nomes() {
        List<String> nomes = new ArrayList<String>();
        // The last argument caps the result size, and 0 means no cap. This run's three cities all
        // come back here, while the same query with 1 returns one row.
        for (Object c : service.executeNamedQuery("Cidade.porPessoa", porPessoa, 0)) {
            nomes.add(((Cidade) c).getNome() + ":" + ((Cidade) c).getPopulacao());
        }
        return nomes;
    }

    @Test
    public void consultasEAtualizacoes() throws Exception {
        service.saveAndCommit(new Estado("B" + pessoa, "Bahia"));
        Estado bahia = service.findByField(Estado.class, "sigla", "B" + pessoa);
        for (String nome : new String[] { "Salvador", "Ilhéus", "Feira" }) {
            service.saveAndCommit(new Cidade(nome, bahia, 1L, pessoa));
        }
        // The results come back sorted by name, each with the population 1 given when it was
        // saved.
        assertEquals(Arrays.asList("Feira:1", "Ilhéus:1", "Salvador:1"), nomes());
        assertEquals(1, service.executeNamedQuery("Cidade.porPessoa", porPessoa, 1).size());

        // Offset 1 and max 1 over Feira, Ilhéus, Salvador yields only the second name.
        List<?> pagina = service.executeQuery("SELECT c.nome FROM Cidade c WHERE c.idPessoa = :idPessoa ORDER BY c.nome",
                porPessoa, 1, 1);
        assertEquals(Arrays.asList("Ilhéus"), pagina);
        // The native query sorts descending, so the limit of 1 keeps Salvador.
        assertEquals(Arrays.asList("Salvador"), service.executeNativeQuery(
                "SELECT nome FROM cidade WHERE id_pessoa = :idPessoa ORDER BY nome DESC", porPessoa, 1));

        // The JPQL update sets 10 and the native update then adds 1, so every city ends at 11.
        // Both must reach the database in order.
        service.executeUpdate("UPDATE Cidade c SET c.populacao = 10 WHERE c.idPessoa = :idPessoa", porPessoa);
        service.executeNativeUpdate("UPDATE cidade SET populacao = populacao + 1 WHERE id_pessoa = :idPessoa", porPessoa);
        assertEquals(Arrays.asList("Feira:11", "Ilhéus:11", "Salvador:11"), nomes());

        Cidade feira = service.findByField(Cidade.class, "nome", "Feira");
        assertEquals("Feira", service.findByPK(Cidade.class, feira.getId()).getNome());
        service.deleteAndCommit(feira);
        // After deleteAndCommit, a lookup by the same key finds nothing.
        assertNull(service.findByPK(Cidade.class, feira.getId()));
    }

    @Test
    public void atualizacaoInvalidaDesfazATransacao() {
        try {
            // The attribute does not exist, so the update throws. The test then checks that no
            // transaction is left open.
            service.executeUpdate("UPDATE Cidade c SET c.inexistente = 1", null);
            fail();
        } catch (RuntimeException e) {
            assertFalse(service.inTransaction());
        }
        try {
            // The parameter name "outro" does not match :idPessoa, so this native update fails
            // too.
            service.executeNativeUpdate("UPDATE cidade SET populacao = 1 WHERE id_pessoa = :idPessoa", new Object[][] { { "outro", pessoa } });
            fail();
        } catch (RuntimeException e) {
            assertFalse(service.inTransaction());
        }
    }

    @Test
    public void transacaoAbertaComFlushCommitERollback() throws Exception {
        final List<LogRecord> registros = new ArrayList<LogRecord>();
        // Collects TransactionMonitor log records, so the test can count the commits that were
        // registered.
        Logger.getLogger(TransactionMonitor.class.getName()).addHandler(new Handler() {
            public void publish(LogRecord record) {
                registros.add(record);
            }
            public void flush() {
            }
            public void close() {
            }
        });
        service.setUsarTransactionMonitor(true);

        service.beginTransaction();
        service.save(new Cidade("Descartada", null, 1L, pessoa));
        // flush sends the insert but keeps the transaction open. The rollback then discards it,
        // and nothing is logged because nothing was committed.
        service.flush();
        assertTrue(service.inTransaction());
        service.rollback();
        assertTrue(nomes().isEmpty());
        assertTrue(registros.isEmpty());

        service.beginTransaction();
        Cidade gravada = service.save(new Cidade("Gravada", null, 2L, pessoa));
        service.commit();
        assertEquals(Arrays.asList("Gravada:2"), nomes());
        // Exactly one record, logged by the single commit since the monitor was enabled.
        assertEquals(1, registros.size());

        service.beginTransaction();
        service.delete(gravada);
        service.commit();
        assertFalse(service.inTransaction());
        assertTrue(nomes().isEmpty());
    }
}
