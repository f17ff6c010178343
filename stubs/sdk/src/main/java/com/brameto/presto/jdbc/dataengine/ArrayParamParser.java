// Stand-in for the vendor SDK (not in the repository): writes an array parameter as an array literal, the
// driver supplying the literal of each element.
package com.brameto.presto.jdbc.dataengine;

import com.brameto.presto.support.exceptions.ErrorException;
import com.brameto.presto.support.exceptions.GeneralException;

import java.sql.Array;
import java.sql.SQLException;

/**
 * Writes an array as {@code <prefix>[e1, e2, ...]}: null elements as {@code null}, nested arrays the same
 * way, every other element through {@link #getLiteral(Object, short)} with the array's base type.
 */
public abstract class ArrayParamParser
{
    protected ArrayParamParser()
    {
    }

    /**
     * @return The literal of one element of the given SQL type.
     */
    protected abstract String getLiteral(Object in_element, short in_sqlType) throws ErrorException;

    /**
     * @param in_array The array.
     * @param in_prefix Text written before the brackets, e.g. "array".
     * @return The array literal.
     */
    public String arrayParamtoString(Array in_array, String in_prefix) throws ErrorException
    {
        Object elements;
        short baseType;
        try
        {
            elements = in_array.getArray();
            baseType = (short) in_array.getBaseType();
        }
        catch (SQLException e)
        {
            throw new GeneralException(e.getLocalizedMessage(), 0, e);
        }

        StringBuilder literal = new StringBuilder(in_prefix).append('[');
        int length = java.lang.reflect.Array.getLength(elements);
        for (int i = 0; i < length; i++)
        {
            if (0 < i)
            {
                literal.append(", ");
            }
            Object element = java.lang.reflect.Array.get(elements, i);
            if (null == element)
            {
                literal.append("null");
            }
            else if (element instanceof Array)
            {
                literal.append(arrayParamtoString((Array) element, in_prefix));
            }
            else
            {
                literal.append(getLiteral(element, baseType));
            }
        }
        return literal.append(']').toString();
    }
}
