/*
 * Serves catalog-name metadata by running SHOW CATALOGS when constructed and reading each
 * requested value from the parent's m_result at column 0; any other column tag is rejected with an
 * error.
 */
package com.brameto.presto.presto.dataengine.metadata;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

/**
 * Metadata source for Catalog metadata
 */
public class PRCatalogOnlyMetadataSource extends PRQueryMetadataSource
{
	/**
	 * Create a new PRCatalogOnlyMetadataSource, responsible for retrieving Catalog metadata.
	 * 
	 * @param statement The parent statement responsible for this resultset
	 * @throws ErrorException
	 */
	public PRCatalogOnlyMetadataSource(PRStatement statement)
		throws ErrorException
	{
		super(statement);

		LogUtilities.logFunctionEntrance(statement.getLog(), statement);
		String query = MetadataUtils.PRESTO_CATALOG_ONLY;
		// The query runs at construction, so a failure surfaces as an ErrorException from the
		// constructor rather than at fetch time.
		executeQuery(query);
		
	}


	@Override
	public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxLength, DataWrapper data)
		throws ErrorException
	{
		switch(columnTag)
		{
			case CATALOG_NAME:
		    	// offset and maxLength pass unchanged to the result, which writes the value into
		    	// data and supplies the returned boolean.
		    	return m_result.getData(MetadataUtils.PR_CATALOG_NAME_COLUMN, offset, maxLength, data);
		    default:
		    	throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[] {columnTag.toString()});
		}
	}

}
