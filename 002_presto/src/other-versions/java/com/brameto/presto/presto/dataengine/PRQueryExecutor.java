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

import java.sql.Types;
import java.util.ArrayList;
import java.util.Map;

/**
 * An executor for Presto queries.
 * <p> Detects and handles DDL/DML queries that do not have a result set.
 */
public class PRQueryExecutor implements IQueryExecutor {
    /**
     * Cache of current query result data from Presto server.
     */
    private JsonNode m_dataNode;
    /**
     * The API object used to retrieve data from the Presto server.
     */
    private PrestoAPI m_api;
    /**
     * The number of affected rows.
     * <p> Defaults to -1.
     */
    private int m_affectedRowCount;
    /**
     * Reference to the first row of the data array in {@link #m_dataNode}.
     */
    private JsonNode m_dataCellsArrayRef;

    /**
     * Reference to the data array in {@link #m_dataNode}.
     */
    private JsonNode m_rowArrayRef;
    /**
     * Synchronizes cancel and execute.
     */
    private final Object m_lockCancel = new Object();
    /**
     * Set to true when this is cancelled.
     */
    private boolean m_hasBeenCanceled;
    /**
     * True if this waits to cancel.
     */
    private volatile boolean m_isCancelWaiting;
    /**
     * Metadata of the query parameters.
     */
    private ArrayList<ParameterMetadata> m_parameters;

    /**
     * True if the query is executed directly instead of through a prepared statement.
     */
    private boolean m_isDirectExecute;

    /**
     * Results of the execution.
     */
    private ExecutionResults m_results;

    /**
     * Storage for next Uri.
     */
    private String m_nextUri;
    /**
     * The query string for execution.
     */
    private String m_query;
    /**
     * The log for this object.
     */
    private ILogger m_logger;
    /**
     * Identifies prepared statements uniquely with custom names if needed.
     */
    private String m_preparedStatementName;

    /**
     * Owning statement; supplies the prepared-statement counter, the statistics provider and
     * update-type handling.
     */
    private PRStatement m_statement;

    /**
     * Represents RowCount to DSI result.
     */
    private DSISimpleRowCountResult m_rowCountResult;

    /**
     * Server capabilities here decide whether PREPARE is used.
     */
    private Settings m_settings;

    /**
     * Indicates if parameter metadata is already initialized.
     */
    private boolean m_isParamsInitialized;

    /**
     * Instantiate a query request manager.
     *
     * @param p_statement     Statement that is creating this object
     * @param p_query         Query string to execute.
     * @param p_isDirectQuery Indicate if query should execute immediately or use prepared
     *                        statements.
     * @throws ErrorException Thrown if error occurs.
     */
    public PRQueryExecutor(PRStatement p_statement, String p_query, boolean p_isDirectQuery)
            throws ErrorException {
        LogUtilities.logFunctionEntrance(p_statement.getLog(), p_statement, p_query);

        m_logger = p_statement.getLog();
        m_results = new ExecutionResults();
        m_affectedRowCount = -1;
        m_api = p_statement.getAPI();
        m_dataCellsArrayRef = null;
        m_hasBeenCanceled = false;
        m_isDirectExecute = p_isDirectQuery;
        m_isParamsInitialized = false;
        m_parameters = new ArrayList<ParameterMetadata>();
        m_isRowCount = false;
        m_nextUri = "";
        m_preparedStatementName = "";
        m_query = p_query.trim();
        m_settings = p_statement.getSettings();
        m_statement = p_statement;
        // Lower-cased once before translation; every prefix check uses this copy, so a select
        // query is classified by its original text.
        String queryTolower = m_query.toLowerCase();

        //Preprocess select queries.
        if (queryTolower.startsWith("select")) {
            m_query = PRQueryUtils.parseSelectQuery(m_query);
        }

        //Queries that return a row count instead of a result set.
        if (queryTolower.startsWith("create") ||
                queryTolower.startsWith("drop") ||
                queryTolower.startsWith("insert") ||
                queryTolower.startsWith("update") ||
                queryTolower.startsWith("delete") ||
                queryTolower.startsWith("alter table") ||
                queryTolower.startsWith("reset session") ||
                queryTolower.startsWith("set session") ||
                queryTolower.startsWith("prepare") ||
                queryTolower.startsWith("deallocate")) {
            // Row-count statements carry a -1 placeholder result until execute replaces the list.
            m_isRowCount = true;
            m_rowCountResult = new DSISimpleRowCountResult(-1);
            m_results.addRowCountResult(m_rowCountResult);
        }

        // Set execution strategy.
        if (!m_isDirectExecute &&
                m_settings.m_serverCapabilities.isPrepareSupported() &&
                (m_isRowCount || m_settings.m_serverCapabilities.isDescribeOutputSupported())) {
            m_preparedStatementName = "stmt" + m_statement.getPreparedStatementCounter();
            m_query = "PREPARE " + m_preparedStatementName + " FROM " + m_query;
            if (m_isRowCount) {
                // Result set for the PREPARE query; it is not kept.
                new PRResultSet(m_statement, m_query, m_isDirectExecute,
                        m_preparedStatementName);
            }
        }

        // Result-set queries own exactly one PRResultSet at index 0; cancelExecute, clearCancel
        // and execute read it from that position.
        if (!m_isRowCount) {
            m_results.addResultSet(
                    new PRResultSet(p_statement, m_query, m_isDirectExecute,
                            m_preparedStatementName));
        }
    }

