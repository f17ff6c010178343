// Stand-in for the vendor SDK (not in the repository): a metadata source without rows.
package com.brameto.presto.dsi.dataengine.impl;

import com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.jdbc.core.DSDriver;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

public class DSIEmptyMetadataSource implements IMetadataSource
{
    public DSIEmptyMetadataSource(ILogger in_log)
    {
        LogUtilities.logFunctionEntrance(in_log);
    }

    @Override
    public void close()
    {
    }

    @Override
    public void closeCursor()
    {
    }

    /**
     * @throws ErrorException Always: there is no current row.
     */
    @Override
    public boolean getMetadata(MetadataSourceColumnTag in_column, long in_offset, long in_maxLength, DataWrapper out_data)
        throws ErrorException
    {
        throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.NO_CURRENT_ROW.name());
    }

    @Override
    public boolean hasMoreRows()
    {
        return false;
    }

    @Override
    public boolean moveToNextRow()
    {
        return false;
    }
}
