// Stand-in for the vendor SDK (not in the repository): decides whether a metadata value is wanted.
package com.brameto.presto.dsi.dataengine.filters;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.support.exceptions.ErrorException;

public interface IFilter
{
    /**
     * @return True if the value passes the filter.
     */
    boolean filter(DataWrapper in_data) throws ErrorException;
}
