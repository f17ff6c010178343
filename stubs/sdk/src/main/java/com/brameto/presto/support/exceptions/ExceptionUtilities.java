// Stand-in for the vendor SDK (not in the repository): helpers for naming resources next to classes.
package com.brameto.presto.support.exceptions;

public final class ExceptionUtilities
{
    private ExceptionUtilities()
    {
    }

    /**
     * @return The package name of the class, e.g. to name a message bundle beside it.
     */
    public static String getPackageName(Class<?> in_class)
    {
        return in_class.getPackageName();
    }
}
