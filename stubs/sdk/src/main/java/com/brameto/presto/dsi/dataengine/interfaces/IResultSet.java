// Stand-in for the vendor SDK (not in the repository): a result set read row by row and column by column.
package com.brameto.presto.dsi.dataengine.interfaces;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.List;

public interface IResultSet
{
    void close();

    void closeCursor() throws ErrorException;

    /**
     * Reads a column of the current row.
     *
     * @param in_column Zero-based column index.
     * @param in_offset Offset into the value, for character data.
     * @param in_maxLength Most characters to read; -1 for the whole rest.
     * @param out_data Receives the value.
     * @return True if data was left over.
     */
    boolean getData(int in_column, long in_offset, long in_maxLength, DataWrapper out_data) throws ErrorException;

    long getRowCount();

    List<? extends IColumn> getSelectColumns();

    boolean hasMoreRows() throws ErrorException;

    boolean hasRowCount();

    /**
     * @return False when there is no further row.
     */
    boolean moveToNextRow() throws ErrorException;
}
