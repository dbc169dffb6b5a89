package br.dorrorio.core;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;

/**
 * Conexão dos serviços com o banco: EntityManagers por thread de duas unidades de
 * persistência, "master" (escrita e transações) e "slave" (leitura). A aplicação
 * pode apontar as duas para o mesmo banco.
 */
public abstract class ServiceConnection {

    private static EntityManagerFactory factoryMaster = null;
    private static EntityManagerFactory factorySlave = null;
    private static final ThreadLocal<EntityManager> managerMaster = new ThreadLocal<EntityManager>();
    private static final ThreadLocal<EntityManager> managerSlave = new ThreadLocal<EntityManager>();

    /**
     * Indica se as transações gravadas por este serviço são registradas no TransactionMonitor.
     */
    private boolean usarTransactionMonitor = false;

    protected static synchronized EntityManagerFactory getFactoryMaster() {
        if (factoryMaster == null || !factoryMaster.isOpen()) {
            factoryMaster = Persistence.createEntityManagerFactory("master");
        }
        return factoryMaster;
    }

    private static synchronized EntityManagerFactory getFactorySlave() {
        if (factorySlave == null || !factorySlave.isOpen()) {
            factorySlave = Persistence.createEntityManagerFactory("slave");
        }
        return factorySlave;
    }

    protected EntityManager getManagerMasterWrite() {
        if (managerMaster.get() == null || !managerMaster.get().isOpen()) {
            managerMaster.set(getFactoryMaster().createEntityManager());
        }
        return managerMaster.get();
    }

    protected EntityManager getManagerSlave() {
        if (managerSlave.get() == null || !managerSlave.get().isOpen()) {
            managerSlave.set(getFactorySlave().createEntityManager());
        }
        return managerSlave.get();
    }

    protected EntityTransaction getTransaction() {
        return getManagerMasterWrite().getTransaction();
    }

    protected boolean getUsarTransactionMonitor() {
        return usarTransactionMonitor;
    }

    protected void setUsarTransactionMonitor(boolean usarTransactionMonitor) {
        this.usarTransactionMonitor = usarTransactionMonitor;
    }

    /**
     * Fecha os EntityManagers da thread atual.
     */
    public static void closeEntityManager() {
        for (ThreadLocal<EntityManager> manager : new ThreadLocal[] { managerMaster, managerSlave }) {
            if (manager.get() != null && manager.get().isOpen()) {
                manager.get().close();
            }
            manager.remove();
        }
    }
}
