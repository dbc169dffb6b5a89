package br.dorrorio.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Essa Classe controla as threads criadas para poder atualizar a mensagem e a
 * porcentagem de uma thread criada, assim podendo monitorar na tela.
 *
 */
public abstract class NamedThread extends Thread {

    /**
     * Objeto estatico que aramazena todas as threads atresas. Antes de poder
     * criar uma thread ele é necessário verificar se já existe alguma thread
     * com o nome igual em execução .
     */
    private static final Map<String, NamedThread> threads = Collections.synchronizedMap(new HashMap<String, NamedThread>());
    /**
     * Essa variavel armazena porcentagem da thread
     */
    protected Double percent = null;
    /**
     * Essa variavel armazena a mensagem da thread.
     */
    protected String message = null;

    /**
     * Metodo que chama a thread pai da qual NamedThread esta herdando com o
     * nome da thread.
     *
     * @param name
     */
    public NamedThread(String name) {
        // init() runs inside this constructor, before any subclass field initializers, so fields
        // it sets can be overwritten by those initializers afterwards.
        super(name);
        // The name is registered at construction, not at start. A thread that was never started is
        // not alive, so a later one with the same name replaces it.
        addThread();
        init();
    }

    /**
     * Metodo que deve ser implementados para incializar a thread.
     */
    protected abstract void init();

    /**
     * Metodo de execução da thread ele chama o metado execute para poder ser
     * executado o codigo. E fecha automatico ao finalizar.
     */
    @Override
    public final void run() {
        try {
            execute();
        } finally {
            // Runs after execute() even when it throws.
            AbstractBasicService.closeEntityManager();
        }
    }

    /**
     * Método abstante que todas as classes que estenderem do NamedThread deverá
     * implementar esse método. Esse método é executado ao rodar o thread.
     */
    public abstract void execute();

    /**
     * Metodo que adiciona a thread no objeto threads de forme estatica. Assim
     * garantindo que somente uma thread de um determinado nome possa ser
     * criada.
     */
    private void addThread() {
        // A name is rejected only while its registered thread is alive. Finished or unstarted
        // entries are replaced. This throws an Error, which catch (Exception) does not catch.
        if (threads.containsKey(getName()) && threads.get(getName()).isAlive()) {
            throw new Error("Thread já em execução.");
        } else {
            threads.put(getName(), this);
        }
    }

    /**
     * Metodo que retorna o valor da porcentagem de uma determinada thread
     *
     * @param name
     * @return
     */
    public static Double getThreadPercent(String name) {
        // Unknown names give null. Finished threads stay in the map, so their last percent and
        // message remain readable.
        if (!threads.containsKey(name)) {
            return null;
        } else {
            return threads.get(name).getPercent();
        }
    }

    /**
     * Metodo que retorna o messagem de uma determinada thread
     *
     * @param name
     * @return
     */
    public static String getThreadMessage(String name) {
        if (!threads.containsKey(name)) {
            return null;
        } else {
            return threads.get(name).getMessage();
        }
    }

    /**
     * Metodo para retornar a porcentagem da thread atual.
     *
     * @return
     */
    public Double getPercent() {
        return percent;
    }

    /**
     * Metodo que retorna a mensagem da thread atual.
     *
     * @return
     */
    public String getMessage() {
        return message;
    }

    /**
     * Metado que verifica se o Thread está sendo executado.
     *
     * @param name
     * @return
     */
    public static boolean isAlive(String name) {
        // Returns false for names never registered.
        if (threads.containsKey(name)) {
            return threads.get(name).isAlive();
        } else {
            return false;
        }
    }
    
}
