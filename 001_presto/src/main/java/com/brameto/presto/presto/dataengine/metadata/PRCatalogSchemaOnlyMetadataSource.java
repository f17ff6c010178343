/*
 * Builds the whole list of schema and catalog pairs in memory during construction, then serves it
 * row by row with no further queries. The constructor runs SHOW CATALOGS and keeps the catalogs
 * that pass the CATALOG_NAME filter. For each kept catalog it runs SHOW SCHEMAS and stores every
 * schema that passes the SCHEMA_NAME filter, together with its catalog. After that, moveToNextRow
 * and hasMoreRows step an index over the stored list, and getMetadata reads the entry at that
 * index.
 */
package com.brameto.presto.presto.dataengine.metadata;

import com.brameto.presto.dsi.dataengine.filters.IFilter;
import com.brameto.presto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Metadata source for {@link com.brameto.presto.dsi.dataengine.interfaces.IConnection#fetchSchemas(String, String, String)}.
 * This populates the contained result set with schemas and their catalogs from Presto.
 */
public class PRCatalogSchemaOnlyMetadataSource extends PRQueryMetadataSource
{
    /**
     * Cursor into m_schemas. The value -1 means before the first row, so moveToNextRow must have
     * returned true before getMetadata can read an entry.
     */
    private int m_currentIndex;
    private boolean m_hasStartedFetch = false;
    /**
     * Rows are kept in query order: catalogs in the order they were kept and, within each catalog,
     * its schemas in the order they were kept. The key is the schema and the value is the catalog.
     */
    private List<Map.Entry<String, String>> m_schemas;

    public PRCatalogSchemaOnlyMetadataSource(final PRStatement statement, String in_escapeChar, String in_identifierQuoteChar,
        boolean in_filterAsIdentifier, Map<MetadataSourceColumnTag,String> in_columnTagFilter) throws ErrorException
    {
        super(statement);
        LogUtilities.logFunctionEntrance(statement.getLog(), statement);

        m_currentIndex = -1;
        m_schemas = new ArrayList<Map.Entry<String, String>>();

        executeQuery("SHOW CATALOGS");
        // Both filters are built once from the same escape, quote and identifier settings, and
        // they are reused for every catalog's schema query.
        final IFilter catalogFilter = createFilter(MetadataSourceColumnTag.CATALOG_NAME, in_escapeChar,
            in_identifierQuoteChar, in_filterAsIdentifier, in_columnTagFilter);
        final IFilter schemaFilter = createFilter(MetadataSourceColumnTag.SCHEMA_NAME, in_escapeChar,
                in_identifierQuoteChar, in_filterAsIdentifier, in_columnTagFilter);

        List<String> catalogs = getFilteredItems(0, catalogFilter);

        for (String catalog : catalogs)
        {
            // Each executeQuery is followed by getFilteredItems on column 0 before the next query
            // is issued. Embedded double quotes are doubled so the name stays one quoted
            // identifier, e.g. a"b becomes "a""b".
            executeQuery("SHOW SCHEMAS FROM \"" + catalog.replace("\"", "\"\"") + "\"");

            List<String> schemas = getFilteredItems(0, schemaFilter);

            if (schemas.isEmpty())
            {
                continue;
            }

            // Each entry maps a schema name to its catalog name
            for (String schema: schemas)
            {
                Map.Entry<String,String> pair = new AbstractMap.SimpleEntry<String, String>(schema, catalog);
                m_schemas.add(pair);
            }
        }
    }

    @Override
    public boolean getMetadata(final MetadataSourceColumnTag in_columnTag, final long in_colIndex, final long in_maxByteLen,
            DataWrapper out_data) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), in_colIndex, in_maxByteLen);
        boolean isColumnCut = false;

        switch (in_columnTag)
        {
            case CATALOG_NAME:
                // CATALOG_NAME comes from the entry's value and SCHEMA_NAME from its key. Both are
                // written through DSITypeUtilities with the caller's offset and byte limit.
                isColumnCut = DSITypeUtilities.outputVarCharStringData(m_schemas.get(m_currentIndex).getValue(), out_data,
                    in_colIndex, in_maxByteLen);
                break;
            case SCHEMA_NAME:
                isColumnCut = DSITypeUtilities.outputVarCharStringData(m_schemas.get(m_currentIndex).getKey(), out_data,
                    in_colIndex, in_maxByteLen);
                break;
            default:
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(),
                    in_columnTag.toString());
        }
        return isColumnCut;
    }

    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        // True while an entry remains after the current one. With 3 entries and index 1 it is true
        // (2 < 3); with index 2 it is false.
        return (m_currentIndex + 1 < m_schemas.size());
    }

    @Override
    public boolean moveToNextRow()
    {
        // Refuses to move past the last entry. With an empty list, size - 1 is -1, so the starting
        // index of -1 already fails and false is returned.
        if (m_currentIndex >= m_schemas.size() - 1)
        {
            return false;
        }

        ++m_currentIndex;

        if (!m_hasStartedFetch)
        {
            m_hasStartedFetch = true;
        }

        return true;
    }

    private List<String> getItems(int columnIndex) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), columnIndex);
        List<String> items = new ArrayList<String>();
        DataWrapper data = new DataWrapper();

        while (m_result.moveToNextRow())
        {
            m_result.getData(0, 0, -1, data);
            items.add(data.getObject().toString());
        }

        return items;
    }
}
