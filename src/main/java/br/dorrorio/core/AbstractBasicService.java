/*
 * Provides write operations for services: JPQL and native bulk updates, merge-based save and
 * delete, and transaction control, with reads inherited from the filter superclass. Writes go
 * through getManagerMasterWrite while reads and managerContains use getManagerSlave, so commit and
 * rollback clear both managers to keep later reads from returning cached entities. The *AndCommit
 * and update methods open their own transaction, whereas save, delete and flush expect the caller
 * to call beginTransaction first and to finish with commit or rollback. Failures are translated
 * through CrudUtils into ServiceValidationException where possible, otherwise wrapped in
 * RuntimeException.
 */
package br.dorrorio.core;

import br.dorrorio.core.internalbeans.TransactionMonitor;
import br.dorrorio.crud.CrudUtils;
import br.dorrorio.exception.ServiceValidationException;

import java.io.Serializable;

import javax.persistence.Query;

import org.hibernate.Session;
import org.hibernate.ejb.EntityManagerImpl;

/**
 * Classe abstrata para serviço básico que realiza operações de atualizar e
 * deletar dados, além de poder executar jpql e sql.
 *
 */
public abstract class AbstractBasicService extends AbstractBasicFilter implements Serializable {

    /**
     * Serial application identifier
     */
    private static final long serialVersionUID = 8680814864032857552L;

    /**
     * Inicializar o serviço obtendo a factory master.
     */
    protected void initService() {
        // Only obtains the master factory; the returned value is discarded.
        getFactoryMaster();
    }

    protected void closeService() {
        getFactoryMaster().close();
    }

