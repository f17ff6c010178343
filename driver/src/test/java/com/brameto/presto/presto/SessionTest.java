package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.stubs.server.PostedStatement;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Job 8: SET SESSION / RESET SESSION, the SessionProperties setting, SET ROLE.
 */
class SessionTest
{
    @Test
    void sessionPropertiesAndRoleTravelOnLaterRequests() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start())
        {
            // The URL setting seeds the session; every later request must keep sending both
            // properties alongside whatever SET SESSION adds.
            PRStatement statement = Harness.statement(server, ";SessionProperties=query_max_run_time:2h,hash_partition_count:8");

            Harness.query(statement, "SELECT 1");
            PostedStatement first = server.getLastPostedStatement();
            Harness.execute(statement, "SET SESSION join_distribution_type = 'BROADCAST'");
            Harness.execute(statement, "SET ROLE admin");
            Harness.query(statement, "SELECT 2");
            PostedStatement afterSet = server.getLastPostedStatement();
            Harness.execute(statement, "RESET SESSION join_distribution_type");
            Harness.query(statement, "SELECT 3");
            PostedStatement afterReset = server.getLastPostedStatement();

            // The first request carries only the URL's properties, and no role header until SET
            // ROLE runs.
            assertEquals(Set.of("query_max_run_time=2h", "hash_partition_count=8"), session(first));
            assertNull(first.getHeader("X-Presto-Role"));
            assertEquals(Set.of("query_max_run_time=2h", "hash_partition_count=8", "join_distribution_type=BROADCAST"),
                session(afterSet));
            assertEquals("admin", afterSet.getHeader("X-Presto-Role"));
            // RESET drops only the property SET SESSION added; the URL's properties stay.
            assertEquals(Set.of("query_max_run_time=2h", "hash_partition_count=8"), session(afterReset));
        }
    }

    @Test
    void refusesAMalformedSessionPropertiesValue()
    {
        // Port 1 with ConnectionTest=0: the refusal must come from the name:value setting itself,
        // with no server started.
        ErrorException e = assertThrows(ErrorException.class,
            () -> Harness.connect("jdbc:presto://localhost:1;ConnectionTest=0;SessionProperties=query_max_run_time"));
        assertEquals(PRMessageKey.INVALID_SESSIONPROPERTIES.name(), e.getMessageKeyOrText());
    }

    /**
     * The properties may come as one comma-separated header or as several headers. Splitting every
     * header and collecting into a set makes the check indifferent to both layout and order.
     */
    private static Set<String> session(PostedStatement posted)
    {
        Set<String> values = new HashSet<>();
        for (String value : posted.getHeaders("X-Presto-Session"))
        {
            values.addAll(List.of(value.split(",")));
        }
        return values;
    }
}
