// Stand-in for the vendor SDK (not in the repository): the metadata of a result column.
package com.brameto.presto.dsi.dataengine.utilities;

import com.brameto.presto.dsi.dataengine.interfaces.IColumn;
import com.brameto.presto.dsi.exceptions.NumericOverflowException;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;

public class ColumnMetadata implements IColumn
{
    private static final int SDK_COMPONENT_ID = 105;

    private TypeMetadata m_typeMetadata;
    private String m_name;
    private String m_label;
    private String m_tableName;
    private String m_schemaName;
    private String m_catalogName;
    private long m_columnLength;
    private Nullable m_nullable;
    private Searchable m_searchable;
    private Updatable m_updatable;
    private boolean m_isAutoUnique;
    private boolean m_isCaseSensitive;

    public ColumnMetadata(TypeMetadata in_typeMetadata)
    {
        m_typeMetadata = in_typeMetadata;
    }

    @Override
    public TypeMetadata getTypeMetadata()
    {
        return m_typeMetadata;
    }

    public void setTypeMetadata(TypeMetadata in_typeMetadata)
    {
        m_typeMetadata = in_typeMetadata;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    public void setName(String in_name)
    {
        m_name = in_name;
    }

    public String getLabel()
    {
        return m_label;
    }

    public void setLabel(String in_label)
    {
        m_label = in_label;
    }

    public void setTableName(String in_tableName)
    {
        m_tableName = in_tableName;
    }

    public void setSchemaName(String in_schemaName)
    {
        m_schemaName = in_schemaName;
    }

    public void setCatalogName(String in_catalogName)
    {
        m_catalogName = in_catalogName;
    }

    /**
     * @throws NumericOverflowException If the length is negative or beyond what JDBC reports (an int).
     */
    public void setColumnLength(long in_columnLength) throws NumericOverflowException
    {
        if (0 > in_columnLength || Integer.MAX_VALUE < in_columnLength)
        {
            throw new NumericOverflowException(
                SDK_COMPONENT_ID, CommonJDBCMessageKey.COLUMN_LENGTH_OUT_OF_RANGE.name(), String.valueOf(in_columnLength));
        }
        m_columnLength = in_columnLength;
    }

    public void setNullable(Nullable in_nullable)
    {
        m_nullable = in_nullable;
    }

    public void setSearchable(Searchable in_searchable)
    {
        m_searchable = in_searchable;
    }

    public void setUpdatable(Updatable in_updatable)
    {
        m_updatable = in_updatable;
    }

    public void setAutoUnique(boolean in_isAutoUnique)
    {
        m_isAutoUnique = in_isAutoUnique;
    }

    public void setCaseSensitive(boolean in_isCaseSensitive)
    {
        m_isCaseSensitive = in_isCaseSensitive;
    }
}
