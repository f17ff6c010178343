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
        Properties properties = new Properties();
        if (2 != args.length || !args[0].startsWith(URL_PREFIX)
            || !PRCoreUtils.parseSubName(args[0].substring(URL_PREFIX.length()), properties))
        {
            System.err.println("Usage: Example jdbc:presto://host:port[/catalog[/schema]][;Key=Value]* \"SQL\"");
            System.exit(2);
        }
        ConnSettingRequestMap settings = new ConnSettingRequestMap();
        for (String key : properties.stringPropertyNames())
        {
            settings.setProperty(key, new Variant(0, properties.getProperty(key)));
        }

        try
        {
            IConnection connection = new PRDriver().createEnvironment().createConnection();
            ((LoginTimeoutConnection) connection).connect(settings, LOGIN_TIMEOUT_SECONDS);

            IDataEngine dataEngine = connection.createStatement().createDataEngine();
            dataEngine.setDirectExecute();
            IQueryExecutor executor = dataEngine.prepare(args[1]);
            executor.execute(new ExecutionContexts(new ArrayList<>(), new ArrayList<>()), null);
            for (ExecutionResult result : executor.getResults().getResults())
            {
                if (result.getResult() instanceof IResultSet)
                {
                    print((IResultSet) result.getResult());
                }
                else
                {
                    System.out.println(((IRowCountResult) result.getResult()).getRowCount() + " row(s)");
                }
            }
        }
        catch (ErrorException e)
        {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    private static void print(IResultSet resultSet) throws Exception
    {
        List<String> names = new ArrayList<>();
        for (IColumn column : resultSet.getSelectColumns())
        {
            names.add(column.getName());
        }
        System.out.println(String.join(" | ", names));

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
            System.out.println(String.join(" | ", values));
        }
    }
}
