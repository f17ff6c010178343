// Stand-in for the vendor SDK (not in the repository): writes a slice of a string into a DataWrapper.
package com.brameto.presto.dsi.dataengine.utilities;

import com.brameto.presto.dsi.exceptions.IncorrectTypeException;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;

import java.sql.Types;

public final class DSITypeUtilities
{
    private static final int SDK_COMPONENT_ID = 105;

    private DSITypeUtilities()
    {
    }

    /**
     * Writes the string from the offset, at most in_maxLength characters (-1 for the whole rest), as VARCHAR;
     * a null string as a VARCHAR NULL.
     *
     * @return True if characters were left over.
     */
    public static boolean outputVarCharStringData(String in_value, DataWrapper out_data, long in_offset, long in_maxLength)
    {
        return output(in_value, out_data, in_offset, in_maxLength, Types.VARCHAR);
    }

    /**
     * Writes the string like {@link #outputVarCharStringData} but as the given character type.
     *
     * @throws IncorrectTypeException If the type is not a character type.
     */
    public static boolean outputString(String in_value, DataWrapper out_data, long in_offset, long in_maxLength, short in_sqlType)
        throws IncorrectTypeException
    {
        if (!TypeUtilities.isCharacterType(in_sqlType))
        {
            throw new IncorrectTypeException(
                SDK_COMPONENT_ID,
                CommonJDBCMessageKey.DATA_TYPE_MISMATCH.name(),
                TypeUtilities.sqlTypeToString(in_sqlType),
                "a character string");
        }
        return output(in_value, out_data, in_offset, in_maxLength, in_sqlType);
    }

    private static boolean output(String in_value, DataWrapper out_data, long in_offset, long in_maxLength, int in_sqlType)
    {
        if (null == in_value)
        {
            out_data.setNull(in_sqlType);
            return false;
        }
        int start = (int) Math.min(Math.max(in_offset, 0), in_value.length());
        int end = (0 > in_maxLength) ? in_value.length() : (int) Math.min(in_value.length(), start + in_maxLength);
        out_data.setData(in_sqlType, in_value.substring(start, end));
        return end < in_value.length();
    }
}
