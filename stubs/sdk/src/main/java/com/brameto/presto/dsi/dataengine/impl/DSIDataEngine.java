// Stand-in for the vendor SDK (not in the repository): base of a driver's data engine; makeNewMetadataResult()
// is the host's entry point for metadata.
package com.brameto.presto.dsi.dataengine.impl;

import com.brameto.presto.dsi.core.interfaces.IStatement;
import com.brameto.presto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DSIDataEngine implements IDataEngine
{
    private final IStatement m_statement;

    protected DSIDataEngine(IStatement in_statement)
    {
        m_statement = in_statement;
    }

    /**
     * @return The parent statement's log.
     */
    public ILogger getLog()
    {
        return m_statement.getLog();
    }

    public IStatement getParentStatement()
    {
        return m_statement;
    }

    /**
     * Reads a metadata request; called by the host.
     *
     * @param in_id The kind of metadata.
     * @param in_restrictions Restriction (name or pattern) by column, e.g. CATALOG_NAME, TABLE_NAME.
     * @param in_escapeChar The LIKE escape string of the patterns.
     * @param in_identifierQuoteChar The identifier quote string.
     * @param in_filterAsIdentifier True to match restrictions as identifiers instead of patterns.
     * @param in_columns The columns to read from each row.
     * @return One list per row, one value per requested column (null for SQL NULL).
     */
    public List<List<Object>> makeNewMetadataResult(
        MetadataSourceID in_id,
        Map<MetadataSourceColumnTag, String> in_restrictions,
        String in_escapeChar,
        String in_identifierQuoteChar,
        boolean in_filterAsIdentifier,
        List<MetadataSourceColumnTag> in_columns) throws ErrorException
    {
        IMetadataSource source = makeNewMetadataSource(
            in_id, in_restrictions, in_escapeChar, in_identifierQuoteChar, in_filterAsIdentifier);
        List<List<Object>> rows = new ArrayList<>();
        try
        {
            while (source.moveToNextRow())
            {
                List<Object> row = new ArrayList<>(in_columns.size());
                for (MetadataSourceColumnTag column : in_columns)
                {
                    DataWrapper data = new DataWrapper();
                    source.getMetadata(column, 0, -1, data);
                    row.add(data.isNull() ? null : data.getObject());
                }
                rows.add(row);
            }
        }
        finally
        {
            source.close();
        }
        return rows;
    }

    /**
     * Creates the metadata source of a request.
     *
     * @param in_id The kind of metadata.
     * @param in_restrictions Restriction (name or pattern) by column.
     * @param in_escapeChar The LIKE escape string of the patterns.
     * @param in_identifierQuoteChar The identifier quote string.
     * @param in_filterAsIdentifier True to match restrictions as identifiers instead of patterns.
     */
    protected abstract IMetadataSource makeNewMetadataSource(
        MetadataSourceID in_id,
        Map<MetadataSourceColumnTag, String> in_restrictions,
        String in_escapeChar,
        String in_identifierQuoteChar,
        boolean in_filterAsIdentifier) throws ErrorException;
}
