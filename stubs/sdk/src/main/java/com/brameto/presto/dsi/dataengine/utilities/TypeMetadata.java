// Stand-in for the vendor SDK (not in the repository): the type of a column or parameter.
package com.brameto.presto.dsi.dataengine.utilities;

import com.brameto.presto.dsi.dataengine.interfaces.IColumn;

import java.util.ArrayList;

/**
 * A java.sql.Types code with its name, precision, scale and, for nested types, the nested columns.
 */
public class TypeMetadata
{
    private final short m_sqlType;
    private String m_typeName;
    private String m_localTypeName;
    private short m_precision;
    private short m_scale;
    private int m_intervalPrecision;
    private boolean m_isUnsigned;
    private ArrayList<IColumn> m_nestedColumns = new ArrayList<>();

    private TypeMetadata(int in_sqlType)
    {
        m_sqlType = (short) in_sqlType;
        String odbcName = TypeUtilities.sqlTypeToString(m_sqlType);
        m_typeName = odbcName.substring(odbcName.lastIndexOf('_') + 1);
        m_localTypeName = m_typeName;
    }

    /**
     * @return Metadata for the type, named by its SQL type name until a name is set.
     */
    public static TypeMetadata createTypeMetadata(int in_sqlType)
    {
        return new TypeMetadata(in_sqlType);
    }

    /**
     * @param in_sqlType The java.sql.Types code.
     * @param in_precision Precision (for datetime types the fractional seconds precision).
     * @param in_scale Scale.
     * @param in_intervalPrecision Interval leading precision; 0 for other types.
     * @param in_isUnsigned True for an unsigned numeric type.
     */
    public static TypeMetadata createTypeMetadata(
        int in_sqlType,
        short in_precision,
        short in_scale,
        int in_intervalPrecision,
        boolean in_isUnsigned)
    {
        TypeMetadata metadata = new TypeMetadata(in_sqlType);
        metadata.m_precision = in_precision;
        metadata.m_scale = in_scale;
        metadata.m_intervalPrecision = in_intervalPrecision;
        metadata.m_isUnsigned = in_isUnsigned;
        return metadata;
    }

    public short getType()
    {
        return m_sqlType;
    }

    public String getTypeName()
    {
        return m_typeName;
    }

    public void setTypeName(String in_typeName)
    {
        m_typeName = in_typeName;
    }

    public void setLocalTypeName(String in_localTypeName)
    {
        m_localTypeName = in_localTypeName;
    }

    public void setPrecision(short in_precision)
    {
        m_precision = in_precision;
    }

    public void setScale(short in_scale)
    {
        m_scale = in_scale;
    }

    /**
     * @return The nested columns (the element of an array, the key and value of a map, the fields of a row).
     */
    public ArrayList<IColumn> getNestedColumnList()
    {
        return m_nestedColumns;
    }

    public void setNestedColumnList(ArrayList<IColumn> in_nestedColumns)
    {
        m_nestedColumns = in_nestedColumns;
    }
}
