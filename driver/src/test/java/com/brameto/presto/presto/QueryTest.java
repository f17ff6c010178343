package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brameto.presto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.stubs.server.Options;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 3: rows over several pages, Presto types to JDBC values, JDBC escapes rewritten.
 */
class QueryTest
{
    private static PrestoServerStub s_server;
    private static PRStatement s_statement;

    @BeforeAll
    static void start() throws Exception
    {
        // Ten rows per page, so 25 rows arrive as pages of 10, 10 and 5.
        s_server = PrestoServerStub.start(new Options().pageSize(10));
        s_server.execute("CREATE TABLE typed (id INTEGER, big BIGINT, dbl DOUBLE PRECISION, dec DECIMAL(10,2),"
            + " txt VARCHAR(20), flag BOOLEAN, dt DATE, tod TIME, ts TIMESTAMP, bin VARBINARY(8))");
        // For x = 25: big is 250000000000, past int range; dbl is 6.25; dec is 25.25; MOD(25, 2) =
        // 1 gives false; and dt is 2024-01-26.
        s_server.execute("INSERT INTO typed SELECT x, x * 10000000000, x / 4.0, x + 0.25, 'row ' || x, MOD(x, 2) = 0,"
            + " DATEADD(DAY, x, DATE '2024-01-01'), TIME '10:11:12', TIMESTAMP '2024-05-06 07:08:09.123', X'CAFE'"
            + " FROM SYSTEM_RANGE(1, 25) AS r(x)");
        s_statement = Harness.statement(s_server, "");
    }

    @AfterAll
    static void stop()
    {
        s_server.stop();
    }

    @Test
    void fetchesRowsOverSeveralPagesAsJdbcValues() throws Exception
    {
        IResultSet resultSet = Harness.resultSet(Harness.execute(s_statement, "SELECT * FROM typed ORDER BY id"));
        int[] types = new int[10];
        for (int column = 0; column < types.length; column++)
        {
            types[column] = resultSet.getSelectColumns().get(column).getTypeMetadata().getType();
        }
        List<List<Object>> rows = Harness.rows(resultSet);

        assertArrayEquals(new int[] {Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.VARCHAR,
            Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.VARBINARY}, types);
        assertEquals(25, rows.size());
        List<Object> last = rows.get(24);
        // The VARBINARY column is left out here because byte[] equals compares identity; it is
        // checked with assertArrayEquals.
        assertEquals(Arrays.asList(25, 250000000000L, 6.25, new BigDecimal("25.25"), "row 25", false,
            Date.valueOf("2024-01-26"), Time.valueOf("10:11:12"), Timestamp.valueOf("2024-05-06 07:08:09.123")),
            last.subList(0, 9));
        assertArrayEquals(new byte[] {(byte) 0xCA, (byte) 0xFE}, (byte[]) last.get(9));
    }

    @Test
    void readsArrayRowAndUuidColumns() throws Exception
    {
        List<Object> row = Harness.query(s_statement, "SELECT ARRAY[1, 2, 3], ROW(7, 'b'),"
            + " CAST('123e4567-e89b-12d3-a456-426614174000' AS UUID)").get(0);

        assertEquals("[1, 2, 3]", Arrays.toString((Object[]) ((Array) row.get(0)).getArray()));
        // The ROW fields have no names, so the expected string uses c1 and c2.
        assertEquals("{c1=7, c2=b}", row.get(1).toString());
        // A UUID comes back as its string form.
        assertEquals("123e4567-e89b-12d3-a456-426614174000", row.get(2));
    }

    @Test
    void rewritesJdbcEscapesBeforeSending() throws Exception
    {
        // UCASE must become UPPER, the {d} escape a date, and CONVERT to SQL_FLOAT a CAST to
        // double, giving 1.0.
        List<Object> row = Harness.query(s_statement,
            "SELECT {fn UCASE('abc')}, {d '2024-01-02'}, {fn CONVERT(1, SQL_FLOAT)}").get(0);

        assertEquals(Arrays.asList("ABC", Date.valueOf("2024-01-02"), 1.0), row);
        assertTrue(s_server.getLastPostedStatement().getSql().contains("UPPER('abc')"));
        assertTrue(s_server.getLastPostedStatement().getSql().contains("CAST(1 AS double"));
    }

    @Test
    void topAfterAClosedParenthesisLimitsTheWholeQuery() throws Exception
    {
        // TOP becomes a LIMIT at the end of the whole UNION. Limiting only the second branch would
        // give 1 + 1 = 2 rows; the whole query gives 1.
        List<List<Object>> rows = Harness.query(s_statement,
            "SELECT \"X\" FROM SYSTEM_RANGE(1, 1) UNION ALL SELECT TOP 1 \"X\" FROM SYSTEM_RANGE(2, 3)");

        assertEquals(1, rows.size());
        assertTrue(s_server.getLastPostedStatement().getSql().endsWith("SYSTEM_RANGE(2, 3) LIMIT 1"));
    }

    @Test
    void readsTimesWithMoreThanNineFractionalDigits() throws Exception
    {
        // A canned reply with twelve fractional digits, beyond the nine that Timestamp holds.
        HttpServer server = Harness.answering("{\"id\":\"q1\",\"columns\":[{\"name\":\"t\",\"type\":\"time(12)\"},"
            + "{\"name\":\"ts\",\"type\":\"timestamp(12)\"}],"
            + "\"data\":[[\"10:11:12.123456789012\",\"2024-05-06 07:08:09.123456789012\"]]}");
        try
        {
            PRStatement statement = Harness.statement(server, "");
            // Bounds this read at 20 seconds.
            List<List<Object>> rows = assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> Harness.query(statement, "SELECT t, ts FROM x"));

            // Time keeps milliseconds only, so .123456789012 adds 123 ms. Timestamp keeps
            // nanoseconds, so the last three digits, 012, are dropped.
            assertEquals(List.of(List.of(new Time(Time.valueOf("10:11:12").getTime() + 123),
                Timestamp.valueOf("2024-05-06 07:08:09.123456789"))), rows);
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void closingTheStatementReleasesItsHttpClient() throws Exception
    {
        PRStatement statement = Harness.statement(s_server, "");
        statement.close();

        // Once the statement is closed, its HTTP client must refuse any further request.
        assertThrows(IllegalStateException.class, () -> statement.getAPI().execute("SELECT 1"));
    }
}
