package com.brameto.presto.presto.dataengine.metadata;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.sql.DatabaseMetaData;

/**
 * Metadata source for Function metadata
 */
public class PRFunctionsMetadataSource extends PRQueryMetadataSource {

	/**
	 * Create a new PRFunctionsMetadataSource, responsible for retrieving Function metadata
	 * 
	 * @param statement The parent statement responsible for this resultset 
	 * @throws ErrorException
	 */
	public PRFunctionsMetadataSource(PRStatement statement) 
			throws ErrorException 
	{
		super(statement);

    	LogUtilities.logFunctionEntrance(statement.getLog(), statement);

		// Metadata for the functions
		executeQuery(MetadataUtils.PRESTO_FUNCTIONS);
	}


	@Override
	public boolean getMetadata(MetadataSourceColumnTag columnTag,
			long offset, 
			long maxLength, 
			DataWrapper data)
					throws ErrorException 
	{
		boolean isColumnCut = false;
		
		switch(columnTag)
		{
			case CATALOG_NAME: {
				isColumnCut = false;
				data.setVarChar("All catalogs");
				break;
			}
			case SCHEMA_NAME:
			{
				isColumnCut = false;
				data.setVarChar("All schemas");
				break;
			}
			case PROCEDURE_NAME: {
				isColumnCut = m_result.getData(0, 0, -1, data);
				break;
			}
			case REMARKS: {
				isColumnCut = m_result.getData(5, 0, -1, data);
				break;
			}
			case PROCEDURE_TYPE:
				isColumnCut = false;
				data.setSmallInt(DatabaseMetaData.functionNoTable);
				break;
			case SPECIFIC_NAME: {
				isColumnCut = m_result.getData(0, 0, -1, data);
				break;
			}
			default:
				throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[] {columnTag.toString()});
		}

		return isColumnCut;
	}
}
