/*
 * Tests that NamedThread allows one live thread per name, exposes progress by name, and closes the
 * thread's EntityManagers after execute(), even when execute() throws. Also tests that ThreadQueue
 * runs the threads of one key one at a time in insertion order, and that UserManager accepts a
 * single UserFinder.
 */
package br.dorrorio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.dorrorio.core.wrappers.UserLoginWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.EntityManager;

import org.junit.Test;

public class NamedThreadTest {

    static class Importacao extends NamedThread {
        /**
         * The latch holds execute() at the halfway point, so the test can read the progress and
         * try to create a duplicate.
         */
        final CountDownLatch liberar = new CountDownLatch(1);
        EntityManager manager;
        RuntimeException falha;

        Importacao() {
            super("importacao");
        }

        protected void init() {
            percent = 0d;
            message = "iniciando";
        }

        public void execute() {
            // Opens a slave EntityManager on the worker thread, so the test can check afterwards
            // that it was closed.
            manager = new AbstractBasicService() {
            }.getManagerSlave();
            percent = 50d;
            message = "metade";
            try {
                liberar.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A failure set before start makes execute() throw after the latch is released.
            if (falha != null) {
                throw falha;
            }
        }
    }

    @Test
    public void umaThreadPorNomeComProgressoELiberaOsManagers() throws Exception {
        Importacao importacao = new Importacao();
        importacao.start();
        // Polls the static lookup by name until the worker publishes its halfway message.
        while (!"metade".equals(NamedThread.getThreadMessage("importacao"))) {
            Thread.sleep(10);
        }
        assertEquals(Double.valueOf(50), NamedThread.getThreadPercent("importacao"));
        try {
            // The constructor itself throws an Error while a thread with the same name is alive.
            new Importacao();
            fail("segunda thread com o mesmo nome");
        } catch (Error e) {
            assertEquals("Thread já em execução.", e.getMessage());
        }

        importacao.liberar.countDown();
        // The join guarantees run() has finished before the liveness and manager checks.
        importacao.join();
        assertFalse(NamedThread.isAlive("importacao"));
        assertFalse(importacao.manager.isOpen());

        // execute() que falha também libera os managers
        Importacao falhou = new Importacao();
        falhou.falha = new IllegalStateException("falha na importação");
        // The empty handler keeps the intended failure from being printed as an uncaught
        // exception.
        falhou.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
            }
        });
        // The latch is released before start, so execute() goes straight to the failure.
        falhou.liberar.countDown();
        falhou.start();
        falhou.join();
        assertFalse(falhou.manager.isOpen());
    }

    @Test
    public void threadQueueRodaAsThreadsDeUmaChaveEmSequencia() throws Exception {
        final List<Integer> ordem = Collections.synchronizedList(new ArrayList<Integer>());
        final AtomicInteger rodando = new AtomicInteger();
        final AtomicInteger maximo = new AtomicInteger();
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            ThreadQueue.addThread("fila", new Thread() {
                public void run() {
                    // maximo keeps the highest number of threads running at once. A value of 1
                    // proves they never overlapped.
                    maximo.set(Math.max(maximo.get(), rodando.incrementAndGet()));
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    ordem.add(n);
                    rodando.decrementAndGet();
                }
            });
        }
        // Waits up to 500 × 10 ms, about 5 s, for the three threads to finish.
        for (int espera = 0; ordem.size() < 3 && espera < 500; espera++) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(1, 2, 3), ordem);
        assertEquals(1, maximo.get());
    }

    @Test
    public void userManagerDevolveOUsuarioDoUserFinder() {
        try {
            // This test must run before anything else in the JVM sets a finder, since a second
            // setUserFinder throws.
            UserManager.getUserLogged();
            fail("sem UserFinder");
        } catch (RuntimeException e) {
            assertEquals("UserFinder não foi atribuido.", e.getMessage());
        }
        final UserLoginWrapper usuario = new UserLoginWrapper();
        UserManager.UserFinder finder = new UserManager.UserFinder() {
            public UserLoginWrapper getUserLogged() {
                return usuario;
            }
        };
        UserManager.setUserFinder(finder);
        assertTrue(UserManager.getUserLogged() == usuario);
        try {
            UserManager.setUserFinder(finder);
            fail("segundo UserFinder");
        } catch (RuntimeException e) {
            assertEquals("UserFinder já está atribuido.", e.getMessage());
        }
    }
}
