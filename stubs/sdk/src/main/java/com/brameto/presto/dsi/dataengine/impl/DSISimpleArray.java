// Stand-in for the vendor SDK (not in the repository): a java.sql.Array over the elements of an array column.
package com.brameto.presto.dsi.dataengine.impl;

import com.brameto.presto.dsi.dataengine.interfaces.IColumn;
import com.brameto.presto.dsi.dataengine.utilities.ColumnMetadata;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

/**
 * The elements of an array value; the element type is the first nested column of the array column's type.
 */
public class DSISimpleArray implements Array
{
    private final Object m_data;
    private final ColumnMetadata m_metadata;

    /**
     * @param in_data The elements, as a Java array.
     * @param in_metadata Metadata of the array column.
     */
    public DSISimpleArray(Object in_data, ColumnMetadata in_metadata)
    {
        m_data = in_data;
        m_metadata = in_metadata;
    }

    @Override
    public String getBaseTypeName() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * @return The java.sql.Types code of the elements; JAVA_OBJECT when the column names no element type.
     */
    @Override
    public int getBaseType()
    {
        if (null == m_metadata)
        {
            return Types.JAVA_OBJECT;
        }
        List<IColumn> nested = m_metadata.getTypeMetadata().getNestedColumnList();
        return (null == nested || nested.isEmpty()) ? Types.JAVA_OBJECT : nested.get(0).getTypeMetadata().getType();
    }

    @Override
    public Object getArray()
    {
        return m_data;
    }

    @Override
    public Object getArray(Map<String, Class<?>> in_map) throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Object getArray(long in_index, int in_count) throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Object getArray(long in_index, int in_count, Map<String, Class<?>> in_map)
        throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> in_map) throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet(long in_index, int in_count) throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet(long in_index, int in_count, Map<String, Class<?>> in_map)
        throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void free() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
