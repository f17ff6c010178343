package com.brameto.presto.example;

import com.brameto.presto.dsi.core.interfaces.IConnection;
import com.brameto.presto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.dsi.dataengine.interfaces.IColumn;
import com.brameto.presto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.presto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.presto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.presto.dsi.dataengine.interfaces.IRowCountResult;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.presto.jdbc.core.LoginTimeoutConnection;
import com.brameto.presto.presto.core.PRCoreUtils;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.support.exceptions.ErrorException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Runs one SQL text through the driver and prints the result. It does the host's part: it
 * parses the JDBC URL, creates the driver, its environment and a connection, connects, and runs
 * the SQL through a statement, its data engine and a query executor.
 *
 * Usage: Example jdbc:presto://host:port[/catalog[/schema]][;Key=Value]* "SQL"
 */
public class Example
{
    private static final String URL_PREFIX = "jdbc:presto:";
    private static final int LOGIN_TIMEOUT_SECONDS = 30;

    public static void main(String[] args) throws Exception
    {
        ConnSettingRequestMap settings = (2 == args.length) ? settings(args[0]) : null;
        if (null == settings)
        {
            System.err.println("Usage: Example jdbc:presto://host:port[/catalog[/schema]][;Key=Value]* \"SQL\"");
            System.exit(2);
        }
        try
        {
            run(new PRDriver().createEnvironment().createConnection(), settings, args[1], System.out);
        }
        catch (ErrorException e)
        {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * @return The connection settings the JDBC URL gives, or null if it is not a Presto URL.
     */
    public static ConnSettingRequestMap settings(String url)
    {
        Properties properties = new Properties();
        if (!url.startsWith(URL_PREFIX) || !PRCoreUtils.parseSubName(url.substring(URL_PREFIX.length()), properties))
        {
            return null;
        }
        ConnSettingRequestMap settings = new ConnSettingRequestMap();
        for (String key : properties.stringPropertyNames())
        {
            settings.setProperty(key, new Variant(0, properties.getProperty(key)));
        }
        return settings;
    }

    /**
     * Connects the connection, runs the SQL directly and prints its result.
     */
    public static void run(IConnection connection, ConnSettingRequestMap settings, String sql, PrintStream out)
        throws Exception
    {
        ((LoginTimeoutConnection) connection).connect(settings, LOGIN_TIMEOUT_SECONDS);

        IDataEngine dataEngine = connection.createStatement().createDataEngine();
        dataEngine.setDirectExecute();
        IQueryExecutor executor = dataEngine.prepare(sql);
        executor.execute(new ExecutionContexts(new ArrayList<>(), new ArrayList<>()), null);
        for (ExecutionResult result : executor.getResults().getResults())
        {
            if (result.getResult() instanceof IResultSet)
            {
                print((IResultSet) result.getResult(), out);
            }
            else
            {
                out.println(((IRowCountResult) result.getResult()).getRowCount() + " row(s)");
            }
        }
    }

    private static void print(IResultSet resultSet, PrintStream out) throws Exception
    {
        List<String> names = new ArrayList<>();
        for (IColumn column : resultSet.getSelectColumns())
        {
            names.add(column.getName());
        }
        out.println(String.join(" | ", names));

        DataWrapper data = new DataWrapper();
        while (resultSet.moveToNextRow())
        {
            List<String> values = new ArrayList<>();
            for (int column = 0; column < names.size(); column++)
            {
                resultSet.getData(column, 0, -1, data);
                Object value = data.isNull() ? null : data.getObject();
                values.add(value instanceof java.sql.Array
                    ? Arrays.deepToString((Object[]) ((java.sql.Array) value).getArray())
                    : String.valueOf(value));
            }
            out.println(String.join(" | ", values));
        }
    }
}
