/*
 * Lists functions by running SHOW FUNCTIONS once at construction and mapping each result row to
 * the procedure-style metadata fields. The function name in result column 0 fills both
 * PROCEDURE_NAME and SPECIFIC_NAME, and result column 5 fills REMARKS. Catalog and schema are
 * fixed label strings, and PROCEDURE_TYPE is always the JDBC functionNoTable code. Any other tag
 * raises METADATA_COLUMN_NOT_FOUND.
 */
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
 * FunctionsMetadataSource fetches all the functions in Presto for {@link IConnection#fetchFunctions(String, String,
 * String, FunctionType, boolean)}.
 */
public class PRFunctionsMetadataSource extends PRQueryMetadataSource
{
    public PRFunctionsMetadataSource(final PRStatement in_statement) throws ErrorException
    {
        super(in_statement);

        LogUtilities.logFunctionEntrance(in_statement.getLog());

        // Show all functions
        String query = "SHOW FUNCTIONS";
        executeQuery(query);
    }

    @Override
    public boolean getMetadata(final MetadataSourceColumnTag in_columnTag, final long in_colIndex, final long in_maxByteLen,
            DataWrapper out_data) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), in_colIndex, in_maxByteLen);

        boolean isColumnCut = false;

        switch (in_columnTag)
        {
            // The query is not scoped to a catalog or schema, so these fields carry constant
            // labels instead of values from the result.
            case CATALOG_NAME:
                out_data.setVarChar("All catalogs");
                break;
            case SCHEMA_NAME:
                out_data.setVarChar("All schemas");
                break;
            case PROCEDURE_NAME:
                // Result columns are read with offset 0 and limit -1 rather than the caller's
                // in_colIndex and in_maxByteLen.
                isColumnCut = m_result.getData(0, 0, -1, out_data);
                break;
            case REMARKS:
                isColumnCut = m_result.getData(5, 0, -1, out_data);
                break;
            case PROCEDURE_TYPE:
                // DatabaseMetaData.functionNoTable marks a function that does not return a table.
                out_data.setSmallInt(DatabaseMetaData.functionNoTable);
                break;
            case SPECIFIC_NAME:
                isColumnCut = m_result.getData(0, 0, -1, out_data);
                break;
            default:
                throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(), in_columnTag.toString());
        }

        return isColumnCut;
    }
}
