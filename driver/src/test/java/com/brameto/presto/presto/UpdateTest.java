package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.stubs.server.PrestoServerStub;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 4: updates report their row counts.
 */
class UpdateTest
{
    @Test
    void reportsTheRowCountOfEachUpdate() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start())
        {
            PRStatement statement = Harness.statement(server, "");

            // CREATE TABLE is expected to report 1.
            assertEquals(1, Harness.rowCount(Harness.execute(statement, "CREATE TABLE item (id INTEGER, qty INTEGER)")));
            assertEquals(3, Harness.rowCount(Harness.execute(statement, "INSERT INTO item VALUES (1, 5), (2, 5), (3, 9)")));
            // Only the two qty 5 rows change, so the count is 2 and row 3 stays 9 until deleted.
            assertEquals(2, Harness.rowCount(Harness.execute(statement, "UPDATE item SET qty = 6 WHERE qty = 5")));
            assertEquals(1, Harness.rowCount(Harness.execute(statement, "DELETE FROM item WHERE id = 3")));

            assertEquals(Arrays.asList(List.of(1, 6), List.of(2, 6)), server.query("SELECT id, qty FROM item ORDER BY id"));
        }
    }
}
