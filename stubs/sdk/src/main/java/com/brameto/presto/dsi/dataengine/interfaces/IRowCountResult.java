// Stand-in for the vendor SDK (not in the repository): the number of rows a statement changed.
package com.brameto.presto.dsi.dataengine.interfaces;

public interface IRowCountResult
{
    /**
     * @return The row count, or -1 when it is not known.
     */
    long getRowCount();
}
