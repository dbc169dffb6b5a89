/*
 * Tests GenericService against the database: saving assigns an id and then updates, reading by id,
 * deleting, validation messages built from form labels, and database errors turned into readable
 * messages. Formularios.registrar runs once before the class so labels such as "Nome da cidade"
 * and "Sigla" exist. Each instance gets its own sigla, so repeated runs do not hit the unique
 * constraint.
 */
package br.dorrorio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.dorrorio.exception.ServiceValidationException;
import br.dorrorio.teste.Cidade;
import br.dorrorio.teste.Estado;
import br.dorrorio.teste.Formularios;

import org.junit.BeforeClass;
import org.junit.Test;

public class GenericServiceTest {

    private final GenericService<Estado> estados = new GenericService<Estado>(Estado.class);
    private final GenericService<Cidade> cidades = new GenericService<Cidade>(Cidade.class);
    /**
     * JUnit builds a new instance for each test, so each test has its own sigla.
     */
    private final String sigla = "G" + System.nanoTime();

    @BeforeClass
    public static void registrarFormularios() throws Exception {
        // The messages asserted below use form labels, so the forms must be registered before any
        // test runs.
        Formularios.registrar();
    }

    @Test
    public void gravaAlteraBuscaEExcluiNoPostgreSQL() throws Exception {
        Estado estado = new Estado(sigla, "São Paulo");

        estados.gravar(estado);
        // gravar writes the generated id into the same object that was passed in.
        assertNotNull("o id novo volta ao bean", estado.getId());

        estado.setNome("Sao Paulo");
        // The bean now has an id, so this gravar changes the existing row instead of inserting.
        estados.gravar(estado);
        Estado lido = estados.buscarPorId(estado.getId());
        assertEquals("Sao Paulo", lido.getNome());

        estados.excluir(lido);
        // After deletion buscarPorId answers null rather than throwing.
        assertNull(estados.buscarPorId(estado.getId()));
    }

    @Test
    public void validateUsaOsRotulosDoFormulario() {
        // The name is longer than the column allows, so validate throws, and the message starts
        // with the form label followed by "de Cidade".
        Cidade cidade = new Cidade("Uma cidade de nome comprido demais para o tamanho", null, null, null);
        try {
            cidades.validate(cidade);
            fail();
        } catch (ServiceValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Nome da cidade de Cidade "));
        }
    }

    @Test
    public void errosDoBancoViramMensagensAmigaveis() throws Exception {
        Estado estado = new Estado(sigla, "Paraná");
        estados.gravar(estado);

        // Runnable cannot throw checked exceptions, so the helpers rethrow the
        // ServiceValidationException message as IllegalStateException, which assertErro compares
        // exactly.
        assertErro("Já existe um registro com Sigla igual a " + sigla + ", informe outro valor.", new Runnable() {
            public void run() { gravar(estados, new Estado(sigla, "Outro")); }
        });
        assertErro("O campo Nome da cidade é obrigatório.", new Runnable() {
            public void run() { gravar(cidades, new Cidade(null, null, null, null)); }
        });

        // Curitiba references estado, so the deletion below fails with the dependency message.
        final Cidade curitiba = new Cidade("Curitiba", estado, null, null);
        cidades.gravar(curitiba);
        final Estado referenciado = estado;
        assertErro("Não é possível excluir Estado " + sigla + ": há Cidades que dependem dele.", new Runnable() {
            public void run() {
                try {
                    estados.excluir(referenciado);
                } catch (ServiceValidationException e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
        });
        // The city goes first: deleting the estado while the city exists fails, as just shown.
        cidades.excluir(curitiba);
        estados.excluir(estado);
    }

    /**
     * Turns ServiceValidationException into an IllegalStateException with the same message, for
     * use inside a Runnable.
     */
    private static <T> void gravar(GenericService<T> service, T bean) {
        try {
            service.gravar(bean);
        } catch (ServiceValidationException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Fails if acao returns normally; otherwise the IllegalStateException message must equal
     * mensagem.
     */
    private static void assertErro(String mensagem, Runnable acao) {
        try {
            acao.run();
            fail("esperado: " + mensagem);
        } catch (IllegalStateException e) {
            assertEquals(mensagem, e.getMessage());
        }
    }
}
