/*
 * Executes one SQL statement against a Presto server for the DSI data engine, and picks one of two
 * paths when it is constructed. Statements that start with a DDL, DML, session or prepare keyword
 * take the row-count path. On that path, execute sends the query (or an EXECUTE of a prepared
 * statement) through the API, follows nextUri pages while parseRowCount reads each JSON response,
 * and stores the final affected-row count. All other statements are handed to a single
 * PRResultSet, which receives the execute, cancel and clearCancel calls. When the server supports
 * it, the query is wrapped in PREPARE so that getMetadataForParameters can read parameter types
 * with DESCRIBE INPUT, and pushMappedParamTypes may later overwrite those types.
 */
package com.brameto.presto.presto.dataengine;

import com.brameto.presto.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.brameto.presto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionResults;
import com.brameto.presto.dsi.dataengine.utilities.Nullable;
import com.brameto.presto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.presto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.presto.dsi.dataengine.utilities.ParameterType;
import com.brameto.presto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.presto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.presto.dsi.exceptions.BadDefaultParamException;
import com.brameto.presto.dsi.exceptions.ExecutingException;
import com.brameto.presto.dsi.exceptions.OperationCanceledException;
import com.brameto.presto.dsi.exceptions.ParsingException;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.brameto.presto.presto.PRUtils;
import com.brameto.presto.presto.Presto;
import com.brameto.presto.presto.client.PrestoAPI;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.IWarningListener;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;
import com.brameto.presto.support.exceptions.GeneralException;

import java.util.ArrayList;
import java.util.Map;

/// @addtogroup dataengine
/// @{

/// @brief Query executor for Presto.
///
public class PRQueryExecutor implements IQueryExecutor
{
    /// @name Constructors
    /// @brief Create a new PRQueryExecutor instance.
    /// @{
    ///
    /// @brief Create a new PRQueryExecutor instance.
    ///
    public PRQueryExecutor(
        PRStatement statement,
        String query,
        boolean isDirectExecute) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(statement.getLog(), statement, query);

        m_logger = statement.getLog();
        // -1 means no count has been parsed yet, and it stays -1 if no response page carries a
        // data field.
        m_affectedRowCount = -1;
        m_api = statement.getAPI();
        m_dataCellsArrayRef = null;
        m_hasBeenCanceled = false;
        m_isDirectExecute = isDirectExecute;
        m_isParamsInitialized = false;
        m_isRowCount = false;
        // An empty string means no further result page is pending; the polling loop in execute
        // stops on it.
        m_nextUri = "";
        m_preparedStatementName = "";

        m_query = query.trim();
        m_settings = statement.getSettings();
        m_statement = statement;

        // Query type is checked against the original (trimmed) text.
        String lowerQuery = m_query.toLowerCase();

        // lowerQuery was taken before this rewrite, so the row-count test below still sees the
        // caller's text. A SELECT prefix and the row-count prefixes exclude each other, so a query
        // enters at most one of these branches.
        if (lowerQuery.startsWith("select"))
        {
            m_query = PRQueryUtils.parseSelectQuery(m_query, m_logger);
        }

        // Various query types that should be executed as rowCount result.
        if (lowerQuery.startsWith("create") ||
            lowerQuery.startsWith("drop") ||
            lowerQuery.startsWith("insert") ||
            lowerQuery.startsWith("update") ||
            lowerQuery.startsWith("delete") ||
            lowerQuery.startsWith("alter table") ||
            lowerQuery.startsWith("reset session") ||
            lowerQuery.startsWith("set session") ||
            lowerQuery.startsWith("prepare") ||
            lowerQuery.startsWith("deallocate"))
        {
            // A placeholder count of -1 is registered so getResults has a row-count entry before
            // execute runs. Execute later replaces the whole ExecutionResults.
            m_isRowCount = true;
            m_rowCountResult = new DSISimpleRowCountResult(-1L);
            m_results.addRowCountResult(m_rowCountResult);
        }

