package com.brameto.presto.presto.dataengine;

import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;

/**
 * An implementation of @c IStatementProgressProvider used for monitoring the progress of query
 * execution and accepting query progress monitors.
 */
public class PRStatementProgressHandler implements IStatementProgressProvider
{
    /**
     * Both methods that touch this field are synchronized, so the monitor cannot be swapped or
     * cleared between the null check and the accept call.
     */
    private IPRQueryProgressMonitor m_queryStatsListener;

    /**
     * @see  com.brameto.presto.presto.dataengine.IStatementProgressProvider#
     * clearProgressMonitor()
     */
    @Override
    public void clearProgressMonitor()
    {
        // Afterwards processQueryStats returns at once without building a stats object.
        setProgressMonitor(null);
    }

    /**
     * Creates a @c PRQueryStats object for a given execution and calls the
     * progress monitor registered for the progress of the given execution.
     *
     * @param in_statsNode The raw JSON representation of the statistics for this execution.
     * @param in_queryId The id of the query whose execution this object represents.
     */
    public synchronized void processQueryStats(JsonNode in_statsNode, String in_queryId)
    {
        // There is nothing to do if a progress monitor has not been registered
        if (null == m_queryStatsListener) {
            // Returning before building PRQueryStats skips parsing the JSON when no one is
            // listening.
            return;
        }

        // Translate the JSON object into a discrete java type
        PRQueryStats queryStats = new PRQueryStats(in_statsNode, in_queryId);

        // Call the progress monitor
        m_queryStatsListener.accept(queryStats);
    }

    /**
     * Register an @c IPRQueryProgressMonitor to receive @c PRQueryStats
     * updates.
     *
     * @param in_listener
     * The listener to register.
     */
    @Override
    public synchronized void setProgressMonitor(IPRQueryProgressMonitor in_listener)
    {
        // accept runs while this lock is held, so a call here from another thread waits until the
        // current callback returns.
        m_queryStatsListener = in_listener;
    }
}
