// Stand-in for the vendor SDK (not in the repository): a metadata source with one TABLE_TYPE row per table type.
package com.brameto.presto.dsi.dataengine.impl;

import com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.presto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.jdbc.core.DSDriver;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

public class DSITableTypeOnlyMetadataSource implements IMetadataSource
{
    private final List<String> m_tableTypes;
    private int m_currentRow = -1;

    public DSITableTypeOnlyMetadataSource(ILogger in_log, List<String> in_tableTypes)
    {
        LogUtilities.logFunctionEntrance(in_log, in_tableTypes);
        m_tableTypes = new ArrayList<>(in_tableTypes);
    }

    @Override
    public void close()
    {
    }

    @Override
    public void closeCursor()
    {
        m_currentRow = -1;
    }

    @Override
    public boolean getMetadata(MetadataSourceColumnTag in_column, long in_offset, long in_maxLength, DataWrapper out_data)
        throws ErrorException
    {
        if (0 > m_currentRow || m_tableTypes.size() <= m_currentRow)
        {
            throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.NO_CURRENT_ROW.name());
        }
        if (MetadataSourceColumnTag.TABLE_TYPE != in_column)
        {
            throw DSDriver.s_CommonMessages.createGeneralException(
                CommonJDBCMessageKey.METADATA_COLUMN_UNKNOWN.name(), in_column.toString());
        }
        return DSITypeUtilities.outputVarCharStringData(m_tableTypes.get(m_currentRow), out_data, in_offset, in_maxLength);
    }

    @Override
    public boolean hasMoreRows()
    {
        return m_currentRow + 1 < m_tableTypes.size();
    }

    @Override
    public boolean moveToNextRow()
    {
        if (m_currentRow + 1 >= m_tableTypes.size())
        {
            m_currentRow = m_tableTypes.size();
            return false;
        }
        ++m_currentRow;
        return true;
    }
}