    /**
     * Executar atualização de dados com jpql.
     *
     * @param ejbql
     * @param listaParametros
     */
    protected void executeUpdate(final String ejbql, final Object listaParametros[][]) {
        // outsideTransaction records that a caller already opened the transaction; the update then
        // joins it and leaves the commit to that caller.
        boolean outsideTransaction = false;
        if (!getTransaction().isActive()) {
            beginTransaction();
        } else {
            outsideTransaction = true;
        }

        try {
            final Query query = getManagerMasterWrite().createQuery(ejbql);
            if (listaParametros != null) {
                for (int i = 0; i < listaParametros.length; i++) {
                    // Each row is a {name, value} pair, e.g. {"id", 5L} binds :id; rows with a
                    // null name are skipped, so callers can leave unused slots in a fixed-size
                    // array.
                    if (listaParametros[i][0] != null) {
                        query.setParameter((String) listaParametros[i][0], listaParametros[i][1]);
                    }
                }
            }

            query.executeUpdate();

            // Commit and clearing happen only for a transaction opened here; in a joined
            // transaction the managers keep their cached entities until the caller commits.
            if (!outsideTransaction) {
                commit();
                getManagerMasterWrite().clear();
                getManagerSlave().clear();
            }
        } catch (Exception ex) {
            // rollback() acts on any active transaction, so a failure here also rolls back a
            // transaction the caller had opened.
            rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Executar atualização de dados com sql.
     *
     * @param sql
     * @param listaParametros
     */
    protected void executeNativeUpdate(final String sql, final Object listaParametros[][]) {
        boolean outsideTransaction = false;
        if (!getTransaction().isActive()) {
            beginTransaction();
        } else {
            outsideTransaction = true;
        }

        try {
            final Query query = getManagerMasterWrite().createNativeQuery(sql);

            if (listaParametros != null) {
                for (int i = 0; i < listaParametros.length; i++) {
                    // Unlike executeUpdate, every row is bound, so a null name reaches
                    // setParameter unchanged.
                    query.setParameter((String) listaParametros[i][0], listaParametros[i][1]);
                }
            }

            query.executeUpdate();

            if (!outsideTransaction) {
                commit();
                getManagerMasterWrite().clear();
                getManagerSlave().clear();
            }
        } catch (Exception ex) {
            rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Salvar um dado através do EntityManager
     *
     * @param objeto
     * @throws ServiceValidationException
     */
    protected void saveAndCommit(final Object objeto) throws ServiceValidationException {
        // Always starts its own transaction; the merged copy, not the argument, becomes managed,
        // and it is not returned.
        beginTransaction();
        try {
            getManagerMasterWrite().merge(objeto);
            commit();
            getManagerMasterWrite().clear();
            getManagerSlave().clear();

        } catch (Exception ex) {
            // Rolls back only if still active, since a failure raised inside commit may already
            // have ended the transaction.
            if (getTransaction().isActive()) {
                getTransaction().rollback();
                getManagerMasterWrite().clear();
                getManagerSlave().clear();
            }
            // Errors that CrudUtils recognises come back as ServiceValidationException and are
            // rethrown as checked; anything else is wrapped unchecked.
            Exception ex1 = CrudUtils.sqlExceptionToServiceValidationException(ex);
            if (ex1 instanceof ServiceValidationException) {
                throw (ServiceValidationException) ex1;
            } else {
                throw new RuntimeException(ex1);
            }

        }
    }

    /**
     * Salvar dado dentro de uma transaction existente
     *
     * @param objeto
     */
    protected <T> T save(final T objeto) {
        // merge returns the managed copy, so callers must keep using the returned instance;
        // changes reach the database only when the caller's transaction is flushed or committed.
        return getManagerMasterWrite().merge(objeto);
    }

    /**
     * Finaliza estado temporario da entidade
     */
    protected void flush() {
        // The cast requires the write manager to be Hibernate's EntityManagerImpl; with any other
        // implementation it throws ClassCastException.
        final Session session = ((EntityManagerImpl) getManagerMasterWrite()).getSession();
        session.flush();
    }

    /**
     * Início de transação
     */
    protected void beginTransaction() {
        getTransaction().begin();
    }

    /**
     * Confirmar transação
     *
     * @throws ServiceValidationException
     */
    protected void commit() throws ServiceValidationException {
        try {
            getTransaction().commit();
            getManagerMasterWrite().clear();
            getManagerSlave().clear();
        } catch (Exception ex) {
            Exception ex1 = CrudUtils.sqlExceptionToServiceValidationException(ex);
            if (ex1 instanceof ServiceValidationException) {
                throw (ServiceValidationException) ex1;
            } else {
                throw new RuntimeException(ex1);
            }

        }
        // The monitor record is written only after a successful commit; a failed commit throws
        // before reaching this point.
        if (getUsarTransactionMonitor()) {
            new TransactionMonitor().gravar();
        }
    }

    /**
     * Cancelar transação
     */
    protected void rollback() {
        // Checking first lets error paths call rollback without knowing whether a transaction is
        // still active.
        if (inTransaction()) {
            getTransaction().rollback();
            getManagerMasterWrite().clear();
            getManagerSlave().clear();
        }
    }

    /**
     * Inform if is still in a transaction
     *
     * @return
     */
    protected boolean inTransaction() {
        return getTransaction().isActive();
    }

    /**
     * Deletar dado através do EntityManager
     *
     * @param objeto
     * @throws ServiceValidationException
     */
    protected void deleteAndCommit(Object objeto) throws ServiceValidationException {
        beginTransaction();
        try {
            // remove only accepts an instance managed by the write manager, so a detached object
            // is first replaced by its merged, managed copy.
            if (!getManagerMasterWrite().contains(objeto)) {
                objeto = getManagerMasterWrite().merge(objeto);
            }
            getManagerMasterWrite().remove(objeto);
            commit();
            getManagerMasterWrite().clear();
            getManagerSlave().clear();

        } catch (Exception ex) {
            if (getTransaction().isActive()) {
                getTransaction().rollback();
                getManagerMasterWrite().clear();
                getManagerSlave().clear();
            }

            Exception ex1 = CrudUtils.sqlExceptionToServiceValidationException(ex);
            if (ex1 instanceof ServiceValidationException) {
                throw (ServiceValidationException) ex1;
            } else {
                throw new RuntimeException(ex1);
            }
        }
    }

    /**
     * Deletar dado dentro de uma transaction existente.
     *
     * @param objeto
     */
    protected void delete(Object objeto) {
        // Same managed-instance rule as deleteAndCommit; the removal takes effect when the
        // caller's transaction is flushed or committed.
        if (!getManagerMasterWrite().contains(objeto)) {
            objeto = getManagerMasterWrite().merge(objeto);
        }

        getManagerMasterWrite().remove(objeto);
    }

    /**
     * Checks the slave manager rather than the write manager used by save and delete.
     */
    public boolean managerContains(Object object) {
        return getManagerSlave().contains(object);
    }

}
