package com.brameto.presto.presto.dataengine;

import java.util.List;

/**
 * This interface represents a limited subset of the stage information from
 * Presto.
 */
public interface IPRStageStats extends IPRBasicQueryStats
{
    boolean getIsDone();
    int getStageID();
    /**
     * Sub-stages share this type, so stages can nest to any depth.
     */
    List<IPRStageStats> getSubStages();

}
