// Stand-in for the vendor SDK (not in the repository): prepares queries of a statement.
package com.brameto.presto.dsi.dataengine.interfaces;

import com.brameto.presto.support.exceptions.ErrorException;

public interface IDataEngine
{
    /**
     * @return An executor for the query.
     */
    IQueryExecutor prepare(String in_query) throws ErrorException;

    /**
     * Marks the queries prepared from now on as executed directly, without a server-side prepare.
     */
    void setDirectExecute();
}
