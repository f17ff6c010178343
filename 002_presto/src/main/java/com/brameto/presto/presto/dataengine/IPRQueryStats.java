package com.brameto.presto.presto.dataengine;

/**
 * This interface is a limited subset of the query information coming from
 * Presto.
 */
public interface IPRQueryStats extends IPRBasicQueryStats
{
    String getQueryID();
    boolean getQueued();
    /**
     * The root stage heads a tree that is walked through getSubStages on each stage.
     */
    IPRStageStats getRootStage();
    boolean getScheduled();
 
}
