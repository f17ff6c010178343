package com.brameto.presto.presto.dataengine;

import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;

/**
 * An abstract base class holding execution statistics extracted from a JSON stats node.
 */
public abstract class PRStats
{

    /**
     * Counts and times are ints; rows and bytes are longs. An int holds at most 2,147,483,647 ms,
     * about 24.8 days.
     */
    private int m_completedSplits;
    private int m_cpuTimeMillis;
    private int m_nodes;
    private long m_processedBytes;
    private long m_processedRows;
    private int m_queuedSplits;
    private int m_runningSplits;
    private String m_state;
    private int m_totalSplits;
    private int m_userTimeMillis;
    private int m_wallTimeMillis;

    /**
     * Constructor of the PRStats abstract class.
     *
     * @param in_statsNode The stats representation passed from the JSON response and used in
     * extracting fields into the abstract class.
     */
    protected PRStats(JsonNode in_statsNode)
    {
        // Every field uses the same rule. It is read only when present and scalar, and an object,
        // array or missing key falls back to a default.
        if (in_statsNode.has("state") && in_statsNode.get("state").isValueNode()) {
            // asText turns a scalar number or boolean into its text, so state is always a string.
            m_state = in_statsNode.get("state").asText();
        } else {
            // An empty state means the field was absent or not scalar, not a state sent by the
            // server.
            m_state = "";
            // REVIEW: log this, this is really strange
        }

        if (in_statsNode.has("nodes") && in_statsNode.get("nodes").isValueNode()) {
            // asInt also parses numeric text such as "12". Text that does not parse gives 0.
            m_nodes = in_statsNode.get("nodes").asInt();
        } else {
            // A default of 0 cannot be told apart from a real zero count.
            m_nodes = 0;
            // REVIEW: log this, this is really strange
        }


        if (in_statsNode.has("totalSplits") && in_statsNode.get("totalSplits").isValueNode()) {
            m_totalSplits = in_statsNode.get("totalSplits").asInt();
        } else {
            m_totalSplits = 0;
            // REVIEW: log this, this is really strange
        }

        if (in_statsNode.has("queuedSplits") && in_statsNode.get("queuedSplits").isValueNode()) {
            m_queuedSplits = in_statsNode.get("queuedSplits").asInt();
        } else {
            m_queuedSplits = 0;
            // REVIEW: log this, this is really strange
        }

        if (in_statsNode.has("runningSplits") && in_statsNode.get("runningSplits").isValueNode()) {
            m_runningSplits = in_statsNode.get("runningSplits").asInt();
        } else {
            m_runningSplits = 0;
            // REVIEW: log this, this is really strange
        }

        if (in_statsNode.has("completedSplits") && in_statsNode.get("completedSplits").isValueNode()) {
            m_completedSplits = in_statsNode.get("completedSplits").asInt();
        } else {
            m_completedSplits = 0;
            // REVIEW: log this, this is really strange
        }

        if (in_statsNode.has("userTimeMillis") && in_statsNode.get("userTimeMillis").isValueNode()) {
            m_userTimeMillis = in_statsNode.get("userTimeMillis").asInt();
        } else {
            m_userTimeMillis = 0;
            // REVIEW: log this, this is really strange
        }

        if (in_statsNode.has("cpuTimeMillis") && in_statsNode.get("cpuTimeMillis").isValueNode()) {
            // A value past the int range does not fit here. Only processedRows and processedBytes
            // are read as long.
            m_cpuTimeMillis = in_statsNode.get("cpuTimeMillis").asInt();
        } else {
            m_cpuTimeMillis = 0;
            // REVIEW: log this, this is really strange
        }

        if (in_statsNode.has("wallTimeMillis") && in_statsNode.get("wallTimeMillis").isValueNode()) {
            m_wallTimeMillis = in_statsNode.get("wallTimeMillis").asInt();
        } else {
            m_wallTimeMillis = 0;
            // REVIEW: log this, this is really strange
        }

        if (in_statsNode.has("processedRows") && in_statsNode.get("processedRows").isValueNode()) {
            // asLong keeps row counts above 2,147,483,647 that an int could not hold.
            m_processedRows = in_statsNode.get("processedRows").asLong();
        } else {
            m_processedRows = 0;
            // REVIEW: log this, this is really strange
        }

        if (in_statsNode.has("processedBytes") && in_statsNode.get("processedBytes").isValueNode()) {
            m_processedBytes = in_statsNode.get("processedBytes").asLong();
        } else {
            m_processedBytes = 0;
            // REVIEW: log this, this is really strange
        }
    }


    /**
     * Returns the number of completed splits.
     *
     * @return The number of completed splits.
     */
    public int getCompletedSplits()
    {
        return m_completedSplits;
    }

    /**
     * Returns the CPU time spent on a query in milliseconds.
     *
     * @return The CPU time spent on a query in milliseconds.
     */
    public int getCpuTimeMillis()
    {
        return m_cpuTimeMillis;
    }

    /**
     * Returns the number of nodes used for executing the query.
     *
     * @return The number of nodes used for executing the query.
     */
    public int getNodes()
    {
        return m_nodes;
    }

    /**
     * Returns the number of bytes the query has read.
     *
     * @return The number of bytes the query has read.
     */
    public long getProcessedBytes()
    {
        return m_processedBytes;
    }

    /**
     * Returns the number of rows the query has read.
     *
     * @return The number of rows the query has read.
     */
    public long getProcessedRows()
    {
        return m_processedRows;
    }

    /**
     * Returns the number of queued splits.
     *
     * @return The number of queued splits.
     */
    public int getQueuedSplits()
    {
        return m_queuedSplits;
    }

    /**
     * Returns the number of running splits.
     *
     * @return The number of running splits.
     */
    public int getRunningSplits()
    {
        return m_runningSplits;
    }

    /**
     * Returns the query state.
     *
     * @return The query state.
     */
    public String getState()
    {
        return m_state;
    }

    /**
     * Returns the total number of splits.
     *
     * @return The total number of splits.
     */
    public int getTotalSplits()
    {
        return m_totalSplits;
    }

    /**
     * Returns the user CPU time spent on a query in milliseconds.
     *
     * @return The user CPU time spent on a query in milliseconds.
     */
    public int getUserTimeMillis()
    {
        return m_userTimeMillis;
    }

    /**
     * Returns the wall time spent on a query in milliseconds.
     *
     * @return The wall time spent on a query in milliseconds.
     */
    public int getWallTimeMillis()
    {
        return m_wallTimeMillis;
    }
}
