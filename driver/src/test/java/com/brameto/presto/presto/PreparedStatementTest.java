package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brameto.presto.dsi.dataengine.interfaces.IColumn;
import com.brameto.presto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.presto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.brameto.presto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 5: parameter count and types and the result columns before execution, then EXECUTE ... USING.
 */
class PreparedStatementTest
{
    private static PrestoServerStub s_server;
    private static PRStatement s_statement;

    @BeforeAll
    static void start() throws Exception
    {
        s_server = PrestoServerStub.start();
        // One column for each parameter type checked: VARCHAR, INTEGER, DECIMAL, DATE, BOOLEAN.
        s_server.execute("CREATE TABLE person (name VARCHAR(20), age INTEGER, score DECIMAL(5,2), born DATE, active BOOLEAN)");
        // The two rows differ only in name and active, so binding all five parameters selects ann
        // alone.
        s_server.execute("INSERT INTO person VALUES ('ann', 30, 1.50, DATE '1994-02-03', TRUE),"
            + " ('bob', 30, 1.50, DATE '1994-02-03', FALSE)");
        s_statement = Harness.statement(s_server, "");
    }

    @AfterAll
    static void stop()
    {
        s_server.stop();
    }

    @Test
    void describesThenExecutesWithParametersOfSeveralTypes() throws Exception
    {
        // Prepare describes the parameters and the result columns before anything is executed.
        IQueryExecutor executor = s_statement.createDataEngine().prepare(
            "SELECT name, age FROM person WHERE name = ? AND age = ? AND score = ? AND born = ? AND active = ?");

        List<Integer> types = new ArrayList<>();
        for (ParameterMetadata parameter : executor.getMetadataForParameters())
        {
            // Cast to int to compare with the java.sql.Types constants.
            types.add((int) parameter.getTypeMetadata().getType());
        }
        assertEquals(5, executor.getNumParams());
        assertEquals(Arrays.asList(Types.VARCHAR, Types.INTEGER, Types.DECIMAL, Types.DATE, Types.BOOLEAN), types);
        List<String> columns = new ArrayList<>();
        for (IColumn column : Harness.resultSet(executor).getSelectColumns())
        {
            columns.add(column.getName());
        }
        assertEquals(Arrays.asList("name", "age"), columns);

        DataWrapper name = new DataWrapper();
        name.setVarChar("ann");
        DataWrapper age = new DataWrapper();
        age.setInteger(30);
        DataWrapper score = new DataWrapper();
        score.setDecimal(new BigDecimal("1.50"));
        DataWrapper born = new DataWrapper();
        born.setDate(Date.valueOf("1994-02-03"));
        DataWrapper active = new DataWrapper();
        active.setBoolean(true);
        executor.execute(contexts(executor.getMetadataForParameters(), name, age, score, born, active), null);

        assertEquals(List.of(List.of("ann", 30)), Harness.rows(Harness.resultSet(executor)));
    }

    @Test
    void executesAPreparedInsertAndReportsItsRowCount() throws Exception
    {
        IQueryExecutor executor = s_statement.createDataEngine().prepare(
            "INSERT INTO person (name, age) VALUES (?, ?)");
        DataWrapper name = new DataWrapper();
        // The apostrophe must be doubled in the SQL sent; the check below looks for 'it''s'.
        name.setVarChar("it's");
        DataWrapper age = new DataWrapper();
        age.setInteger(7);

        executor.execute(contexts(executor.getMetadataForParameters(), name, age), null);

        assertEquals(1, Harness.rowCount(executor));
        assertEquals(List.of(List.of(7)), s_server.query("SELECT age FROM person WHERE name = 'it''s'"));
    }

    @Test
    void sendsATimeParameterWithItsMilliseconds() throws Exception
    {
        IQueryExecutor executor = s_statement.createDataEngine().prepare("SELECT name FROM person WHERE ? IS NOT NULL");
        DataWrapper time = new DataWrapper();
        // 5000000 nanoseconds is 5 ms, which is sent as '.005' in the USING clause.
        time.setTime(10, 11, 12, 5000000);
        executor.execute(contexts(executor.getMetadataForParameters(), time), null);

        assertTrue(s_server.getLastPostedStatement().getSql().endsWith("USING cast('10:11:12.005' as TIME)"));
    }

    @Test
    void sendsARowParameterWithEmptyAndBinaryFields() throws Exception
    {
        // a server that needs the row cast
        PRStatement statement = Harness.statement(s_server, ";ServerVersion=0.201");
        IQueryExecutor executor = statement.createDataEngine().prepare("SELECT name FROM person WHERE ? IS NOT NULL");
        // A LinkedHashMap keeps the field order e, m, b, which is the order in both row(...) and
        // its cast.
        Map<Object, Object> row = new LinkedHashMap<>();
        // An empty array and an empty map have no element types, so they are sent typed as
        // UNKNOWN.
        row.put("e", new Object[0]);
        row.put("m", new HashMap<>());
        row.put("b", new byte[] {(byte) 0xCA});
        DataWrapper value = new DataWrapper();
        value.setData(Types.JAVA_OBJECT, row);

        // H2 has no such row type: the statement is followed to the server
        assertThrows(ErrorException.class, () -> executor.execute(contexts(executor.getMetadataForParameters(), value), null));
        // The third argument prints the SQL actually sent if the match fails.
        assertTrue(s_server.getLastPostedStatement().getSql().endsWith("USING cast( row(array[],map(array[],array[]),"
            + "cast(X'ca' as VARBINARY)) as row(\"e\" ARRAY(UNKNOWN),\"m\" MAP(UNKNOWN,UNKNOWN),\"b\" VARBINARY) )"),
            s_server.getLastPostedStatement().getSql());
    }

    @Test
    void describesShowFunctionsOnAServerWithoutPrepare() throws Exception
    {
        // Per the test's name, a server of this version has no PREPARE, yet the columns of SHOW
        // FUNCTIONS must still be described.
        PRStatement withoutPrepare = Harness.statement(s_server, ";ServerVersion=0.147");
        List<String> columns = new ArrayList<>();
        for (IColumn column : Harness.resultSet(withoutPrepare.createDataEngine().prepare("SHOW FUNCTIONS")).getSelectColumns())
        {
            columns.add(column.getName());
        }

        assertEquals(Arrays.asList("Function", "Return Type", "Argument Types", "Function Type", "Deterministic",
            "Description"), columns);
    }

    /**
     * Pairs each value with the parameter at the same index; more values than parameters throws
     * IndexOutOfBoundsException. Only one row of values is built, so the statement runs once.
     */
    private static ExecutionContexts contexts(ArrayList<ParameterMetadata> parameters, DataWrapper... values)
    {
        ArrayList<ParameterInputValue> inputs = new ArrayList<>();
        for (int i = 0; i < values.length; i++)
        {
            inputs.add(new ParameterInputValue(parameters.get(i), values[i]));
        }
        ArrayList<ArrayList<ParameterInputValue>> rows = new ArrayList<>();
        rows.add(inputs);
        return new ExecutionContexts(parameters, rows);
    }
}
