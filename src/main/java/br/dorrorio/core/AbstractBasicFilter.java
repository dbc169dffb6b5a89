package br.dorrorio.core;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Classe abstrata para serviços de consulta.
 *
 */
public abstract class AbstractBasicFilter extends ServiceConnection {

    /**
     * Recuperar dados utilizando uma named query
     *
     * @param namedQuery
     * @param parametros
     * @param maxResults
     * @return
     */
    protected List<? extends Object> executeNamedQuery(final String namedQuery, final Object parametros[][], final int maxResults) {
        // Reads always go through the slave manager, and no transaction is opened here.
        final EntityManager manager = getManagerSlave();
        final Query query = manager.createNamedQuery(namedQuery);

        // A maxResults of zero or below means no limit.
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }

        // Each row is a pair {parameter name, value}, and the name must be a String. A null array
        // means the query has no parameters.
        if (parametros != null) {
            for (int i = 0; i < parametros.length; i++) {
                query.setParameter((String) parametros[i][0], parametros[i][1]);
            }
        }
        return query.getResultList();
    }

    /**
     * Recuperar dados utilizando jpql
     *
     * @param maxResults
     * @param ejbql
     * @param parametros
     * @return
     */
    protected List<? extends Object> executeQuery(final String ejbql, final Object parametros[][], final int maxResults) {
        // A startRow of -1 leaves the first-result offset unset, so rows are read from the
        // beginning.
        return executeQuery(ejbql, parametros, maxResults, -1);
    }

    /**
     * Recuperar dados utilizando jpql a partir de uma linha inicial
     *
     * @param maxResults
     * @param ejbql
     * @param parametros
     * @param startRow
     * @return
     */
    protected List<? extends Object> executeQuery(final String ejbql, final Object parametros[][], final int maxResults, final int startRow) {
        final EntityManager manager = getManagerSlave();
        final Query query = manager.createQuery(ejbql);

        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        // The offset counts from zero. With maxResults 20 and startRow 40, rows 41 to 60 are
        // returned. Zero or below reads from the first row.
        if (startRow > 0) {
            query.setFirstResult(startRow);
        }

        if (parametros != null) {
            for (int i = 0; i < parametros.length; i++) {
                // Rows with a null name are skipped, so callers can leave optional slots empty.
                if (parametros[i][0] != null) {
                    query.setParameter((String) parametros[i][0], parametros[i][1]);
                }
            }
        }

        return query.getResultList();
    }

    /**
     * Recuperar dados utilizando sql nativo
     *
     * @param sql
     * @param parametros
     * @param maxResults
     * @return
     */
    protected List<? extends Object> executeNativeQuery(final String sql, final Object parametros[][], final int maxResults) {
        final EntityManager manager = getManagerSlave();
        final Query query = manager.createNativeQuery(sql);

        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }

        if (parametros != null) {
            for (int i = 0; i < parametros.length; i++) {
                query.setParameter((String) parametros[i][0], parametros[i][1]);
            }
        }

        return query.getResultList();
    }

    /**
     * Buscar determinado objeto através da chave primária
     *
     * @param entity
     * @param pk
     * @return
     */
    protected <T> T findByPK(final Class<T> entity, final long pk) {
        final EntityManager manager = getManagerSlave();
        // The pk is autoboxed to Long, so the entity's identifier must accept a Long.
        return manager.find(entity, pk);
    }

    /**
     * Buscar através de um campo de uma determinada entidade.
     *
     * @param <T>
     * @param entity
     * @param field
     * @param value
     * @return
     */
    protected <T> T findByField(final Class<T> entity, final String field, final Object value) {
        final StringBuilder query = new StringBuilder();
        query.append("FROM ");
        query.append(entity.getName());
        query.append(" WHERE ");
        // The field name goes into the JPQL text as given, and only the value is bound. It must be
        // a property path of the entity.
        query.append(field);
        query.append(" = :pParam");

        Object ret = null;
        final EntityManager manager = this.getManagerSlave();
        final Query q = manager.createQuery(query.toString());
        q.setParameter("pParam", value);

        final List<? extends Object> result = q.getResultList();
        // Only the first match is returned, even when several rows match. The result is null when
        // nothing matches. The cast to T is unchecked.
        if (result != null && !result.isEmpty()) {
            ret = result.get(0);
        }

        return (T) ret;
    }

}
