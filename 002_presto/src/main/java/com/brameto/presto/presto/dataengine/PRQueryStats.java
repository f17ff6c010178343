/*
 * Builds query statistics from a JSON stats node: the base class reads the shared fields first,
 * then the query id is stored and the "queued" and "scheduled" flags are read. Each flag falls
 * back to false when its key is missing or holds an object or array, and a "rootStage" object,
 * when present, becomes stage stats. The getters return these values unchanged.
 */
package com.brameto.presto.presto.dataengine;

import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;

/**
 * Statistics provider object for tracking stats about a running query. Only holds stats when it
 * is received in json.
 */
public class PRQueryStats extends PRStats implements IPRQueryStats {
    public PRQueryStats(JsonNode statsNode, String p_queryId){
        super(statsNode);

        m_queryID = p_queryId;

        // Handle boolean fields.
        if(statsNode.has("queued")) {
            JsonNode queuedNode = statsNode.get("queued");
            if(queuedNode.isValueNode()) {
                m_queued = queuedNode.asBoolean();
            } else {
                m_queued = false;
            }
        } else {
            m_queued = false;
        }
        if(statsNode.has("scheduled")) {
            JsonNode scheduledNode = statsNode.get("scheduled");
            if(scheduledNode.isValueNode()) {
                m_scheduled = scheduledNode.asBoolean();
            } else {
                m_scheduled = false;
            }
        } else {
            m_scheduled = false;
        }

        // get returns null when "rootStage" is absent, so m_rootStage stays null and getRootStage
        // can return null.
        JsonNode rootStageNode = statsNode.get("rootStage");
        if (null != rootStageNode) {
            m_rootStage = new PRStageStats(rootStageNode);
        }
    }

    @Override
    public String getQueryID() {
        return m_queryID;
    }

    @Override
    public boolean getQueued(){
        return m_queued;
    }

    @Override
    public IPRStageStats getRootStage() {
        return m_rootStage;
    }

    @Override
    public boolean getScheduled() {
        return m_scheduled;
    }

    private String m_queryID;
    private boolean m_queued;
    private IPRStageStats m_rootStage;
    private boolean m_scheduled;
}
