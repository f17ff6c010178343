/*
 * Lists catalog names by running SHOW CATALOGS as soon as the source is constructed, so result
 * rows exist before any getMetadata call. Each row exposes only the CATALOG_NAME field, read from
 * result column 0. Any other column tag raises a METADATA_COLUMN_NOT_FOUND error naming that tag.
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
 * Metadata source for {@link com.brameto.presto.dsi.dataengine.interfaces.IConnection#fetchCatalogs()}.
 * This populates the contained result set with catalogs from Presto.
 */
public class PRCatalogOnlyMetadataSource extends PRQueryMetadataSource
{
    public PRCatalogOnlyMetadataSource(PRStatement statement) throws ErrorException
    {
        super(statement);
        LogUtilities.logFunctionEntrance(statement.getLog(), statement);

        String query = "SHOW CATALOGS";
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
            case CATALOG_NAME:
                // The caller's in_colIndex and in_maxByteLen are passed through unchanged. The
                // returned flag tells the caller whether the value was cut at that byte limit.
                isColumnCut = m_result.getData(0, in_colIndex, in_maxByteLen, out_data);
                break;
            default:
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(),
                    in_columnTag.toString());
        }
        return isColumnCut;
    }
}
