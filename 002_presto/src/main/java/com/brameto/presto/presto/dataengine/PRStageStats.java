package com.brameto.presto.presto.dataengine;

import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of @c IPRStageStats containing stats for a particular
 * stage of query execution, along with a list of the stats of the stage's
 * sub-stages.
 */
public class PRStageStats extends PRStats implements IPRStageStats
{
    private boolean m_done;
    private int m_stageID;
    private List<IPRStageStats> m_subStages;

    /**
     * Creates a new @c PRStageStats object.
     *
     * @param in_stageStatsNode The @c JsonNode containing the StageStats.
     */
    public PRStageStats(JsonNode in_stageStatsNode)
    {
        super(in_stageStatsNode);

        // A missing or non-scalar stageId reads as 0, which looks the same as a real stage 0.
        if (in_stageStatsNode.has("stageId") && in_stageStatsNode.get("stageId").isValueNode()) {
            m_stageID = in_stageStatsNode.get("stageId").asInt();
        } else {
            m_stageID = 0;
            // REVIEW: log this, this is really strange
        }

        // A missing or non-scalar done flag reads as not yet done.
        if (in_stageStatsNode.has("done") && in_stageStatsNode.get("done").isValueNode()) {
            m_done = in_stageStatsNode.get("done").asBoolean();
        } else {
            m_done = false;
            // REVIEW: log this, this is really strange
        }

        m_subStages = new ArrayList<IPRStageStats>();

        // The node must have a subStages field; an empty array gives an empty list.
        Iterator<JsonNode> it = in_stageStatsNode.get("subStages").elements();
        while (it.hasNext()) {
            JsonNode subStageNode = it.next();
            // Recursion builds the whole stage tree, one level of depth per level of nesting.
            PRStageStats subStageStats = new PRStageStats(subStageNode);
            m_subStages.add(subStageStats);
        }
    }

    /**
     * Returns a boolean indicating whether or not this stage has completed execution.
     *
     * @return If this stage has completed execution.
     */
    @Override
    public boolean getIsDone()
    {
        return m_done;
    }

    /**
     * Returns the ID of the stage whose stats are represented by this object.
     *
     * @return The ID of this stage.
     */
    @Override
    public int getStageID()
    {
        return m_stageID;
    }

    /**
     * Returns the list of sub-stages of the given stage.
     *
     * @return The list of sub-stages of the given stage.
     */
    @Override
    public List<IPRStageStats> getSubStages()
    {
        // Returns the internal list itself, so changes by the caller show up in this object.
        return m_subStages;
    }
}
