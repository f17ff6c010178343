// Stand-in for the vendor SDK (not in the repository): a typed property or setting value.
package com.brameto.presto.dsi.core.utilities;

import com.brameto.presto.dsi.exceptions.IncorrectTypeException;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;

/**
 * A value with a type code: 0 String, 2 Character, 3 Long, 5 Short, 6 Integer.
 */
public class Variant
{
    private static final int SDK_COMPONENT_ID = 105;

    private final int m_type;
    private final Object m_value;

    /**
     * @param in_type The type code.
     * @param in_value A value of the type's class, or null.
     * @throws IllegalArgumentException For an unknown type code or a value of another class.
     */
    public Variant(int in_type, Object in_value)
    {
        Class<?> valueClass;
        switch (in_type)
        {
            case 0:
                valueClass = String.class;
                break;
            case 2:
                valueClass = Character.class;
                break;
            case 3:
                valueClass = Long.class;
                break;
            case 5:
                valueClass = Short.class;
                break;
            case 6:
                valueClass = Integer.class;
                break;
            default:
                throw new IllegalArgumentException("Unknown Variant type code " + in_type);
        }
        if (null != in_value && !valueClass.isInstance(in_value))
        {
            throw new IllegalArgumentException(
                "Variant type code " + in_type + " takes a " + valueClass.getSimpleName() + " value");
        }
        m_type = in_type;
        m_value = in_value;
    }

    /**
     * @return The value as text, or null.
     */
    public String getString()
    {
        return (null == m_value) ? null : m_value.toString();
    }

    /**
     * @return The value as an int; text is parsed.
     * @throws IncorrectTypeException If the value is not a number that fits an int.
     */
    public int getInt() throws IncorrectTypeException
    {
        long value = toLong("INTEGER");
        if (Integer.MIN_VALUE > value || Integer.MAX_VALUE < value)
        {
            throw conversionError("INTEGER");
        }
        return (int) value;
    }

    /**
     * @return The value as a long; text is parsed.
     * @throws IncorrectTypeException If the value is not a number that fits a long.
     */
    public long getLong() throws IncorrectTypeException
    {
        return toLong("BIGINT");
    }

    private long toLong(String in_target) throws IncorrectTypeException
    {
        if (m_value instanceof Number)
        {
            return ((Number) m_value).longValue();
        }
        if (null == m_value)
        {
            throw conversionError(in_target);
        }
        try
        {
            return Long.parseLong(m_value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            throw conversionError(in_target);
        }
    }

    private IncorrectTypeException conversionError(String in_target)
    {
        return new IncorrectTypeException(
            SDK_COMPONENT_ID, CommonJDBCMessageKey.VARIANT_CONVERSION_ERR.name(), String.valueOf(m_value), in_target);
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_value);
    }
}
