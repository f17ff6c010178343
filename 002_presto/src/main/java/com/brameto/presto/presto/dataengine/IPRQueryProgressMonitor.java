package com.brameto.presto.presto.dataengine;

/**
 * This is an interface for the progress monitor. It provides one method,
 * accept, which takes as a argument an IPRQueryStats object, from which it
 * can retrieve query stats.
 */
public interface IPRQueryProgressMonitor
{
    /**
     * This is the only abstract method, so a lambda can serve as the monitor.
     */
    void accept(IPRQueryStats stats);
}
