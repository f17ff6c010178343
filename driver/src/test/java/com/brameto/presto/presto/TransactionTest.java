package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brameto.presto.dsi.core.interfaces.ITransactionStateListener;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.presto.core.PRConnection;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.stubs.server.PostedStatement;
import com.brameto.presto.stubs.server.PrestoServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 7: transactions begun, committed and rolled back by the connection, and begun and ended by the user's SQL.
 */
class TransactionTest
{
    @Test
    void commitKeepsTheRowsAndRollbackDropsThem() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start())
        {
            server.execute("CREATE TABLE account (id INTEGER)");
            PRConnection connection = Harness.connect(Harness.url(server, ""));
            PRStatement statement = (PRStatement) connection.createStatement();

            connection.beginTransaction();
            Harness.execute(statement, "INSERT INTO account VALUES (1)");
            connection.commit();
            // The settings changed here must show up in the next START TRANSACTION's modes, as the
            // expected list below records.
            connection.setProperty(26, new Variant(3, Long.valueOf(8L)));
            connection.setProperty(40, new Variant(0, "Y"));
            connection.beginTransaction();
            connection.rollback();
            connection.setProperty(26, new Variant(3, Long.valueOf(2L)));
            connection.setProperty(40, new Variant(0, "N"));
            connection.beginTransaction();
            Harness.execute(statement, "INSERT INTO account VALUES (2)");
            connection.rollback();
            Harness.execute(statement, "INSERT INTO account VALUES (3)");

            // each request with the transaction id it carried, the server's ids numbered as they first appear
            List<String> ids = new ArrayList<>(List.of("NONE"));
            // "NONE" sits at index 0 so the first real id numbers as tx1. Every request must carry
            // the header, since a missing one would throw on id.equals.
            List<String> sent = new ArrayList<>();
            // The first request comes before beginTransaction and is not part of the sequence
            // checked.
            for (PostedStatement posted : server.getPostedStatements().subList(1, server.getPostedStatements().size()))
            {
                String id = posted.getHeader("X-Presto-Transaction-Id");
                if (!ids.contains(id))
                {
                    ids.add(id);
                }
                sent.add(posted.getSql() + " | " + (id.equals("NONE") ? id : "tx" + ids.indexOf(id)));
            }
            // START itself goes out with NONE and the id appears from the next request on. That is
            // why tx2 shows only on its ROLLBACK. After an end the id is dropped, so the last
            // INSERT runs outside any transaction.
            assertEquals(List.of(
                "START TRANSACTION ISOLATION LEVEL READ UNCOMMITTED, READ WRITE | NONE",
                "INSERT INTO account VALUES (1) | tx1",
                "COMMIT | tx1",
                "START TRANSACTION ISOLATION LEVEL SERIALIZABLE, READ ONLY | NONE",
                "ROLLBACK | tx2",
                "START TRANSACTION ISOLATION LEVEL READ COMMITTED, READ WRITE | NONE",
                "INSERT INTO account VALUES (2) | tx3",
                "ROLLBACK | tx3",
                "INSERT INTO account VALUES (3) | NONE"), sent);
            // Row 2 was rolled back and row 3 committed on its own, leaving 1 and 3.
            assertEquals(List.of(List.of(1), List.of(3)), server.query("SELECT id FROM account ORDER BY id"));
        }
    }

    @Test
    void userTransactionStatementsNotifyTheListener() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start())
        {
            server.execute("CREATE TABLE account (id INTEGER)");
            PRConnection connection = Harness.connect(Harness.url(server, ""));
            List<String> events = new ArrayList<>();
            connection.setTransactionListener(new ITransactionStateListener()
            {
                @Override
                public void notifyBeginTransaction()
                {
                    events.add("begin");
                }

                @Override
                public void notifyCommit()
                {
                    events.add("commit");
                }

                @Override
                public void notifyRollback()
                {
                    events.add("rollback");
                }
            });
            PRStatement statement = (PRStatement) connection.createStatement();

            // Only transactions begun and ended by the user's SQL reach the listener. This pair
            // must add no events.
            connection.beginTransaction(); // the connection's own: not told
            connection.commit();
            Harness.execute(statement, "START TRANSACTION");
            Harness.execute(statement, "INSERT INTO account VALUES (1)");
            Harness.execute(statement, "COMMIT");

            assertEquals(List.of("begin", "commit"), events);
            assertEquals(List.of(List.of(1)), server.query("SELECT id FROM account"));
        }
    }
}
