/*
 * Represents one statement on a Presto connection, with its own PrestoAPI client that is created
 * in the constructor and released by close. createDataEngine hands this statement to a new
 * PRDataEngine, which reads the connection's settings back through getSettings. processUpdateType
 * takes the JSON root of a server response and reads its "updateType". It then copies the change
 * the server reports into the parent PRConnection: prepared statements, session properties, role,
 * or transaction state. Depending on the server's capabilities, the details come either from the
 * headers held by m_api or from fields in the JSON body.
 */
package com.brameto.presto.presto.core;

import com.brameto.presto.dsi.core.impl.DSIStatement;
import com.brameto.presto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.presto.jdbc42.internal.apache.http.Header;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.brameto.presto.presto.client.PrestoAPI;
import com.brameto.presto.presto.dataengine.PRDataEngine;
import com.brameto.presto.presto.dataengine.PRStatementProgressHandler;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.Iterator;
import java.util.Map;

public class PRStatement extends DSIStatement
{
    /**
     * Kept as a PRConnection so its Presto-specific methods can be called; every private helper
     * below delegates to it.
     */
    private PRConnection m_connection;
    /**
     * Holds whatever was last passed to setStatisticsProvider; it is null until that setter runs.
     */
    private PRStatementProgressHandler m_statisticsProvider;
    /**
     * One client per statement: processUpdateType reads its headers and close closes it.
     */
    private PrestoAPI m_api;

    /**
     * Taken from the connection at construction; processUpdateType reads server capabilities from
     * it and writes the transaction ID into it.
     */
    private Settings m_settings;
    
    @Override
    public void close()
    {
        // Only m_api is closed here.
        LogUtilities.logFunctionEntrance(getLog());
        m_api.close();
    }

    @Override
    public IDataEngine createDataEngine()
    {
        return new PRDataEngine(this);
    }

    public PrestoAPI getAPI()
    {
        return m_api;
    }

    /**
     * The counter is read from the connection, so it is shared by all statements of that
     * connection.
     */
    public long getPreparedStatementCounter()
    {
        return m_connection.getPreparedStatementCounter();
    }

    public Settings getSettings()
    {
        // Reads the settings through the parent connection rather than the m_settings field; the
        // cast relies on the constructor accepting only a PRConnection.
        return ((PRConnection) getParentConnection()).getSettings();
    }

    public PRStatementProgressHandler getStatisticsProvider()
    {
        return m_statisticsProvider;
    }

    public void processUpdateType(JsonNode in_root, ILogger in_log) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(in_log);

        String type = in_root.get("updateType").asText();

        // An empty string marks "header not found"; every branch does nothing while headerVal
        // stays empty, and an unknown update type also does nothing.
        String headerVal = "";

