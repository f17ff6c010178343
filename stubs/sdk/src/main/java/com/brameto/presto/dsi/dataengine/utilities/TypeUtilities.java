// Stand-in for the vendor SDK (not in the repository): facts about java.sql.Types codes.
package com.brameto.presto.dsi.dataengine.utilities;

import java.sql.Types;

public final class TypeUtilities
{
    /** ODBC SQL_DATETIME, the verbose type of the datetime types. */
    private static final short SQL_DATETIME = 9;

    private TypeUtilities()
    {
    }

    public static boolean isBinaryType(int in_sqlType)
    {
        return Types.BINARY == in_sqlType || Types.VARBINARY == in_sqlType || Types.LONGVARBINARY == in_sqlType;
    }

    public static boolean isCharacterType(int in_sqlType)
    {
        switch (in_sqlType)
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return true;
            default:
                return false;
        }
    }

    public static boolean isExactNumericType(int in_sqlType)
    {
        return Types.DECIMAL == in_sqlType || Types.NUMERIC == in_sqlType;
    }

    public static boolean isApproximateNumericType(int in_sqlType)
    {
        return Types.REAL == in_sqlType || Types.FLOAT == in_sqlType || Types.DOUBLE == in_sqlType;
    }

    public static boolean isIntegerType(int in_sqlType)
    {
        switch (in_sqlType)
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return true;
            default:
                return false;
        }
    }

    public static boolean isNumberType(int in_sqlType)
    {
        return isIntegerType(in_sqlType) || isExactNumericType(in_sqlType) || isApproximateNumericType(in_sqlType);
    }

    /**
     * @return True for the types with a time of day: TIME and TIMESTAMP, with or without time zone.
     */
    public static boolean isTimeType(int in_sqlType)
    {
        switch (in_sqlType)
        {
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return true;
            default:
                return false;
        }
    }

    /**
     * @return The size in bytes of a fixed-size value of the type (as an ODBC C structure for the datetime
     *         types), or 0 for a type without a fixed size.
     */
    public static int getSizeInBytes(int in_sqlType)
    {
        switch (in_sqlType)
        {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
                return 1;
            case Types.SMALLINT:
                return 2;
            case Types.INTEGER:
            case Types.REAL:
                return 4;
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.DOUBLE:
                return 8;
            case Types.DATE:
            case Types.TIME:
                return 6;
            case Types.TIMESTAMP:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * @return The ODBC-style name of the type, e.g. "SQL_INTEGER", "SQL_TYPE_DATE"; the text after the last
     *         '_' is the SQL type name. "SQL_UNKNOWN" for a code it does not know.
     */
    public static String sqlTypeToString(short in_sqlType)
    {
        switch (in_sqlType)
        {
            case Types.BIT:
                return "SQL_BIT";
            case Types.BOOLEAN:
                return "SQL_BOOLEAN";
            case Types.TINYINT:
                return "SQL_TINYINT";
            case Types.SMALLINT:
                return "SQL_SMALLINT";
            case Types.INTEGER:
                return "SQL_INTEGER";
            case Types.BIGINT:
                return "SQL_BIGINT";
            case Types.REAL:
                return "SQL_REAL";
            case Types.FLOAT:
                return "SQL_FLOAT";
            case Types.DOUBLE:
                return "SQL_DOUBLE";
            case Types.DECIMAL:
                return "SQL_DECIMAL";
            case Types.NUMERIC:
                return "SQL_NUMERIC";
            case Types.CHAR:
                return "SQL_CHAR";
            case Types.VARCHAR:
                return "SQL_VARCHAR";
            case Types.LONGVARCHAR:
                return "SQL_LONGVARCHAR";
            case Types.NCHAR:
                return "SQL_WCHAR";
            case Types.NVARCHAR:
                return "SQL_WVARCHAR";
            case Types.LONGNVARCHAR:
                return "SQL_WLONGVARCHAR";
            case Types.BINARY:
                return "SQL_BINARY";
            case Types.VARBINARY:
                return "SQL_VARBINARY";
            case Types.LONGVARBINARY:
                return "SQL_LONGVARBINARY";
            case Types.DATE:
                return "SQL_TYPE_DATE";
            case Types.TIME:
                return "SQL_TYPE_TIME";
            case Types.TIMESTAMP:
                return "SQL_TYPE_TIMESTAMP";
            case Types.ARRAY:
                return "SQL_ARRAY";
            case Types.JAVA_OBJECT:
                return "SQL_JAVA_OBJECT";
            default:
                return "SQL_UNKNOWN";
        }
    }

    /**
     * @return The ODBC verbose type: 9 (SQL_DATETIME) for DATE, TIME and TIMESTAMP, else the type itself.
     */
    public static short getVerboseTypeFromConciseType(int in_sqlType)
    {
        return (0 != getIntervalCodeFromConciseType(in_sqlType)) ? SQL_DATETIME : (short) in_sqlType;
    }

    /**
     * @return The ODBC datetime subcode: 1 for DATE, 2 for TIME, 3 for TIMESTAMP, else 0.
     */
    public static short getIntervalCodeFromConciseType(int in_sqlType)
    {
        switch (in_sqlType)
        {
            case Types.DATE:
                return 1;
            case Types.TIME:
                return 2;
            case Types.TIMESTAMP:
                return 3;
            default:
                return 0;
        }
    }
}