        // Prepare statement if needed.
        if (!m_isDirectExecute &&
            m_settings.m_serverCapabilities.isPrepareSupported() &&
            (m_isRowCount || m_settings.m_serverCapabilities.isDescribeOutputSupported()))
        {
            // The name comes from the statement's counter, e.g. counter 3 gives stmt3 and the
            // query becomes PREPARE stmt3 FROM <query>. Result-set statements are only prepared
            // when DESCRIBE OUTPUT is also supported.
            m_preparedStatementName = "stmt" + m_statement.getPreparedStatementCounter();
            m_query = "PREPARE " + m_preparedStatementName + " FROM " + m_query;

            // For row-count statements the PREPARE text goes into a PRResultSet that is not kept,
            // and execute later sends EXECUTE by name. For result sets the prepared name is passed
            // to the PRResultSet below instead.
            if (m_isRowCount)
            {
                new PRResultSet(
                    m_statement,
                    m_query, 
                    m_isDirectExecute,
                    m_preparedStatementName);
            }
        }
        
        // Create result set.
        if (!m_isRowCount)
        {
            // A result-set statement owns exactly one entry in m_results, which cancelExecute,
            // clearCancel and execute reach as the first item.
            m_results.addResultSet(
                new PRResultSet(
                    m_statement,
                    m_query, 
                    m_isDirectExecute,
                    m_preparedStatementName));
        }
    }
    /// @}

    /// @name IQueryExecutor
    /// @{
    ///
    /// @copydoc IQueryExecutor::cancelExecute
    ///
    public void cancelExecute() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        if (m_isRowCount)
        {
            // Set before taking the lock so that the polling loop in execute sees it on its next
            // iteration, waits and releases m_lockCancel instead of fetching another page.
            m_isCancelWaiting = true;
            synchronized (m_lockCancel)
            {
                m_isCancelWaiting = false;
                // The flag takes the API's answer, so if cancel reports false, execute keeps
                // polling.
                m_hasBeenCanceled = m_api.cancel();
                // Wakes the execute thread blocked in wait so it re-checks m_hasBeenCanceled and
                // returns.
                m_lockCancel.notifyAll();
            }
        }
        else
        {
            ((PRResultSet)m_results.getResults().get(0).getResult()).cancel();
        }
    }

    /// @copydoc IQueryExecutor::clearCancel
    ///
    public void clearCancel()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        if (m_isRowCount)
        {
            // Resets both flags so that a later execute on this executor is not stopped by the
            // previous cancel.
            m_hasBeenCanceled = false;
            m_isCancelWaiting = false;
        }
        else
        {
            ((PRResultSet)m_results.getResults().get(0).getResult()).clearCancel();
        }        
    }

    /// @copydoc IQueryExecutor::clearPushedParamData
    ///
    public void clearPushedParamData() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /// @copydoc IQueryExecutor::close
    ///
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /// @copydoc IQueryExecutor::execute
    ///
    public void execute(
        ExecutionContexts a_executionContexts,
        IWarningListener a_warningListener) throws
        BadDefaultParamException,
        ParsingException,
        ExecutingException,
        ErrorException,
        OperationCanceledException
    {
        LogUtilities.logFunctionEntrance(m_logger, a_executionContexts, a_warningListener);

        if (m_isRowCount)
        {
            // A fresh ExecutionResults drops the -1 placeholder from the constructor. If execution
            // is canceled before the last page, no row-count result is added at all.
            m_results = new ExecutionResults();

            if (!m_preparedStatementName.isEmpty())
            {
                // Example: name stmt3 with bound parameters gives EXECUTE stmt3 USING <list built
                // from the contexts>, and with no parameter metadata it is just EXECUTE stmt3.
                m_query = "EXECUTE " + m_preparedStatementName;
        
                if (a_executionContexts.getMetadata().size() > 0)
                {
                    m_query += " USING " + 
                       PRDataEngineUtils.constructParameterList(a_executionContexts, m_settings, m_logger);
                }
            }

            synchronized (m_lockCancel)
            {
                // Checked under the lock, so a cancel that has already completed prevents the
                // first request from being sent.
                if (m_hasBeenCanceled)
                {
                    return;
                }
    
                m_dataNode = m_api.execute(m_query);            
            }

            parseRowCount();

            // Each page is fetched under the lock and parsed outside it. parseRowCount clears
            // m_nextUri on the last page or on an error, which ends the loop.
            while (!m_nextUri.equals(""))
            {
                synchronized (m_lockCancel)
                {
                    if (m_isCancelWaiting)
                    {
                        try
                        {
                            // Waiting releases the lock so cancelExecute can run, and the
                            // notifyAll there wakes this thread.
                            m_lockCancel.wait();
                        }
                        catch (InterruptedException e)
                        {
                            // Set the interrupt flag.
                            Thread.currentThread().interrupt();
                        }
                    }

                    if (m_hasBeenCanceled)
                    {
                        return;
                    }

                    m_dataNode = m_api.getNext(m_nextUri);
                }

                parseRowCount();
            }

            // m_affectedRowCount holds the value from the last page that had data, or -1 if no
            // page did.
            m_rowCountResult = new DSISimpleRowCountResult(m_affectedRowCount);
            m_results.addRowCountResult(m_rowCountResult);
        }
        else
        {
            ((PRResultSet)m_results.getResultItr().next().getResult()).execute(a_executionContexts);            
        }
    }

    /// @copydoc IQueryExecutor::finalizePushedParamData
    ///
    public void finalizePushedParamData() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /// @copydoc IQueryExecutor::getMetadataForParameters
    ///
    public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        PRResultSet describeInput;
        int paramIndex;
        int sqlType;
        ParameterMetadata paramMetadata;

        // Parameters are only discovered for prepared statements; otherwise the list stays empty
        // but is still marked initialized.
        if (!m_preparedStatementName.isEmpty())
        {
            // The DESCRIBE INPUT round trip happens at most once, and later calls return the
            // cached list.
            if (0 == m_parameters.size() && !m_isParamsInitialized)
            {
                // Execute DESCRIBE INPUT and get the parameter metadata.
                describeInput = new PRResultSet(
                    m_statement, 
                    "DESCRIBE INPUT " + m_preparedStatementName, 
                    true, 
                    "");

                // DESCRIBE INPUT is created as a direct execute with no prepared name, so it is
                // not itself wrapped in PREPARE.
                describeInput.execute(null);

                while(describeInput.doMoveToNextRow())
                {
                    try
                    {
                        // Parse the parameter index and get the actual parameter index
                        // since positions are zero based in Presto and one based in JDBC.
                        DataWrapper positionWrapper = new DataWrapper();
                        describeInput.getData(Presto.PR_DESC_INPUT_POS_COLUMN, Presto.PR_DEFAULT_OFFSET, -1, positionWrapper);            

                        if (positionWrapper.isNull())
                        {
                            // If the positionWrapper is NULL then skip this row.
                            continue;
                        }

                        paramIndex = 0;

                        // Presto positions are zero based, so position 0 becomes JDBC parameter 1
                        // for both INTEGER and BIGINT columns.
                        switch (positionWrapper.getType())
                        {
                            case java.sql.Types.INTEGER:
                            {
                                paramIndex = positionWrapper.getInteger() + 1;
                                break;
                            }

                            case java.sql.Types.BIGINT:
                            {
                                paramIndex = positionWrapper.getBigInt().intValue() + 1;
                                break;
                            }

                            default:
                            {
                                // Any other column type for the position aborts the whole lookup.
                                throw PRDriver.s_PRMessages.createGeneralException(
                                    PRMessageKey.DESC_INPUT_COLUMN_TYPE_ERR.name(),
                                    PRQueryUtils.getSQLTypeName(positionWrapper.getType()));
                            }
                        }

                        // Parse the type name and get the SQL type.
                        describeInput.getData(Presto.PR_DESC_INPUT_TYPE_COLUMN, Presto.PR_DEFAULT_OFFSET, -1, positionWrapper);            
                        // The same wrapper is reused for the type column, and its text is mapped
                        // to a java.sql.Types code.
                        sqlType = Presto.getType(positionWrapper.getObject().toString(), m_logger);

                        paramMetadata = new ParameterMetadata(
                            paramIndex, 
                            ParameterType.INPUT, 
                            sqlType);
    
                        m_parameters.add(paramMetadata);            
                    }
                    catch (ErrorException a_streamReaderError)
                    {
                        // ErrorExceptions pass through unchanged; any other exception is wrapped
                        // in a GeneralException that carries its message.
                        throw a_streamReaderError;
                    }
                    catch (Exception a_error)
                    {
                        throw new GeneralException(a_error.getLocalizedMessage(), 0, a_error);
                    }
                }
            }
        }

        // Set even when nothing was described, so a statement that was not prepared never retries
        // the lookup.
        m_isParamsInitialized = true;
        return m_parameters;
    }

    /// @copydoc IQueryExecutor::getNumParams
    ///
    public int getNumParams() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Zero until getMetadataForParameters has filled the list.
        return m_parameters.size();
    }

    /// @copydoc IQueryExecutor::getResults
    ///
    public ExecutionResults getResults() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_results;
    }

    /// @copydoc IQueryExecutor::pushParamData
    ///
    public void pushParamData(
        int a_parameterNumber,
        ParameterInputValue a_parameterData) throws
        BadDefaultParamException,
        ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, a_parameterNumber, a_parameterData);
    }

    /// @copydoc IQueryExecutor::pushMappedParamTypes
    ///
    public void pushMappedParamTypes(Map<Integer, TypeMetadata> a_typemap) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        long length = 0;
        short type = 0;
        ParameterMetadata paramMetadata = null;

        // Keys are zero-based parameter indices. ArrayList.set requires each index to exist
        // already in m_parameters, so getMetadataForParameters must have filled the list first.
        for (Map.Entry<Integer, TypeMetadata> entry : a_typemap.entrySet())
        {
            length = 0;
            type = entry.getValue().getType();

            // Length stays 0 for types that are neither character nor binary; char types get 2048
            // and varchar types get 255.
            if (PRUtils.isCharType(type))
            {
                length = 2048L;
            }
            else if (PRUtils.isVarcharType(type))
            {
                length = 255L;
            }
            else if (TypeUtilities.isBinaryType(type))
            {
                length = Presto.BINARY_LENGTH;
            }

            // The stored index is one based, e.g. key 0 becomes parameter 1.
            paramMetadata = new ParameterMetadata(
                entry.getKey() + 1,
                ParameterType.INPUT,
                entry.getValue(), 
                length,
                null,
                true,
                Nullable.NULLABLE);

            // Replaces the metadata described by the server with the caller's mapped type.
            m_parameters.set(entry.getKey(), paramMetadata);
        }
    }
    /// @}

    /// @name Private Helpers
    /// @{
    ///
    /// @brief Parse affected row data.
    ///
    private boolean parseRowCount() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // Callers must have stored a response in m_dataNode first.
        assert (null != m_dataNode);

        if (null != m_statement.getStatisticsProvider() &&
            m_dataNode.has("stats"))
        {
            m_statement.getStatisticsProvider().processQueryStats(
                m_dataNode.get("stats"), 
                m_api.getQueryID());
        }

        if (m_dataNode.has("error"))
        {
            // Cleared before parseError so the polling loop in execute ends if that call returns.
            m_nextUri = "";
            PRUtils.parseError(m_dataNode, m_logger);
        }

        if (m_dataNode.has("warnings"))
        {
            PRUtils.parseWarnings(
                m_dataNode,
                m_logger,
                m_statement.getWarningListener(),
                m_settings);
        }

        // Get the nextUri.
        if (m_dataNode.has("nextUri"))
        {
            // More pages remain, and execute will fetch this URI next.
            m_nextUri = m_dataNode.get("nextUri").asText();
        }
        else
        {
            if (m_dataNode.has("updateType"))
            {
                // Only the last page, which has no nextUri, has its updateType passed to the
                // statement.
                m_statement.processUpdateType(m_dataNode, m_logger);
            }

            m_nextUri = "";
        }
        
        if (!m_dataNode.has("data"))
        {
            // Pages without data leave m_affectedRowCount unchanged, and the return value reports
            // whether a count was read.
            return false;
        }
        
        m_rowArrayRef = m_dataNode.get("data");
        // The count comes from the first cell of the first row, and its type from the first entry
        // in columns.
        m_dataCellsArrayRef = m_rowArrayRef.get(0);
        final JsonNode updateCountNode = m_dataCellsArrayRef.get(0);
        
        // Get column metadata.
        PRUtils.validateJsonFieldExists(m_dataNode, "columns");
        final JsonNode columnNode = m_dataNode.get("columns").get(0);
        
        PRUtils.validateJsonFieldExists(columnNode, "type");
        final JsonNode typeNode = columnNode.get("type");

        // Return row count.
        switch (Presto.getType(typeNode.asText(), m_logger))
        {
            case java.sql.Types.BIGINT:
            case java.sql.Types.DOUBLE:
            {
                // Example: data [[5]] with a column type that maps to BIGINT gives 5. A DOUBLE
                // cell such as 5.0 is truncated to an int by intValue.
                m_affectedRowCount = updateCountNode.intValue();
                break;
            }

            case java.sql.Types.BOOLEAN:
            {
                // A boolean result counts as one affected row when true and zero when false.
                if (updateCountNode.asBoolean())
                {
                    m_affectedRowCount = 1;
                }
                else
                {
                    m_affectedRowCount = 0;
                }
                break;
            }

            default:
            {
                // Any other column type cannot be read as a count and raises an error.
                throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.ROWS_AFFECTED_PARSE_ERR.name());
            }
        }

        return true;
    }
    /// @}

    /// @name Private Members
    /// @brief Contains @c Object to be used for synchronization.
    /// @{
    private PrestoAPI m_api;
    /**
     * On the row-count path this flag is read and set under m_lockCancel, and it takes its value
     * from the API's cancel result.
     */
    private boolean m_hasBeenCanceled;
    /**
     * Volatile because cancelExecute writes it before acquiring m_lockCancel.
     */
    private volatile boolean m_isCancelWaiting;
    private boolean m_isDirectExecute;
    private boolean m_isParamsInitialized;
    /**
     * Fixed by the constructor from the query prefix. It decides whether calls go to the row-count
     * code or to the single PRResultSet.
     */
    private boolean m_isRowCount;
    /**
     * Indexed from zero, while each entry stores a one-based parameter index.
     */
    private ArrayList<ParameterMetadata> m_parameters;
    /**
     * Guards the sequence of requests and cancellation on the row-count path.
     */
    private final Object m_lockCancel = new Object();
    private ExecutionResults m_results;
    private PRStatement m_statement;
    private String m_query;
    private String m_preparedStatementName;
    private Settings m_settings;
    private int m_affectedRowCount;
    private DSISimpleRowCountResult m_rowCountResult;
    private ILogger m_logger;

    // State used while parsing execution responses.
    private JsonNode m_dataNode;
    private String m_nextUri;
    /**
     * Holds the data array of the last parsed page, with its first row kept in the field below.
     */
    private JsonNode m_rowArrayRef;
    private JsonNode m_dataCellsArrayRef;

    {
        // Runs before the constructor body, so m_results already exists when the constructor adds
        // to it.
        m_parameters = new ArrayList<ParameterMetadata>();
        m_results = new ExecutionResults();
    }
    /// @}
}
/// @}
