package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brameto.presto.presto.core.PRStatement;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 10: server warnings reach the statement's warning listener when EnableWarnings is on. H2, the stand-in
 * server's engine, raises no SQLWarnings, so the answer carrying a warning is built here.
 */
class WarningsTest
{
    /**
     * The page has no nextUri, so this single page is the whole answer, carrying one row and one
     * warning.
     */
    private static final String PAGE = "{\"id\":\"q1\",\"columns\":[{\"name\":\"x\",\"type\":\"integer\",\"typeSignature\":"
        + "{\"rawType\":\"integer\",\"typeArguments\":[],\"literalArguments\":[],\"arguments\":[]}}],\"data\":[[1]],"
        + "\"warnings\":[{\"warningCode\":{\"code\":7,\"name\":\"DEPRECATED_FUNCTION\"},\"message\":\"f is deprecated\"}]}";

    @Test
    void warningsReachTheListenerOnlyWhenEnabled() throws Exception
    {
        HttpServer server = Harness.answering(PAGE);
        try
        {
            // With EnableWarnings=1 the warning reaches the listener once, formatted with code,
            // name and message.
            assertEquals(List.of("[Simba][Presto](101) Server warning: [Warning Code]: 7 [Warning Code Name]: DEPRECATED_FUNCTION"
                + " [Warning Message]: f is deprecated"), warnings(server, "1"));
            // With EnableWarnings=0 the same warning is dropped, while the row still comes back.
            assertEquals(List.of(), warnings(server, "0"));
        }
        finally
        {
            // In finally so a failed assertion still frees the port; 0 stops without waiting.
            server.stop(0);
        }
    }

    private static List<String> warnings(HttpServer server, String enableWarnings) throws Exception
    {
        PRStatement statement = Harness.statement(server, ";EnableWarnings=" + enableWarnings);
        List<String> received = new ArrayList<>();
        // Registered before the query runs so a warning on the first page is not missed.
        statement.setWarningListener(warning -> received.add(warning.getMessage()));
        assertEquals(List.of(List.of(1)), Harness.query(statement, "SELECT x FROM t"));
        return received;
    }
}