    @Override
    public void cancelExecute() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        //Cancel rowcount query
        if (m_isRowCount) {
            // Mark that this cancel needs to wait for others.
            m_isCancelWaiting = true;
            // The waiting flag is raised before taking the lock. The polling loop in execute holds
            // the lock between requests, sees the flag there and calls wait(), which hands the
            // lock to this thread. Once inside, the flag is cleared, and the result of cancel()
            // decides whether execute stops at its next check.
            synchronized (m_lockCancel) {
                // Renounce waiting status. We have the lock.
                m_isCancelWaiting = false;

                m_hasBeenCanceled = m_api.cancel();

                // Notify all waiting objects we are done.
                m_lockCancel.notifyAll();
            }
        } else //Cancel resultset queries
        {
            ((PRResultSet) m_results.getResults().get(0).getResult()).cancel();
        }
    }

    @Override
    public void clearCancel() {
        LogUtilities.logFunctionEntrance(m_logger);

        // Resets both flags so a later execute of a row-count query is not stopped by an earlier
        // cancel.
        if (m_isRowCount) {
            m_hasBeenCanceled = false;
            m_isCancelWaiting = false;
        } else //Clear cancel of resultset queries
        {
            ((PRResultSet) m_results.getResults().get(0).getResult()).clearCancel();
        }
    }

    @Override
    public void clearPushedParamData() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /**
     * Sends the request to the Presto server and caches the resulting json in
     * {@link #m_dataNode}. Returns early if the execution has been canceled.
     *
     * @throws ErrorException Thrown if error occurs.
     */
    @Override
    public void execute(ExecutionContexts p_contexts, IWarningListener p_warningListener)
            throws BadDefaultParamException, ParsingException,
            ExecutingException, ErrorException, OperationCanceledException {
        LogUtilities.logFunctionEntrance(m_logger, p_contexts, p_warningListener);
        if (m_isRowCount) {
            // A fresh result list replaces the -1 placeholder from the constructor. So
            // getResults() reports -1 before execute and the parsed count after it. If the first
            // request is skipped because of a cancel, the list stays empty.
            m_results = new ExecutionResults();
            if (!m_preparedStatementName.isEmpty()) {
                // The query text is rebuilt from the statement name on every call, so each
                // execution sends "EXECUTE stmtN" with the current parameter values. USING is
                // appended only when the contexts carry parameters.
                m_query = "EXECUTE " + m_preparedStatementName;
                if (p_contexts.getMetadata().size() > 0) {
                    m_query += " USING "
                            + PRDataEngineUtils.constructParameterList(p_contexts, m_settings);
                }
            }

            synchronized (m_lockCancel) {
                if (!m_hasBeenCanceled) {
                    m_dataNode = m_api.execute(m_query);
                } else {
                    return;
                }
            }

            // Parse first and then begin processing loop if necessary.
            parseRowCount();
            // Follows nextUri pages until parseRowCount clears it. The cancel flag is checked
            // under the lock before every request.
            while (!m_nextUri.equals("")) {
                synchronized (m_lockCancel) {
                    //Wait for cancel to complete
                    if (m_isCancelWaiting) {
                        try {
                            // wait() releases m_lockCancel so cancelExecute can enter. After
                            // notifyAll this thread re-reads m_hasBeenCanceled and returns if the
                            // cancel succeeded. On interruption the interrupt flag is restored and
                            // polling goes on to the canceled check.
                            m_lockCancel.wait();
                        } catch (InterruptedException ie) {
                            // keep the interrupt for the caller.
                            Thread.currentThread().interrupt();
                        }
                    }

                    if (!m_hasBeenCanceled) {
                        m_dataNode = m_api.getNext(m_nextUri);
                    } else {
                        return;
                    }
                }
                parseRowCount();
            }
            // Construct rowCountResult.
            m_rowCountResult = new DSISimpleRowCountResult(m_affectedRowCount);
            m_results.addRowCountResult(m_rowCountResult);
        } else {
            ((PRResultSet) m_results.getResultItr().next().getResult()).execute(p_contexts);
        }
    }

    @Override
    public void finalizePushedParamData() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Parameters are described only for prepared statements and only once. The flag is set
        // even when nothing is described, so later calls return the same list, which stays empty
        // for direct queries.
        if (!m_preparedStatementName.isEmpty() &&
                0 == m_parameters.size() && !m_isParamsInitialized) {
            // Execute query to retrieve param count and types.
            PRResultSet results = new PRResultSet(m_statement,
                    "DESCRIBE INPUT " + m_preparedStatementName, true, "");
            results.execute(null);

            int paramId = 0;
            int paramType = 0;
            int paramTypePos = 0;

            while (results.doMoveToNextRow()) {
                try {
                    DataWrapper data = new DataWrapper();
                    results.getData(Presto.PR_DESC_INPUT_POS_COLUMN, Presto.PR_DEFAULT_OFFSET, -1, data);
                    if (!data.isNull()) {
                        switch (data.getType()) {
                            // The parameter position may be reported as BIGINT or INTEGER.
                            case Types.BIGINT:
                                // Positions are zero-based and parameter numbers one-based, so
                                // position 0 becomes parameter 1. Rows whose position is null are
                                // skipped.
                                paramId = data.getBigInt().intValue() + 1;
                                paramTypePos = Presto.PR_DESC_INPUT_TYPE_COLUMN;
                                break;
                            case Types.INTEGER:
                                paramId = data.getInteger().intValue() + 1;
                                paramTypePos = Presto.PR_DESC_INPUT_TYPE_COLUMN;
                                break;
                            default:
                                //Should never get here, here for verification purposes
                                throw PRDriver.s_PRMessages
                                        .createGeneralException(
                                                PRMessageKey.DESC_INPUT_COLUMN_TYPE_ERR.name(),
                                                PRQueryUtils.getSQLTypeName(data.getType()));
                        }

                        results.getData(paramTypePos, Presto.PR_DEFAULT_OFFSET, -1, data);
                        // Describe only provides type
                        paramType = Presto.getType(data.getObject().toString());
                        ParameterMetadata param = new ParameterMetadata(paramId,
                                ParameterType.INPUT, paramType);
                        m_parameters.add(param);

                    }
                } catch (ErrorException exception) {
                    throw exception;
                } catch (Exception othExcep) {
                    throw new GeneralException(othExcep.getLocalizedMessage(), 0, othExcep);
                }

            }
        }
        m_isParamsInitialized = true;
        return m_parameters;
    }

    @Override
    public int getNumParams() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Zero until getMetadataForParameters has filled the list.
        return m_parameters.size();
    }

    @Override
    public ExecutionResults getResults() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_results;
    }

    @Override
    public void pushParamData(int p_parameterNumber, ParameterInputValue p_data) throws
            BadDefaultParamException, ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, p_parameterNumber, p_data);
    }

    @Override
    public void pushMappedParamTypes(Map<Integer, TypeMetadata> p_paramsData)
            throws ErrorException {
        // Replace the parameter metadata with the mapped types, using default sizes for
        // character and binary types.
        ParameterMetadata param = null;
        long size = 0;
        for (Map.Entry<Integer, TypeMetadata> entry : p_paramsData.entrySet()) {
            Integer paramNo = entry.getKey();
            short typeId = entry.getValue().getType();
            if (PRUtils.isCharType(typeId)) {
                size = 2048L;
            } else if (PRUtils.isVarcharType(typeId)) {
                size = 255L;
            } else if (TypeUtilities.isBinaryType(typeId)) {
                size = Presto.BINARY_LENGTH;
            } else {
                size = 0;
            }
            param = new ParameterMetadata(paramNo.intValue() + 1, ParameterType.INPUT,
                    entry.getValue(), size, null, true,
                    Nullable.NULLABLE);
            // set() needs an entry at index paramNo already, so getMetadataForParameters must have
            // filled the list; a key at or beyond its size throws IndexOutOfBoundsException. Keys
            // are zero-based and stored parameter numbers one-based.
            m_parameters.set(paramNo, param);
        }
    }

    /**
     * Parses row count from executed API and handles flow of API data from server.
     *
     * @throws ErrorException Thrown by PRUtils.parseError or if the row count can't be parsed.
     * @return True, if the row count was parsed from data in the API response.
     */
    private boolean parseRowCount() throws ErrorException {
        assert m_dataNode != null;

        // Process stats even if there is no data.
        if (null != m_statement.getStatisticsProvider() && m_dataNode.has("stats")) {
            m_statement.getStatisticsProvider().processQueryStats(m_dataNode.get("stats"),
                    m_api.getQueryID());
        }

        if(m_dataNode.has("error")) {
            // nextUri is cleared before PRUtils.parseError so the polling loop asks for no further
            // page when that call throws.
            m_nextUri = "";
            PRUtils.parseError(m_dataNode, m_logger);
        }

        // Cache nextUri for efficient processing.
        if (m_dataNode.has("nextUri")) {
            m_nextUri = m_dataNode.get("nextUri").asText();
        } else // DDL/DML statements
        {
            // A response without nextUri is the last page; any updateType is handed to the
            // statement before polling ends.
            if (m_dataNode.has("updateType")) {
                m_statement.processUpdateType(m_dataNode);
            }
            m_nextUri = "";
        }

        //Leave if no data to parse.
        if (!m_dataNode.has("data")) {
            return false;
        }
        // Parse to retrieve affected row count.
        m_rowArrayRef = m_dataNode.get("data");
        // Only the first cell of the first row and the type of the first column are read; the
        // count is a single value.
        m_dataCellsArrayRef = m_rowArrayRef.get(0);
        JsonNode tempData = m_dataCellsArrayRef.get(0);
        PRUtils.validateJsonFieldExists(m_dataNode, "columns");
        JsonNode columns = m_dataNode.get("columns");
        JsonNode tempColumn = columns.get(0);
        PRUtils.validateJsonFieldExists(tempColumn, "type");
        String columnType = tempColumn.get("type").asText();
        int sqlType = Presto.getType(columnType);
        switch (sqlType) {
            case Types.BIGINT:
                // Jackson's intValue() narrows to int, and for a DOUBLE cell it drops the
                // fraction, e.g. 3.0 gives 3. A boolean result counts as 1 or 0 rows.
                m_affectedRowCount = tempData.intValue();
                break;
            case Types.BOOLEAN:
                if (tempData.asBoolean()) {
                    m_affectedRowCount = 1;
                } else {
                    m_affectedRowCount = 0;
                }
                break;
            case Types.DOUBLE:
                m_affectedRowCount = tempData.intValue();
                break;
            default:
                //Should never get here, but check just to be sure
                throw PRDriver.s_PRMessages
                        .createGeneralException(PRMessageKey.ROWS_AFFECTED_PARSE_ERR.name());
        }
        return true;
    }

    /**
     * True when the statement text starts with one of the row-count prefixes; it decides which
     * branch cancelExecute, clearCancel and execute take.
     */
    private boolean m_isRowCount;
}
