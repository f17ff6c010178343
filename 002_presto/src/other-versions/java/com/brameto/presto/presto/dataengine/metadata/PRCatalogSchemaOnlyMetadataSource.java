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
 * Metadata source for Schema metadata
 */
public class PRCatalogSchemaOnlyMetadataSource extends PRQueryMetadataSource
{
	
	/**
	 * -1 means positioned before the first row.
	 */
	private int m_currentIndex = -1;
	private boolean m_hasStartedFetch = false;
	private List<Map.Entry<String, String>> m_schemas = new ArrayList<Map.Entry<String, String>>();
    
	/**
	 * Creates a new PRCatalogSchemaOnlyMetadataSource, responsible for retrieving Schema metadata 
	 * 
	 * @param statement The parent statement responsible for this result set
	 * @param escapeChar Escape character to use in search pattern.
	 * @param identifierQuoteChar Quote character of the identifiers.
	 * @param filterAsIdentifier Whether to match the search patterns as identifiers
	 * @param searchPatterns Mapping of catalog, schema, and table identifier search patterns
	 * @throws ErrorException
	 */
	public PRCatalogSchemaOnlyMetadataSource(PRStatement statement, String escapeChar, String identifierQuoteChar, 
			boolean filterAsIdentifier, Map<MetadataSourceColumnTag, String> searchPatterns) 
					throws ErrorException 
	{
		super(statement);
		
		LogUtilities.logFunctionEntrance(statement.getLog(), statement); 
		
		List<String> catalogList;
		String catalog;
			
		// Get the catalog list
		executeQuery(MetadataUtils.PRESTO_CATALOG_ONLY);

		// List of catalogs that pass the filter
        IFilter catalogFilter = createFilter(
				MetadataSourceColumnTag.CATALOG_NAME, 
				escapeChar, 
				identifierQuoteChar, 
				filterAsIdentifier, 
				searchPatterns);

		// Built once and reused for every catalog's schema list.
		IFilter schemaFilter = createFilter(
				MetadataSourceColumnTag.SCHEMA_NAME, 
				escapeChar, 
				identifierQuoteChar, 
				filterAsIdentifier, 
				searchPatterns);
		
		catalogList = getFilteredItems(
				MetadataUtils.PR_CATALOG_NAME_COLUMN,
				catalogFilter);
		
		for (int i = 0; i < catalogList.size(); ++i) 
		{
			catalog = catalogList.get(i);
			
			// Get schemas in that catalog
			executeQuery(MetadataUtils.PRESTO_CATALOGSCHEMA_ONLY + " FROM \"" + catalog + "\"");

			// SHOW SCHEMAS returns the schema names in its first column
			List<String> schemaList = getFilteredItems(0, schemaFilter);
			
			if (schemaList.isEmpty())
			{
				continue;
			}
			
			for (String schemaName : schemaList) 
			{
				// The key is the schema and the value is the catalog. getMetadata reads them in
				// that order, so swapping them here would swap the two output columns.
				AbstractMap.Entry<String, String> entry = new AbstractMap.SimpleEntry<String, String>(schemaName, catalog);
				m_schemas.add(entry);
			}
		}

	}

	/**
	 * Returns the Metadata for the given column
	 */
	@Override
	public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxLength, DataWrapper result) 
			throws ErrorException 
	{
        String value = null;
        
        switch(columnTag)
        {
			case CATALOG_NAME:
				// Valid only after moveToNextRow has returned true; before that the index is -1
				// and the list lookup throws. The catalog is stored as the entry's value.
				value = m_schemas.get(m_currentIndex).getValue();
				return DSITypeUtilities.outputVarCharStringData(value, result, offset, maxLength);
			case SCHEMA_NAME:
				value = m_schemas.get(m_currentIndex).getKey();
				return DSITypeUtilities.outputVarCharStringData(value, result, offset, maxLength);
	        default:
	        	throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[] {columnTag.toString()});

        }
	}

	/**
	 * Returns whether there are more rows in the metadata source result set
	 */
	@Override
	public boolean hasMoreRows() 
			throws ErrorException 
	{
		// Mirrors moveToNextRow: true exactly when one more call would advance, e.g. index 1 with
		// 3 schemas.
		return (m_currentIndex + 1 < m_schemas.size());
	}

	/**
	 * Moves the cursor to the next row in the metadata source result set
	 */
	@Override
	public  boolean moveToNextRow()  
	{
		// With no schemas, size - 1 is -1 and the index also starts at -1, so the first call
		// returns false; the index never moves past the last entry.
		if (m_currentIndex >= m_schemas.size() - 1) {
			return false;
		}
		++m_currentIndex;
		if(!m_hasStartedFetch)
		{
			m_hasStartedFetch = true;
		} 
		return true;
	}
	
	 /** Extract a list of items from the first column of the current result set
	 *
	 * @param columnIndex Column index (not used; the first column is always read)
	 * @return List of items
	 * @throws ErrorException if metadata cannot be extracted for some reason
	 */
    private List<String> getItems(int columnIndex)
        throws ErrorException
    {
        List<String> itemList = new ArrayList<String>();

        DataWrapper dataWrapper = new DataWrapper();
        while (m_result.moveToNextRow()) {
            m_result.getData(MetadataUtils.PR_CATALOG_NAME_COLUMN, 0, -1, dataWrapper);
            itemList.add(dataWrapper.getObject().toString());
        }

        return itemList;
    }
	
	
}
