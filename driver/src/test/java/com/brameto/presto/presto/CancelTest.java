package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brameto.presto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.presto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Job 9: cancelExecute ends a running query with the cancel error.
 */
class CancelTest
{
    @Test
    void cancelEndsARunningQuery() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start())
        {
            PRStatement statement = Harness.statement(server, "");
            IDataEngine dataEngine = statement.createDataEngine();
            dataEngine.setDirectExecute();
            IQueryExecutor executor = dataEngine.prepare("SELECT SUM(\"X\") FROM SYSTEM_RANGE(1, 9000000000)");
            CompletableFuture<Void> running = CompletableFuture.runAsync(() -> {
                try
                {
                    executor.execute(new ExecutionContexts(new ArrayList<>(), new ArrayList<>()), null);
                }
                catch (ErrorException e)
                {
                    throw new RuntimeException(e);
                }
            });
            while (!server.getLastPostedStatement().getSql().contains("SYSTEM_RANGE"))
            {
                Thread.sleep(20);
            }

            executor.cancelExecute();

            ExecutionException e = assertThrows(ExecutionException.class, () -> running.get(20, TimeUnit.SECONDS));
            assertEquals(PRMessageKey.QUERY_CANCELED_ERR.name(),
                ((ErrorException) e.getCause().getCause()).getMessageKeyOrText(), e.getCause().getCause().getMessage());
        }
    }
}
