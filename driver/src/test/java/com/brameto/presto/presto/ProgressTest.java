package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.dataengine.IPRQueryStats;
import com.brameto.presto.presto.dataengine.PRQueryStats;
import com.brameto.presto.presto.dataengine.PRStatementProgressHandler;
import com.brameto.presto.stubs.server.PrestoServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 11: a monitor set through PRStatementProgressHandler receives the query stats.
 */
class ProgressTest
{
    @Test
    void monitorReceivesTheQueryStats() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start())
        {
            PRStatement statement = Harness.statement(server, "");
            List<IPRQueryStats> received = new ArrayList<>();
            PRStatementProgressHandler handler = new PRStatementProgressHandler();
            // Every stats update is appended, so the last entry holds the final state.
            handler.setProgressMonitor(received::add);
            statement.setStatisticsProvider(handler);

            // Forty rows, so the processed row count can be checked exactly.
            Harness.query(statement, "SELECT * FROM SYSTEM_RANGE(1, 40)");

            assertFalse(received.isEmpty());
            IPRQueryStats last = received.get(received.size() - 1);
            assertEquals("FINISHED", last.getState());
            assertEquals(40, last.getProcessedRows());
            // The stats must carry the query id the server assigned to the posted statement.
            assertEquals(server.getLastPostedStatement().getQueryId(), last.getQueryID());
        }
    }

    @Test
    void statsCountBeyondTwoGigabytes() throws Exception
    {
        // 3000000000 and 5000000000 exceed Integer.MAX_VALUE (2147483647), so both must be read as
        // long or they would wrap.
        IPRQueryStats stats = new PRQueryStats(new ObjectMapper().readTree(
            "{\"state\":\"RUNNING\",\"processedRows\":3000000000,\"processedBytes\":5000000000}"), "q1");

        assertEquals(3000000000L, stats.getProcessedRows());
        assertEquals(5000000000L, stats.getProcessedBytes());
    }
}
