package com.brameto.presto.presto.dataengine;

/**
 * This is an interface representing a limited subset of the query statistics
 * reported by Presto.
 */
public interface IPRBasicQueryStats
{
    public int getCompletedSplits();
    /**
     * CPU, user and wall times are whole milliseconds held in an int, while byte and row counts
     * use long.
     */
    public int getCpuTimeMillis();
    public int getNodes();
    public long getProcessedBytes();
    public long getProcessedRows();
    public int getQueuedSplits();
    public int getRunningSplits();
    public String getState();
    public int getTotalSplits();
    public int getUserTimeMillis();
    public int getWallTimeMillis();
}
