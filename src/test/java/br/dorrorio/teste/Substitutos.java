/*
 * Starts a stub HTTP server as a child JVM that runs a single source file, then blocks until the
 * port accepts TCP connections.
 */
package br.dorrorio.teste;

import java.net.Socket;

/**
 * Inicia um substituto de stubs/ (java stubs/Nome.java porta) e espera que ele atenda.
 */
public class Substitutos {

    /**
     * Synchronized so that parallel callers cannot launch two servers on one port. If the port
     * never answers, it returns without error after 300 polls of 100 ms, about 30 seconds.
     */
    public static synchronized void iniciar(String programa, int porta) throws Exception {
        if (atende(porta)) {
            return;
        }
        final Process processo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/" + programa + ".java", String.valueOf(porta)).inheritIO().start();
        // Kills the child process when the test JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                processo.destroy();
            }
        });
        for (int i = 0; i < 300 && !atende(porta); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean atende(int porta) {
        try (Socket socket = new Socket("127.0.0.1", porta)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
