package com.brameto.presto.presto.dataengine;

import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.brameto.presto.presto.client.PrestoAPI;
import com.brameto.presto.support.exceptions.ErrorException;

/**
 * An implementation of the @c Runnable interface for asynchronously fetching results while
 * executing a query.
 */
public class PRQueryWork implements Runnable
{
    private PRResultSet m_resultSet;
    private PrestoAPI m_api;
    private String m_nextUri;
    private JsonNode m_dataNode;
    private ErrorException m_error;

    /**
     * Create a new work object for asynchronous query fetching.
     *
     * @param in_resultSet The result set that receives the result data.
     * @param in_api The Presto API connector that fetches the data.
     */
    public PRQueryWork(PRResultSet in_resultSet, PrestoAPI in_api)
    {
        m_resultSet = in_resultSet;
        m_api = in_api;
        m_error = null;
    }

    /**
     * Check to see if an error occurred while fetching asynchronously, and throw it on this
     * thread if necessary.
     *
     * @throws ErrorException The error that occurred while fetching asynchronously.
     */
    void checkError() throws ErrorException
    {
        // m_error is never reset, so once a fetch has failed every later call throws that same
        // exception.
        if (m_error != null) {
            throw m_error;
        }
    }

    /**
     * Get the data that was fetched asynchronously.
     *
     * @return The data that was fetched.
     */
    public JsonNode getDataNode()
    {
        return m_dataNode;
    }

    /**
     * Starts the work for fetching results asynchronously.
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        try {
            // Each submission uses whatever URI was last passed to setNextUri, so that must be
            // called before the work is run again.
            m_dataNode = m_api.getNext(m_nextUri);
        } catch (ErrorException e) {
            // run cannot throw a checked exception, so the error is kept for checkError to rethrow
            // on the caller's thread. On failure m_dataNode keeps the value from the previous
            // fetch.
            m_error = e;
        }
        // Called after success and after failure alike, so whoever waits on the result set is
        // always told the fetch ended.
        m_resultSet.fetchComplete();
    }

    /**
     * Set the next URI from which results should be fetched.
     *
     * @param in_nextUri The URI from which results should be fetched.
     */
    public void setNextUri(String in_nextUri)
    {
        m_nextUri = in_nextUri;
    }
}
