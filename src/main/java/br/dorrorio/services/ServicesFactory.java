/*
 * Creates service instances by reflection, choosing a constructor from the given arguments. With
 * null arguments the no-argument constructor is used. Otherwise it tries a constructor taking a
 * single Object[], then one whose parameter types accept the arguments' runtime classes position
 * by position, then the no-argument constructor. Any reflective failure becomes an
 * IllegalServiceClassException naming the class.
 */
package br.dorrorio.services;

import br.dorrorio.core.AbstractBasicService;
import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.exception.IllegalServiceClassException;

import java.lang.reflect.Constructor;

public final class ServicesFactory
{

    public static <T extends AbstractBasicService> T getInstance(Class<T> classe, Object[] parametros)
            throws IllegalServiceClassException
    {
        AbstractBasicService result = null;
        try
        {
            if (parametros != null)
            {
                Constructor<? extends AbstractBasicService>[] construtores = (Constructor<? extends AbstractBasicService>[]) classe.getDeclaredConstructors();
                Constructor<? extends AbstractBasicService> c = null;
                for (int i = 0; i < construtores.length; i++)
                {
                    Class<? extends Object>[] paramTypes = construtores[i].getParameterTypes();
                    if ((paramTypes != null) && (paramTypes.length == 1) && (paramTypes[0].getName().equals(Object[].class.getName())))
                    {
                        c = construtores[i];
                        break;
                    }
                }
                if (c != null)
                {
                    // The array is wrapped in an outer Object[] so reflection passes it as one
                    // argument instead of spreading it.
                    result = c.newInstance(new Object[] { parametros });
                }
                // This search runs only when no Object[] constructor was used and at least one
                // argument exists; an empty array goes straight to the no-argument constructor.
                if ((result == null) && (parametros.length > 0))
                {
                    for (int i = 0; i < construtores.length; i++)
                    {
                        Class<? extends Object>[] paramTypes = construtores[i].getParameterTypes();
                        if ((paramTypes != null) && (paramTypes.length == parametros.length))
                        {
                            boolean equal = true;
                            for (int j = 0; j < paramTypes.length; j++)
                            {
                                // Each parameter type must accept the argument's runtime class, so
                                // primitives never match: for {"a", 5}, (String, Integer) matches
                                // but (String, int) does not. A null argument throws here and
                                // reaches the catch.
                                if ((!paramTypes[j].equals(parametros[j].getClass())) && (!paramTypes[j].isAssignableFrom(parametros[j].getClass())))
                                {
                                    equal = false;
                                    break;
                                }
                            }
                            if (equal)
                            {
                                c = construtores[i];
                                break;
                            }
                        }
                    }
                }
                if ((result == null) && (c != null))
                {
                    result = c.newInstance(parametros);
                }
                if ((result == null) && (c == null))
                {
                    // A class with no matching constructor and no no-argument constructor fails
                    // here and is reported through the catch.
                    result = classe.newInstance();
                }
                return (T) result;
            }
            result = classe.newInstance();
            return (T) result;
        }
        catch (Exception ex)
        {
            throw new IllegalServiceClassException("ILLEGAL SERVICE CLASS INSTANCE: " + classe.getName(), ex);
        }
    }

    /**
     * Called with only the class, this passes an empty array rather than null, so the Object[]
     * constructor is still tried first.
     */
    public static <T extends AbstractBasicService> T getInstanceVA(Class<T> classe, Object... parametros)
            throws IllegalServiceClassException
    {
        return getInstance(classe, parametros);
    }

    public static void removeUserInstances(UserLoginWrapper user)
    {
        if (user == null)
        {
            return;
        }
    }
}
