// Stand-in for the vendor SDK (not in the repository): one value typed by java.sql.Types, passed between the
// host, the SDK and the driver.
package com.brameto.presto.dsi.dataengine.utilities;

import com.brameto.presto.dsi.exceptions.IncorrectTypeException;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A value and its java.sql.Types code. The value is held as the Java class JDBC's getObject() gives for the
 * type: Integer for TINYINT, SMALLINT and INTEGER, Long for BIGINT, Float for REAL, Double for DOUBLE,
 * BigDecimal, Boolean, String for the character types, byte[] for the binary types, java.sql.Date, Time,
 * Timestamp and Array; any object for JAVA_OBJECT.
 */
public class DataWrapper
{
    private static final int SDK_COMPONENT_ID = 105;

    private int m_type = Types.NULL;
    private Object m_value;

    public DataWrapper()
    {
    }

    public boolean isNull()
    {
        return null == m_value;
    }

    /**
     * @return The java.sql.Types code of the value.
     */
    public int getType()
    {
        return m_type;
    }

    /**
     * @return The value (null for NULL), as the Java class JDBC's getObject() gives for its type.
     */
    public Object getObject()
    {
        return m_value;
    }

    /**
     * @return The character value, or null.
     * @throws IncorrectTypeException If the value is not of a character type.
     */
    public String getVarChar() throws IncorrectTypeException
    {
        if (!TypeUtilities.isCharacterType(m_type))
        {
            throw mismatch("VARCHAR");
        }
        return (null == m_value) ? null : m_value.toString();
    }

    /**
     * @return The TINYINT, SMALLINT or INTEGER value, or null.
     * @throws IncorrectTypeException For another type or a value beyond an int.
     */
    public Integer getInteger() throws IncorrectTypeException
    {
        boolean isIntType = Types.TINYINT == m_type || Types.SMALLINT == m_type || Types.INTEGER == m_type;
        if (!isIntType || !(null == m_value || m_value instanceof Integer))
        {
            throw mismatch("INTEGER");
        }
        return (Integer) m_value;
    }

    /**
     * @return The value of an integer type as a BigInteger, or null.
     * @throws IncorrectTypeException For a type that is not an integer type.
     */
    public BigInteger getBigInt() throws IncorrectTypeException
    {
        Long value = getBigIntAsLong();
        return (null == value) ? null : BigInteger.valueOf(value);
    }

    /**
     * @return The value of an integer type as a Long, or null.
     * @throws IncorrectTypeException For a type that is not an integer type.
     */
    public Long getBigIntAsLong() throws IncorrectTypeException
    {
        if (!TypeUtilities.isIntegerType(m_type))
        {
            throw mismatch("BIGINT");
        }
        return (null == m_value) ? null : Long.valueOf(((Number) m_value).longValue());
    }

    /**
     * @return The BOOLEAN or BIT value; false for NULL.
     * @throws IncorrectTypeException For another type.
     */
    public boolean getBoolean() throws IncorrectTypeException
    {
        if (Types.BOOLEAN != m_type && Types.BIT != m_type)
        {
            throw mismatch("BOOLEAN");
        }
        return Boolean.TRUE.equals(m_value);
    }

    /**
     * @throws IncorrectTypeException For a type other than TIME.
     */
    public Time getTime() throws IncorrectTypeException
    {
        if (Types.TIME != m_type)
        {
            throw mismatch("TIME");
        }
        return (Time) m_value;
    }

    /**
     * @throws IncorrectTypeException For a type that is not a binary type.
     */
    public byte[] getVarBinary() throws IncorrectTypeException
    {
        if (!TypeUtilities.isBinaryType(m_type))
        {
            throw mismatch("VARBINARY");
        }
        return (byte[]) m_value;
    }

    /**
     * @throws IncorrectTypeException For a type other than ARRAY.
     */
    public Array getArray() throws IncorrectTypeException
    {
        if (Types.ARRAY != m_type)
        {
            throw mismatch("ARRAY");
        }
        return (Array) m_value;
    }

    /**
     * Sets a NULL of the given type.
     */
    public void setNull(int in_sqlType)
    {
        set(in_sqlType, null);
    }

    /**
     * Sets a value of the given type; the value must be of the class JDBC's getObject() gives for the type.
     */
    public void setData(int in_sqlType, Object in_value)
    {
        set(in_sqlType, in_value);
    }

    public void setArray(Array in_value)
    {
        set(Types.ARRAY, in_value);
    }

    public void setBoolean(boolean in_value)
    {
        set(Types.BOOLEAN, in_value);
    }

    /**
     * Sets a TIMESTAMP in the default time zone.
     *
     * @param in_year The year; negative for a year BC (-5 is 5 BC).
     * @param in_month The month, 0 for January.
     */
    public void setTimestamp(int in_year, int in_month, int in_day, int in_hour, int in_minute, int in_second, int in_nanos)
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.clear();
        calendar.set(Calendar.ERA, (0 > in_year) ? GregorianCalendar.BC : GregorianCalendar.AD);
        calendar.set(Math.abs(in_year), in_month, in_day, in_hour, in_minute, in_second);
        Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());
        timestamp.setNanos(in_nanos);
        set(Types.TIMESTAMP, timestamp);
    }

    /**
     * Sets a TIME in the default time zone; the nanoseconds are kept to the millisecond.
     */
    public void setTime(int in_hour, int in_minute, int in_second, int in_nanos)
    {
        GregorianCalendar calendar = new GregorianCalendar(1970, Calendar.JANUARY, 1, in_hour, in_minute, in_second);
        calendar.set(Calendar.MILLISECOND, in_nanos / 1000000);
        set(Types.TIME, new Time(calendar.getTimeInMillis()));
    }

    public void setDate(Date in_value)
    {
        set(Types.DATE, in_value);
    }

    public void setBigInt(long in_value)
    {
        set(Types.BIGINT, in_value);
    }

    /**
     * Sets an INTEGER; a value beyond an int (an unsigned INTEGER) is held as a Long.
     */
    public void setInteger(long in_value)
    {
        boolean fitsInt = Integer.MIN_VALUE <= in_value && Integer.MAX_VALUE >= in_value;
        set(Types.INTEGER, fitsInt ? (Object) Integer.valueOf((int) in_value) : (Object) Long.valueOf(in_value));
    }

    public void setSmallInt(int in_value)
    {
        set(Types.SMALLINT, in_value);
    }

    public void setTinyInt(short in_value)
    {
        set(Types.TINYINT, (int) in_value);
    }

    public void setReal(float in_value)
    {
        set(Types.REAL, in_value);
    }

    public void setDouble(double in_value)
    {
        set(Types.DOUBLE, in_value);
    }

    public void setDecimal(BigDecimal in_value)
    {
        set(Types.DECIMAL, in_value);
    }

    public void setVarBinary(byte[] in_value)
    {
        set(Types.VARBINARY, in_value);
    }

    public void setVarChar(String in_value)
    {
        set(Types.VARCHAR, in_value);
    }

    /**
     * @return "&lt;sqlType&gt;|&lt;value text&gt;", e.g. "4|42" or "91|2020-01-31".
     */
    @Override
    public String toString()
    {
        return m_type + "|" + m_value;
    }

    private void set(int in_sqlType, Object in_value)
    {
        m_type = in_sqlType;
        m_value = in_value;
    }

    private IncorrectTypeException mismatch(String in_target)
    {
        return new IncorrectTypeException(
            SDK_COMPONENT_ID,
            CommonJDBCMessageKey.DATA_TYPE_MISMATCH.name(),
            TypeUtilities.sqlTypeToString((short) m_type),
            in_target);
    }
}
