// Stand-in for the vendor SDK (not in the repository): the rows of a metadata request, read by column tag.
package com.brameto.presto.dsi.dataengine.interfaces;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.support.exceptions.ErrorException;

public interface IMetadataSource
{
    void close();

    void closeCursor() throws ErrorException;

    /**
     * Reads a column of the current row.
     *
     * @param in_column The column.
     * @param in_offset Offset into the value, for character data.
     * @param in_maxLength Most characters to read; -1 for the whole rest.
     * @param out_data Receives the value.
     * @return True if data was left over.
     */
    boolean getMetadata(MetadataSourceColumnTag in_column, long in_offset, long in_maxLength, DataWrapper out_data)
        throws ErrorException;

    boolean hasMoreRows() throws ErrorException;

    /**
     * @return False when there is no further row.
     */
    boolean moveToNextRow();
}
