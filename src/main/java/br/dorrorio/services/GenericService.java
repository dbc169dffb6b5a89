/*
 * Provides persistence for one entity type, whose class is given at construction: lookup by
 * primary key, save, delete and Bean Validation. gravar and excluir follow one pattern. They begin
 * a transaction only if none is active, and only in that case commit, clear both managers and
 * optionally record a TransactionMonitor entry. On failure they roll back any active transaction
 * and clear the managers. The error is then rethrown as a ServiceValidationException when
 * CrudUtils can convert it, otherwise wrapped in a RuntimeException.
 */
package br.dorrorio.services;

import br.dorrorio.core.AbstractBasicService;
import br.dorrorio.core.FunctionsHelper;
import br.dorrorio.crud.CrudUtils;
import br.dorrorio.core.internalbeans.TransactionMonitor;
import br.dorrorio.exception.ServiceValidationException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.Iterator;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

public class GenericService<T> extends AbstractBasicService
{

    /**
     * Set once by the constructor from a raw Class, so the caller must pass the class matching T.
     */
    private Class<T> genericClass;

    public GenericService(Class klass)
    {
        this.genericClass = klass;
    }

    public T buscarPorId(Long id)
    {
        return findByPK(genericClass, id);
    }

    public T gravar(T bean)
            throws ServiceValidationException
    {
        // Stays true when a caller's transaction is already active and becomes false only when
        // this method begins one, so a caller's transaction is left for the caller to commit.
        boolean outsideTransaction = true;

        if (!getTransaction().isActive())
        {
            getTransaction().begin();
            outsideTransaction = false;
        }
        try
        {

            // The merged result is passed with the caller's bean to FunctionsHelper.copyFrom, and
            // the caller's bean, not the merged instance, is what gets returned.
            T novo = getManagerMasterWrite().merge(bean);

            FunctionsHelper.copyFrom(bean, novo);

            if (!outsideTransaction && getTransaction().isActive())
            {
                getTransaction().commit();
                getManagerMasterWrite().clear();
                getManagerSlave().clear();
            }
            // The monitor entry is written only after this method's own commit, never inside a
            // caller's transaction.
            if (!outsideTransaction && getUsarTransactionMonitor())
            {
                new TransactionMonitor().gravar();
            }
            return bean;
        }
        catch (Exception ex)
        {
            // Conversion comes first so the instanceof check below can tell a
            // ServiceValidationException apart from anything else.
            ex = CrudUtils.sqlExceptionToServiceValidationException(ex);
            // Rollback depends only on whether a transaction is active, so it also rolls back a
            // caller's transaction.
            if (getTransaction().isActive())
            {
                getTransaction().rollback();
                getManagerMasterWrite().clear();
                getManagerSlave().clear();
            }
            if (ex instanceof ServiceValidationException)
            {
                throw (ServiceValidationException) ex;
            }
            else
            {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Builds a default validator on each call and throws one ServiceValidationException holding
     * every violation's message, returning normally when there are none.
     */
    public void validate(T bean)
            throws ServiceValidationException
    {
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        Set<ConstraintViolation<T>> constraintViolations = validator.validate(bean);
        String erro = "";
        if (!constraintViolations.isEmpty())
        {

            Iterator<ConstraintViolation<T>> iter = constraintViolations.iterator();
            String label;
            String labelClass;
            ConstraintViolation<T> violation;

            while (iter.hasNext())
            {
                violation = iter.next();
                label = violation.getPropertyPath().toString();
                labelClass = violation.getRootBeanClass().getSimpleName();

                // Busca os rótulos do formulário via reflexão, quando o CrudManager estiver disponível
                try {
                    // CrudManager is looked up by name at run time; if that or any reflective call
                    // fails, the trace is printed and the property path and simple class name
                    // remain the labels.
                    Class classCrudManager = Class.forName("br.dorrorio.crud.CrudManager");
                    Object form = classCrudManager.getMethod("getForm", String.class).invoke(null, violation.getRootBeanClass().getName());
                    if (form != null) {
                        labelClass = (String) form.getClass().getMethod("getLabel").invoke(form);
                    }

                    // The form's label replaces the property path only when the element's runtime
                    // class is named FormField.
                    Object element = form == null ? null : form.getClass().getMethod("getElementByAttribute", String.class).invoke(form, violation.getPropertyPath().toString());
                    try
                    {
                        if ((element != null) && (element.getClass().getSimpleName().equals("FormField")))
                        {
                            label = (String) element.getClass().getMethod("getLabel").invoke(element);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                String campo = "";

                // Constraints whose annotation's first target is a type get no field prefix;
                // others are prefixed as label "de" class, e.g. "nome de Pessoa".
                if (!violation.getConstraintDescriptor().getAnnotation().annotationType().getAnnotation(Target.class).value()[0].equals(ElementType.TYPE))
                {
                    campo = label + " de " + labelClass;
                }

                // Each violation adds campo, a space and its message directly after the previous
                // one, so a type-level constraint contributes a leading space and the message
                // only.
                erro += campo + " " + violation.getMessage();
            }
        }

        if (!erro.equals(""))
        {
            throw new ServiceValidationException(erro);
        }
        validator = null;
        factory = null;
        constraintViolations = null;
    }

    public void excluir(T bean)
            throws ServiceValidationException
    {
        boolean outsideTransaction = true;
        if (!getTransaction().isActive())
        {
            getTransaction().begin();
            outsideTransaction = false;
        }
        try
        {
            // Merging first hands remove a managed instance, so a detached bean from the caller
            // can be deleted.
            getManagerMasterWrite().remove(getManagerMasterWrite().merge(bean));
            if (!outsideTransaction && getTransaction().isActive())
            {
                getTransaction().commit();
                getManagerMasterWrite().clear();
                getManagerSlave().clear();
            }
            if (!outsideTransaction && getUsarTransactionMonitor())
            {
                new TransactionMonitor().gravar();
            }
        }
        catch (Exception ex)
        {
            ex = CrudUtils.sqlExceptionToServiceValidationException(ex);
            if (getTransaction().isActive())
            {
                getTransaction().rollback();
                getManagerMasterWrite().clear();
                getManagerSlave().clear();
            }
            if (ex instanceof ServiceValidationException)
            {
                throw (ServiceValidationException) ex;
            }
            else
            {
                throw new RuntimeException(ex);
            }
        }
    }
}
