package com.brameto.presto.presto.dataengine;

/**
 * This is an interface for progress monitoring. It defines a consistent
 * interface for the progress monitor.
 * 
 * It provides two methods, one to set the progress monitor,
 * and one to clear the progress monitor.
 */
public interface IStatementProgressProvider
{

    void clearProgressMonitor();
    /**
     * clearProgressMonitor takes no argument, so it cannot name which monitor to remove.
     */
    void setProgressMonitor(IPRQueryProgressMonitor progressMonitor);
}
