package br.dorrorio.core;

/**
 * @deprecated Usar: {@link AbstractBasicService}
 *
 */
@Deprecated
public abstract class AbstractHibernateBasicService extends AbstractBasicService {
}