        if (type.equals("PREPARE"))
        {
            // When the server cannot return prepared statements in the body, the first
            // X-Presto-Added-Prepare header carries them.
            if (!m_settings.m_serverCapabilities.isPreparedStatementInBodySupported())
            {
                for (Header header: m_api.getHeaders())
                {
                    if (header.getName().equals("X-Presto-Added-Prepare"))
                    {
                        headerVal = header.getValue();
                        break;
                    }
                }
                // The value is split at the first '=', so "q1=SELECT a=b" gives name "q1" and
                // statement "SELECT a=b"; a value with no '=' is ignored.
                int split = headerVal.indexOf("=");
                if (!headerVal.equals("") && -1 != split)
                {
                    // Header value has the form name=statement.
                    addPreparedStatement(
                        headerVal.substring(0, split),
                        headerVal.substring(split + 1));
                }
            }
            else
            {
                // In body mode, only the first entry of the addedPreparedStatements object is
                // registered.
                Iterator<Map.Entry<String, JsonNode>> addedPreparedIterator = 
                    in_root.get("addedPreparedStatements").fields();

                Map.Entry<String, JsonNode> addedPreparedEntry = addedPreparedIterator.next();

                addPreparedStatement(addedPreparedEntry.getKey(), addedPreparedEntry.getValue().asText());
            }
        }
        else if (type.equals("DEALLOCATE"))
        {
            // Header mode deallocates the single name in X-Presto-Deallocated-Prepare; body mode
            // deallocates each name in the deallocatedPreparedStatements array, in order.
            if (!m_settings.m_serverCapabilities.isPreparedStatementInBodySupported())
            {
                for (Header header: m_api.getHeaders())
                {
                    if (header.getName().equals("X-Presto-Deallocated-Prepare"))
                    {
                        headerVal = header.getValue();
                        break;
                    }
                }
                if (!headerVal.equals(""))
                {
                    deallocatePreparedStatement(headerVal);                    
                }
            }
            else
            {
                Iterator<JsonNode> deallocatedPreparedIterator = in_root.get("deallocatedPreparedStatements").elements();

                while (deallocatedPreparedIterator.hasNext())
                {
                    deallocatePreparedStatement(deallocatedPreparedIterator.next().asText());
                }
            }
        }
        else if (type.equals("SET SESSION"))
        {
            // SET SESSION is always read from the header, whatever the server's body capability.
            for (Header header: m_api.getHeaders())
            {
                if (header.getName().equals("X-Presto-Set-Session"))
                {
                    headerVal = header.getValue();
                    break;
                }
            }
            // For example, "query_max_run_time=10m" becomes property "query_max_run_time" and
            // value "10m".
            int split = headerVal.indexOf("=");
            if (!headerVal.equals("") && split != -1)
            {
                // Header value has the form property=value.
                addSessionProperty(
                    headerVal.substring(0, split),
                    headerVal.substring(split + 1));
            }
        }
        else if (type.equals("RESET SESSION"))
        {
            for (Header header: m_api.getHeaders())
            {
                if (header.getName().equals("X-Presto-Clear-Session"))
                {
                    headerVal = header.getValue();
                    break;
                }
            }
            if (!headerVal.equals(""))
            {
                // The clear-session header holds just the property name.
                removeSessionProperty(headerVal);
            }
        }
        else if (type.equals("SET ROLE"))
        {
            for (Header header: m_api.getHeaders())
            {
                if (header.getName().equals("X-Presto-Set-Role"))
                {
                    headerVal = header.getValue();
                    break;
                }
            }
            if (!headerVal.equals(""))
            {
                // The role header value is passed to the connection unchanged.
                m_connection.updateCurrentRole(headerVal);
            }
        }
        else if (type.equals("START TRANSACTION"))
        {
            for (Header header: m_api.getHeaders())
            {
                if (header.getName().equals("X-Presto-Started-Transaction-Id"))
                {
                    headerVal = header.getValue();
                    break;
                }
            }
            if (!headerVal.isEmpty())
            {
                // The ID is stored in the shared settings first, so it is already in place when
                // the connection is notified.
                m_settings.m_transactionID = headerVal;
                m_connection.notifyStartTransaction();
            }
        }
        else if (type.equals("COMMIT")|| type.equals("ROLLBACK"))
        {
            for (Header header: m_api.getHeaders())
            {
                if (header.getName().equals("X-Presto-Clear-Transaction-Id"))
                {
                    headerVal = header.getValue();
                    break;
                }
            }
            // The transaction ends only when the clear header is exactly "true"; the argument is
            // true for COMMIT and false for ROLLBACK.
            if (headerVal.equals("true"))
            {
                if (type.equals("COMMIT"))
                {
                    m_connection.notifyEndTransaction(true);
                }
                else m_connection.notifyEndTransaction(false);             
            }
        }
    }

    public void setStatisticsProvider(PRStatementProgressHandler statisticsProvider)
    {
        m_statisticsProvider = statisticsProvider;
    }

    /**
     * Prepared statements and session properties are stored on the connection, not on this
     * statement.
     */
    private void addPreparedStatement(String in_name, String in_statement) throws ErrorException
    {
        m_connection.addPreparedStatement(in_name, in_statement);
    }

    private void addSessionProperty(String in_propertyName, String in_value)
    {
        m_connection.addSessionProperty(in_propertyName, in_value);
    }

    private void deallocatePreparedStatement(String in_statement)
    {
        m_connection.deallocatePreparedStatement(in_statement);
    }

    private void removeSessionProperty(String in_propertyName)
    {
        m_connection.removeSessionProperty(in_propertyName);
    }

    /**
     * m_connection is assigned first because both m_settings and m_api are built from it.
     */
    PRStatement(PRConnection in_connection) throws ErrorException
    {
        super(in_connection);

        m_connection = in_connection;
        m_settings = m_connection.getSettings();

        m_api = new PrestoAPI(m_connection.getConnectionLog(), m_connection);
    }
}
