// Stand-in for the vendor SDK (not in the repository): a fixed row count result.
package com.brameto.presto.dsi.dataengine.impl;

import com.brameto.presto.dsi.dataengine.interfaces.IRowCountResult;

public class DSISimpleRowCountResult implements IRowCountResult
{
    private final long m_rowCount;

    /**
     * @param in_rowCount The row count, or -1 when it is not known.
     */
    public DSISimpleRowCountResult(long in_rowCount)
    {
        m_rowCount = in_rowCount;
    }

    @Override
    public long getRowCount()
    {
        return m_rowCount;
    }
}
