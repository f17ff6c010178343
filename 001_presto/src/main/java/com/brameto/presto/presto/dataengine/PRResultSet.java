package com.brameto.presto.presto.dataengine;

import com.brameto.presto.dsi.dataengine.impl.DSISimpleArray;
import com.brameto.presto.dsi.dataengine.impl.DSISimpleResultSet;
import com.brameto.presto.dsi.dataengine.interfaces.IColumn;
import com.brameto.presto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.presto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.dsi.dataengine.utilities.Nullable;
import com.brameto.presto.dsi.dataengine.utilities.Searchable;
import com.brameto.presto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.presto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.presto.dsi.dataengine.utilities.Updatable;
import com.brameto.presto.dsi.exceptions.IncorrectTypeException;
import com.brameto.presto.dsi.exceptions.InvalidArgumentException;
import com.brameto.presto.dsi.exceptions.NumericOverflowException;
import com.brameto.presto.dsi.exceptions.OperationCanceledException;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.brameto.presto.presto.PRUtils;
import com.brameto.presto.presto.Presto;
import com.brameto.presto.presto.client.PrestoAPI;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;
import com.brameto.presto.support.exceptions.GeneralException;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PR implementation of Result Set object. It handles retrieving/parsing the
 * result and providing iteration over rows in the result, and populating
 * metadata.
 */
public class PRResultSet extends DSISimpleResultSet {
  // Constant indexes of metadata columns.
  // Column names.
  private static final int PR_COLUMN_NAME_INDEX = 0;
  // Column schema names.
  private static final int PR_SCHEMA_INDEX = 2;
  // Column types.
  private static final int PR_TYPE_INDEX = 4;

  private final PRStatement m_statement;

  private PrestoAPI m_api;
  // Variables related to the JSON parsing, where m_rowArrayRef is the reference to the head of the data array
  // and m_dataCellsArrayRef is the reference to the beginning of the array detailing the row at index
  // m_currentChunkRowIndex.
  private JsonNode m_dataNode;
  /**
   * A chunk fetched ahead, either by the worker thread or synchronously in doMoveToNextRow. It is
   * consumed once and then set back to null.
   */
  private JsonNode m_cachedDataNode;
  private int m_currentChunkRowIndex;
  private JsonNode m_dataCellsArrayRef;
  private JsonNode m_rowArrayRef;
  private int m_numElements;
  private ILogger m_log;
  private Settings m_settings;
  private boolean m_isDirectExecute;
  private boolean m_hasBeenPrepared;
  private boolean m_hasBeenCanceled;
  // Used while the current statement is forking a thread.
  private volatile boolean m_isCancelWaiting;
  private final Object m_lockCancel = new Object();

  // The current query to execute.
  private String m_query;
  // The metadata information about each column.
  private ArrayList<ColumnMetadata> m_columns = new ArrayList<ColumnMetadata>();
  // URI used to fetch more data.
  private String m_nextUri;
  // Handles multithreading by fetching data on a new thread while the
  // current thread gets the info from the previous chunk.
  private PRQueryWork m_work;
  private String m_preparedStatementName;
  private boolean m_isFetchComplete;
  /**
   * m_isThreadQueued and m_isFetchComplete are changed only while holding m_lock.
   */
  private boolean m_isThreadQueued;
  private final Object m_lock = new Object();

  /**
   * Creates a PRResultSet using the API provided by the given connection to
   * execute the query provided and populate the results from that query.
   */
  public PRResultSet(PRStatement statement,
                     String query,
                     boolean isDirectExecute,
                     String preparedStatementName) throws ErrorException {
    LogUtilities.logFunctionEntrance(statement.getLog(), statement, query);
    m_statement = statement;
    m_api = statement.getAPI();
    m_query = query;
    m_work = new PRQueryWork(this, m_api);
    m_currentChunkRowIndex = 0;
    m_dataCellsArrayRef = null;

    m_isDirectExecute = isDirectExecute;
    m_isFetchComplete = false;
    m_hasBeenCanceled = false;
    m_hasBeenPrepared = false;
    m_isThreadQueued = false;
    m_log = statement.getLog();
    m_nextUri = "";

    m_preparedStatementName = preparedStatementName;

    m_rowArrayRef = null;
    m_settings = statement.getSettings();

    // With direct execution nothing runs here; the caller must call execute before reading rows.
    if (!m_isDirectExecute) {
      // If we're running a prepared statement, we run the query directly.
      // Otherwise we need to populate the columns info from the kind of statement.
      if (m_preparedStatementName.isEmpty()) {
        String trimmedQuery = m_query.trim(); // Trim surrounding whitespace
        TypeMetadata stringTypeMetadata = TypeMetadata.createTypeMetadata(Types.VARCHAR);
        TypeMetadata boolTypeMetadata = TypeMetadata.createTypeMetadata(Types.BOOLEAN);
        final int trimmedQueryLength = trimmedQuery.length();
        // The prefix test matches only all-upper or all-lower keywords, so a mixed-case "Select"
        // builds no metadata here; the columns then come from the first server response.
        if (isStringBeginsWith("SELECT", "select", trimmedQuery, trimmedQueryLength)) {
          // Wrapping the statement in a zero-row outer query gets the server to return its column
          // list without any rows, so metadata is available before the real execution. For
          // example, "select a from t" becomes "SELECT * FROM (select a from t) T LIMIT 0". The
          // original text is restored right after.
          m_query = "SELECT * FROM (" + trimmedQuery + ") T LIMIT 0";
          execute(null);
          doCloseCursor();
          m_query = trimmedQuery;
        } else if (isStringBeginsWith("DESCRIBE", "describe", trimmedQuery, trimmedQueryLength)||
                   isStringBeginsWith("SHOW COLUMNS", "show columns", trimmedQuery, trimmedQueryLength)) {
          // Statements with a fixed output shape get their column list without a round trip.
          // Execute clears this list for unprepared statements, so the server's columns take its
          // place once the query runs.
          createCharacterColumnMetadata(stringTypeMetadata, "Column");
          createCharacterColumnMetadata(stringTypeMetadata, "Type");
          createCharacterColumnMetadata(stringTypeMetadata, "Comment");
        } else if (isStringBeginsWith("EXPLAIN", "explain", trimmedQuery, trimmedQueryLength)) {
          createCharacterColumnMetadata(stringTypeMetadata, "Query Plan");
        } else if (isStringBeginsWith("SHOW CATALOGS", "show catalogs", trimmedQuery, trimmedQueryLength)) {
          createCharacterColumnMetadata(stringTypeMetadata, "Catalog");
        } else if (isStringBeginsWith("SHOW FUNCTIONS", "show functions", trimmedQuery, trimmedQueryLength)) {
          createCharacterColumnMetadata(stringTypeMetadata, "Function");
          createCharacterColumnMetadata(stringTypeMetadata, "Return Type");
          createCharacterColumnMetadata(stringTypeMetadata, "Argument Types");
          createCharacterColumnMetadata(stringTypeMetadata, "Function Type");
          createCharacterColumnMetadata(boolTypeMetadata, "Deterministic");
          createCharacterColumnMetadata(stringTypeMetadata, "Description");
        } else if (isStringBeginsWith("SHOW SCHEMAS", "show schemas", trimmedQuery, trimmedQueryLength)) {
          createCharacterColumnMetadata(stringTypeMetadata, "Schema");
        } else if (isStringBeginsWith("SHOW SESSION", "show session", trimmedQuery, trimmedQueryLength)) {
          createCharacterColumnMetadata(stringTypeMetadata, "Name");
          createCharacterColumnMetadata(stringTypeMetadata, "Value");
          createCharacterColumnMetadata(stringTypeMetadata, "Default");
          createCharacterColumnMetadata(stringTypeMetadata, "Type");
          createCharacterColumnMetadata(stringTypeMetadata, "Description");
        } else if (isStringBeginsWith("SHOW TABLES", "show tables", trimmedQuery, trimmedQueryLength)) {
          createCharacterColumnMetadata(stringTypeMetadata, "Table");
        }
      } else {
        // m_hasBeenPrepared is still false during this call. Execute therefore sends m_query as
        // given instead of building an EXECUTE statement, and initializeColumns takes the DESCRIBE
        // OUTPUT path. Later calls to execute build "EXECUTE name".
        execute(null);
        m_hasBeenPrepared = true;
      }
    }
  }

  @Override
  public void close() {
    LogUtilities.logFunctionEntrance(m_statement.getLog());
  }

  public void fetchComplete() {
    // Handle the concurrency between multiple threads.
    synchronized (m_lock) {
      // This runs on the worker thread. m_nextUri is cleared here, so after a worker fetch the
      // next URI comes back only once the cached node has been parsed.
      m_cachedDataNode = m_work.getDataNode();
      m_isFetchComplete = true;
      m_nextUri = "";
      // Only handleQueuedThread waits on m_lock, and it rechecks m_isFetchComplete in a loop, so
      // notify is enough.
      m_lock.notify();
    }
  }

  /**
   * Cancels the Result Set by cancelling the query executing and clearing
   * the result set.
   */
  void cancel() throws ErrorException {
    // The flag is raised before blocking on the lock. An executing thread that sees it calls wait,
    // which releases m_lockCancel so this thread can get in.
    m_isCancelWaiting = true;
    synchronized (m_lockCancel) {
      m_isCancelWaiting = false;
      // m_hasBeenCanceled takes the result of the server cancel. notifyAll wakes the waiting
      // executor, which then throws if the cancel succeeded.
      m_hasBeenCanceled = m_api.cancel();
      m_lockCancel.notifyAll();
    }
  }

  /**
   * Allows this statement to be used after successful cancellation.
   */
  public void clearCancel() {
    LogUtilities.logFunctionEntrance(m_log);
    m_hasBeenCanceled = false;
    m_isCancelWaiting = false;
  }

  /**
   * Executes the query stored in this Result Set to populate the result set.
   * @exception  ErrorException
   *
   */
  void execute(ExecutionContexts executionContexts) throws ErrorException {
    LogUtilities.logFunctionEntrance(m_log);
    if (!m_preparedStatementName.isEmpty() && m_hasBeenPrepared && !m_isDirectExecute) {
      // Reset the result set object's state.
      m_columns.clear();
      m_currentChunkRowIndex = 0;
      m_dataCellsArrayRef = null;
      m_isFetchComplete = false;
      m_hasBeenCanceled = false;
      m_isThreadQueued = false;
      m_nextUri = "";
      m_rowArrayRef = null;
      m_numElements = 0;
      m_query = "EXECUTE " + m_preparedStatementName;
      // executionContexts is dereferenced here, so every call made after preparation must pass a
      // non-null value. The constructor's execute(null) never reaches this branch.
      if (executionContexts.getMetadata().size() > 0) {
        m_query = m_query + " USING " +
                  PRDataEngineUtils.constructParameterList(executionContexts, m_settings, m_log);
      }
    }
    // Columns are rebuilt from the first response, because parseDataString fills them only while
    // the list is empty.
    if (m_preparedStatementName.isEmpty()) {
      m_columns.clear();
    }

    synchronized (m_lockCancel) {
      // Stop if the query has been canceled.
      if (m_hasBeenCanceled) {
        throw new OperationCanceledException(Presto.PR_ERROR, PRMessageKey.QUERY_CANCELED_ERR.name());
      }
      // The request is sent while holding the cancel lock, so a cancel cannot slip in between the
      // canceled check and the request.
      m_dataNode = m_api.execute(m_query);
    }
    m_log.logInfo("simba.com.dataengine", "PRResultSet", "execute", "Query" + m_query);

    // The initial query returned data already.
    if (parseDataString()) {
      // Any additional rows are fetched later.
      return;
    } else {
      if (m_nextUri.equals("")) {
        // There is nothing more to fetch.
        return;
      } else {
        // This polls until a response has data or no nextUri remains. The cancel checks run before
        // each request.
        while (true) {
          synchronized (m_lockCancel) {
            // Wait for a pending cancel to finish.
            if (m_isCancelWaiting) {
              try {
                m_lockCancel.wait();
              } catch (InterruptedException e) {
                // Set the interrupt flag.
                Thread.currentThread().interrupt();
              }
            }
            if (m_hasBeenCanceled) {
              throw new OperationCanceledException(Presto.PR_ERROR, PRMessageKey.QUERY_CANCELED_ERR.name());
            }

            m_dataNode = m_api.getNext(m_nextUri);
          }
          if (parseDataString()) {
            // Wait here, releasing the lock, to allow cancel thread to aquire it for cancel.
            synchronized (m_lockCancel) {
              if (m_isCancelWaiting) {
                try {
                  // The wait is bounded to 50 ms, so a cancel that has raised its flag but not yet
                  // run cannot stall the executor indefinitely.
                  m_lockCancel.wait(50);
                } catch (InterruptedException e) {
                  // Set the interrupt flag.
                  Thread.currentThread().interrupt();
                }
              }
              if (m_hasBeenCanceled) {
                throw new OperationCanceledException(Presto.PR_ERROR, PRMessageKey.QUERY_CANCELED_ERR.name());
              }
              // Start fetching more rows on a worker thread.
              enqueueFetch();
            }
            break;
          }
          if (m_nextUri.equals("")) {
            // No data and nothing more to fetch.
            return;
          }
        }
      }
    }
  }

  /**
   * Gets the update count of this result set, which is always -1 as the
   * row count is not known.
   */
  @Override
  public long getRowCount() {
    LogUtilities.logFunctionEntrance(m_statement.getLog());
    return -1;
  }

  /**
   * Gets the column metadata describing the metadata of all columns of this
   * Result Set.
   */
  @Override
  public ArrayList<ColumnMetadata> getSelectColumns() {
    LogUtilities.logFunctionEntrance(m_statement.getLog());
    return m_columns;
  }

  @Override
  public boolean hasRowCount() {
    LogUtilities.logFunctionEntrance(m_statement.getLog());
    return false;
  }

  /**
   * Parses data from a JSON node
   * @param node input json
   * @param md where data is of type MAP or ARRAY
   * @throws ErrorException
   * @throws IOException
   */
  private Object parseFromJsonNode(JsonNode node, IColumn md) throws ErrorException, IOException {
    LogUtilities.logFunctionEntrance(m_log);
    short type = md.getTypeMetadata().getType();
    switch (type) {
      case Types.JAVA_OBJECT:
        String typeName = md.getTypeMetadata().getTypeName().toUpperCase();
        if (typeName.startsWith("MAP")) {
          short keyType = md.getTypeMetadata().getNestedColumnList().get(0).getTypeMetadata().getType();
          String keyTypeName = md.getTypeMetadata().getNestedColumnList().get(0).getTypeMetadata().getTypeName();

          // Unsupported data type as key is ARRAY or MAP
          if ((Types.ARRAY == keyType || Types.JAVA_OBJECT == keyType)) {
          throw PRDriver.s_PRMessages.createGeneralException(
              PRMessageKey.INVALID_COLUMN_TYPE.name(),
              "Unsuported data type " + keyTypeName + " as key in MAP");
          }

          Map<Object, Object> jsonMap = new HashMap<Object, Object>();
          for (int i = 0; i < node.size(); i++) {
            Iterator<Map.Entry<String, JsonNode>> fieldsIter = node.fields();
            ObjectMapper mapper = new ObjectMapper();
            while (fieldsIter.hasNext()) {
              Map.Entry<String, JsonNode> field = fieldsIter.next();
              // JSON object keys are always text. Each key is turned back into a node so it can be
              // parsed by the key column's type, like any other value.
              JsonNode keyNode = mapper.valueToTree(field.getKey());
              Object key = parseFromJsonNode(keyNode, md.getTypeMetadata().getNestedColumnList().get(0));
              Object value = parseFromJsonNode(field.getValue(), md.getTypeMetadata().getNestedColumnList().get(1));
              jsonMap.put(key, value);
            }
          }
          return jsonMap;
        }
        else if (typeName.startsWith("ROW")) {
          // ROW values arrive as a positional JSON array. Element i pairs with nested column i,
          // and LinkedHashMap keeps that field order.
          Map<Object, Object> jsonRow = new LinkedHashMap<Object, Object>();
          for (int i = 0; i < node.size(); i++) {
            JsonNode jNode = node.get(i);
              Object fieldName = md.getTypeMetadata().getNestedColumnList().get(i).getName();
              Object value = parseFromJsonNode(jNode, md.getTypeMetadata().getNestedColumnList().get(i));
              jsonRow.put(fieldName, value);
        }
          return jsonRow;
      }

        else if (typeName.startsWith("IPADDRESS") ||
            typeName.startsWith("IPPREFIX") ||
            typeName.startsWith("UUID")) {
          return node.asText();
        }

        else if (typeName.startsWith("HYPERLOGLOG") ||
            typeName.startsWith("P4HYPERLOGLOG") ||
            typeName.startsWith("KHYPERLOGLOG") ||
            typeName.startsWith("QDIGEST")) {
          return node.binaryValue();
        }

      // JAVA_OBJECT types not matched above fall through to the generic text conversion after the
      // switch.
      break;
      case Types.ARRAY:
        ArrayList<Object> jsonArray = new ArrayList<Object>();
        for (int i = 0; i < node.size(); i++) {
          jsonArray.add(parseFromJsonNode(node.get(i),
                                          md.getTypeMetadata().getNestedColumnList().get(0)));
        }
        // Arrays are returned as Object[], one element per JSON element, each parsed by the single
        // nested element type.
        return jsonArray.toArray();
    }
    String typeName = md.getTypeMetadata().getTypeName();
    // For VARBINARY, Jackson's binaryValue decodes the text node as Base64.
    return (Types.VARBINARY == type) ? node.binaryValue() :
    PRDataEngineUtils.convertStringToSQLType(node.asText(), typeName, m_log);
}

  /**
   * Gets the cell value from the current row at the given column index.
   */
  @Override
  public boolean getData(int columnIndex,
                         long offset,
                         long length,
                         DataWrapper data) throws ErrorException {
    LogUtilities.logFunctionEntrance(m_log, columnIndex, offset, length);

    // columnIndex is zero-based into both the row array and m_columns. m_dataCellsArrayRef is set
    // only by a successful doMoveToNextRow, so this must not run before one.
    JsonNode columnAtIndex = m_dataCellsArrayRef.get(columnIndex);
    short dataType = m_columns.get(columnIndex).getTypeMetadata().getType();

    // Jackson returns null for an index past the end of the row, so missing trailing cells are
    // reported as NULL, the same as explicit nulls.
    if (columnAtIndex == null || columnAtIndex.isNull()) {
      // Pass the data type so the wrapper knows which type of null to set.
      data.setNull(dataType);
      return false;
    }

    // Output the cell value based on its type.
    switch(dataType) {
      // False is returned for every fixed-size type; only the character path forwards
      // outputString's result, which depends on offset and length.
      case Types.JAVA_OBJECT:
        try {
          Object result = parseFromJsonNode(columnAtIndex,  m_columns.get(columnIndex));
          data.setData(Types.JAVA_OBJECT, result);
        } catch (IncorrectTypeException|IOException e) {
          throw PRDriver.s_PRMessages.createGeneralException(
              PRMessageKey.UNKNOWN_TYPE_ERR.name(), e.getMessage());
        }
        return false;
      case Types.ARRAY:
        try {
          ColumnMetadata md = m_columns.get(columnIndex);
          Object array = parseFromJsonNode(columnAtIndex, md);
          DSISimpleArray simplearray = new DSISimpleArray(array, md);
          data.setArray(simplearray);
        } catch (IOException e) {
          throw PRDriver.s_PRMessages.createGeneralException(
              PRMessageKey.UNKNOWN_TYPE_ERR.name(), e.getMessage());
        }

        return false;
      case Types.BOOLEAN:
        data.setBoolean(columnAtIndex.asBoolean());
        return false;

      case Types.TIMESTAMP: {
        String timestampString = columnAtIndex.asText();
        boolean isNegative = false;
        // The sign of a negative year is removed so the hyphen searches find the date separators.
        // It is applied again when the year is passed on.
        if (timestampString.charAt(0) == '-') {
          isNegative = true;
          timestampString = timestampString.substring(1);
        }


        int firstHyphen = timestampString.indexOf("-");
        int secondHyphen = timestampString.indexOf("-", firstHyphen + 1);
        int firstSpace = timestampString.indexOf(" ", secondHyphen + 1);
        int firstColon = timestampString.indexOf(":", firstSpace + 1);
        int secondColon = timestampString.indexOf(":", firstColon + 1);
        // The date part has no dot, so searching from the start finds the fractional-second
        // separator.
        int firstDecimalPoint = timestampString.indexOf(".");

        // For "2020-03-05 10:15:30.123" this yields year 2020, month 3, day 5, hour 10, minute 15
        // and second 30. The fraction "123" is padded to "123000000" nanoseconds.
        int year = Integer.valueOf(timestampString.substring(0, firstHyphen).trim());
        int month = Integer.valueOf(timestampString.substring(firstHyphen + 1, secondHyphen).trim());
        int day = Integer.valueOf(timestampString.substring(secondHyphen + 1, firstSpace).trim());
        int hour = Integer.valueOf(timestampString.substring(firstSpace + 1, firstColon).trim());
        int minute = Integer.valueOf(timestampString.substring(firstColon + 1, secondColon).trim());
        int second;
        int nanoseconds;
        if (firstDecimalPoint == -1) {
          second = Integer.valueOf(timestampString.substring(secondColon + 1).trim());
          nanoseconds = 0;
        }
        else {
          second = Integer.valueOf(timestampString.substring(secondColon + 1, firstDecimalPoint));
          String nanosecondsString = timestampString.substring(firstDecimalPoint + 1).trim();
          while (nanosecondsString.length() < 9) {
            nanosecondsString = nanosecondsString + "0";
          }
          // Digits past the nanoseconds are dropped
          nanoseconds = Integer.valueOf(nanosecondsString.substring(0, 9));
        }

        // setTimestamp receives a zero-based month, so March is passed as 2.
        month--;
        if (isNegative) {
          data.setTimestamp(year * -1, month, day, hour, minute, second, nanoseconds);
        }
        else {
          data.setTimestamp(year, month, day, hour, minute, second, nanoseconds);
        }
        return false;
      }
      case Types.TIME: {
        // For "10:15:30.5" this gives hour 10, minute 15, second 30 and 500000000 nanoseconds.
        String timeString = columnAtIndex.asText();
        int firstColon = timeString.indexOf(":");
        int secondColon = timeString.indexOf(":", firstColon + 1);
        int firstDecimalPoint = timeString.indexOf(".");

        int hour = Integer.valueOf(timeString.substring(0, firstColon).trim());
        int minute = Integer.valueOf(timeString.substring(firstColon + 1, secondColon).trim());
        int second;
        int nanoseconds;
        if (firstDecimalPoint == -1) {
          second = Integer.valueOf(timeString.substring(secondColon + 1).trim());
          nanoseconds = 0;
        }
        else {
          second = Integer.valueOf(timeString.substring(secondColon + 1, firstDecimalPoint));
          String nanosecondsString = timeString.substring(firstDecimalPoint + 1).trim();
          while (nanosecondsString.length() < 9) {
            nanosecondsString = nanosecondsString + "0";
          }
          // Digits past the nanoseconds are dropped
          nanoseconds = Integer.valueOf(nanosecondsString.substring(0, 9));
        }
        data.setTime(hour, minute, second, nanoseconds);
        return false;
      }
      case Types.DATE:
        // Date.valueOf accepts only yyyy-[m]m-[d]d text and throws IllegalArgumentException
        // otherwise.
        data.setDate(Date.valueOf(columnAtIndex.asText()));
        return false;
      case Types.BIGINT:
        data.setBigInt(columnAtIndex.longValue());
        return false;
      case Types.INTEGER:
        data.setInteger(columnAtIndex.longValue());
        return false;
      case Types.SMALLINT:
        data.setSmallInt(columnAtIndex.intValue());
        return false;
      case Types.TINYINT:
        data.setTinyInt(columnAtIndex.shortValue());
        return false;
      case Types.REAL:
        data.setReal(columnAtIndex.floatValue());
        return false;
      case Types.DOUBLE:
        data.setDouble(columnAtIndex.asDouble());
        return false;
      case Types.DECIMAL: {
        // Building from text keeps the exact decimal digits instead of going through a double.
        data.setDecimal(new BigDecimal(columnAtIndex.asText()));
        return false;
      }
      case Types.CHAR: {
        // fall through
      }
      case Types.VARCHAR: {
        // Convert the cell value to a string and throw it to the wrapper.
        try {
          // If we are somehow have an array type marked as a String type, handle it the same way.
          if (columnAtIndex.isArray() || columnAtIndex.isObject()) {
            // Jackson's asText returns an empty string for container nodes, so arrays and objects
            // are sent as their JSON text.
            return DSITypeUtilities.outputString(columnAtIndex.toString(), data, offset, length, dataType);
          }
          return DSITypeUtilities.outputString(columnAtIndex.asText(), data, offset, length, dataType);
        } catch (IncorrectTypeException e) {
          LogUtilities.logError(e, m_statement.getLog());
        }
        return false;
      }
      case Types.VARBINARY:
          try {
            data.setVarBinary(columnAtIndex.binaryValue());
          } catch (IOException e) {
              throw PRDriver.s_PRMessages.createGeneralException(
                  PRMessageKey.DATA_VARBINARY_ERR.name(), e.getMessage());
          }
          return false;
      default:
        throw PRDriver.s_PRMessages.createGeneralException(
          PRMessageKey.UNKNOWN_TYPE_ERR.name(), m_columns.get(columnIndex).getTypeMetadata().getTypeName());
    }
  }

  public String getPreparedStatementName() {
    return m_preparedStatementName;
  }

  @Override
  protected void doCloseCursor() {
    LogUtilities.logFunctionEntrance(m_statement.getLog());
  }

  // Intended for use when hasMoreRows is being called prior to moveToNextRow
  // being called on this result set for the first time. Checks if a row exists.
  @Override
  public boolean hasMoreRows() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_log);
    // Rows remain in the current chunk; the check at the end reports them.
    if (m_currentChunkRowIndex < m_numElements) {
      // We have more rows in the current chunk.
    } else {
      if (m_nextUri.equals("") || m_isThreadQueued) {
        // It may be that this is the last chunk, and we have never sent
        // a fetch request.

        if (m_isThreadQueued) {
          // This blocks until the prefetch finishes. It leaves m_nextUri empty and the result in
          // m_cachedDataNode.
          handleQueuedThread();
        }

        if (m_cachedDataNode == null) {
          if (m_nextUri.equals("")){
            // This is the last chunk and we returned no data.
            return false;
          }
          m_dataNode = m_api.getNext(m_nextUri);
        } else {
          // Use the chunk fetched by the worker thread.
          m_dataNode = m_cachedDataNode;
          m_cachedDataNode = null;
        }

        // Parsing resets the chunk row index to 0 without consuming a row, so the next
        // doMoveToNextRow starts at this chunk's first row.
        if (parseDataString()) {
          // We now have another set of rows, but the current
          // chunk pointer hasn't moved, so don't queue another
          // thread
          return true;
        } else {
          // We have no data for this chunk, so queue the next fetch
          // if there is another chunk.
          if (m_nextUri.equals("")) {
            return false;
          } else {
            // Each empty chunk adds one level of recursion until a chunk has data or no nextUri
            // remains.
            enqueueFetch();
            // Call hasMoreRows again using recursion, now that we have enqueued the next fetch.
            return hasMoreRows();
          }
        }

      } else {
        // Fetch the more data to be presented to the user.
        m_dataNode = m_api.getNext(m_nextUri);
        if (parseDataString()) {
          // We now have another set of rows, but the current
          // chunk pointer hasn't moved, so don't queue another
          // thread
          return true;
        } else {
          if (m_nextUri.equals("")) {
            return false;
          } else {
            // Call hasMoreRows again using recursion, now that we have parsed the data string.
            return hasMoreRows();
          }
        }
      }
    }

    // m_rowArrayRef stays null until some response has carried a data array.
    if(m_rowArrayRef == null) {
        return false;
    } else {
        return true;
    }
  }

  @Override
  protected boolean doMoveToNextRow() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_log);
    // No chunk with data was ever parsed, so there is nothing to move to.
    if (m_rowArrayRef == null) {
      return false;
    }

    if (m_currentChunkRowIndex < m_numElements) {
      // We have more rows in the current chunk.
      // Get the array of column data for the new row from the m_dataCellsArray.
    } else {
      if (m_isThreadQueued) {
        handleQueuedThread();
      }
      // Without a prefetched chunk, the next one is fetched synchronously into the cache, so both
      // cases take the same path below.
      if (m_cachedDataNode == null){
        // We need to get the next data chunk
        if (m_nextUri.equals("")){
          // This is the last chunk. There are no more rows to be read.
          return false;
        }

        m_cachedDataNode = m_api.getNext(m_nextUri);
      }

      m_dataNode = m_cachedDataNode;
      m_cachedDataNode = null;
      if(parseDataString()) {
        // Got another chunk with data, queue a request for the next chunk.
        enqueueFetch();
      } else {
        // This is the last chunk with no data.
        if (m_nextUri.equals("")){
          return false;
        }

        // Call doMoveToNextRow again using recursion, now that we are on a new chunk.
        enqueueFetch();
        return doMoveToNextRow();
      }
    }
    // The row index is advanced after the read, so it always names the next unread row of the
    // chunk.
    m_dataCellsArrayRef = m_rowArrayRef.get(m_currentChunkRowIndex);
    m_currentChunkRowIndex = m_currentChunkRowIndex + 1;
    return true;
  }

  /**
   * Initializes a ColumnMetadata object with the given name and type.
   */
  private void createCharacterColumnMetadata(TypeMetadata typeMetadata, String columnName) throws GeneralException {
    LogUtilities.logFunctionEntrance(m_log);
    ColumnMetadata columnMetadata = new ColumnMetadata(typeMetadata);
    columnMetadata.setName(columnName);
    columnMetadata.setLabel(columnMetadata.getName());
    columnMetadata.setNullable(Nullable.NULLABLE);
    try {
      // Despite the method name, BOOLEAN is also accepted; it gets no column length.
      if (PRUtils.isCharType(typeMetadata.getType())) {
        columnMetadata.setColumnLength(Presto.CHAR_LENGTH);
      } else if (PRUtils.isVarcharType(typeMetadata.getType())) {
        columnMetadata.setColumnLength(Presto.VARCHAR_LENGTH);
      } else if (Types.BOOLEAN != typeMetadata.getType()) {
        // Only CHAR, VARCHAR and BOOLEAN (which has no length) types are supported.
        throw new InvalidArgumentException(Presto.PR_ERROR, "typeMd");
      }
    } catch (NumericOverflowException e) {
      throw new GeneralException(e.getLocalizedMessage(), 0, e);
    }
    m_columns.add(columnMetadata);
  }

  private void enqueueFetch() {
      synchronized (m_lock) {
        // With no next URI there is nothing to prefetch and no worker is started.
        if (m_nextUri.equals("")) {
          return;
        }
        m_work.setNextUri(m_nextUri);
        (new Thread(m_work)).start();
        m_isThreadQueued = true;
        m_isFetchComplete = false;
      }
  }

  private void handleQueuedThread() throws ErrorException {
    synchronized(m_lock) {
      // The loop guards against spurious wakeups; only fetchComplete sets the flag.
      while (!m_isFetchComplete) {
        try {
            m_lock.wait();
        } catch (InterruptedException ie) {
          // An interrupt while waiting is reported as a fetch error, not rethrown as
          // InterruptedException.
          throw PRDriver.s_PRMessages.createGeneralException(
            PRMessageKey.DATA_FETCHING_ERR.name(), ie.getMessage());
        }
      }
      m_isThreadQueued = false;
      m_isFetchComplete = false;
    }
    // Handle any possible thread errors. Get the exception from QueryWork.
    m_work.checkError();
  }

  /**
   * Handles the output from Presto of nested types.
   * Nested types are represented with an ArrayList.
   * This ArrayList represents a single column in the result set.
   * This ArrayList has elements of type ColumnMetadata.
   * The first element of this ArrayList will have the TypeMetadata that represents the whole nested type.
   * Each of the following elements represents an internal column of the nested type, which can
   * also be nested types recursively.
   */
  private ArrayList<IColumn> addNestedColumnType(JsonNode columnNode, int columnIndex) throws NullPointerException, ErrorException
  {
    LogUtilities.logFunctionEntrance(m_log);
    JsonNode argumentNode = columnNode;
    ArrayList<IColumn> columnList = new ArrayList<IColumn>();
    String type;
    String typeName = "";
    // Get the columnTypeName and the arguments depending on the structure
    if (columnNode.has("rawType")) // For ARRAY type
    {
      type = columnNode.get("rawType").asText().toLowerCase();
      argumentNode = columnNode.get("arguments");
    } else {
      JsonNode valueNode = columnNode.get("value");
      if (valueNode.has("rawType")) { // For MAP type
        type = valueNode.get("rawType").asText().toLowerCase();
        argumentNode = valueNode.get("arguments");
      } else { // For ROW TYPE
        JsonNode typeSignatureNode = valueNode.get("typeSignature");

        if (valueNode.has("name")) {
          type = typeSignatureNode.asText().toLowerCase();
          typeName = valueNode.get("name").asText().toLowerCase();
          if(typeSignatureNode.has("arguments")) {
            argumentNode = typeSignatureNode.get("arguments");
          }
        } else {
          type = typeSignatureNode.get("rawType").asText().toLowerCase();
          if (valueNode.has("fieldName")) {
            typeName = valueNode.get("fieldName").get("name").asText().toLowerCase();
          } else { // No name information, use a generated field name
            // Generated names use the running columnIndex. An unnamed row(bigint, varchar) at base
            // 0 gets field0 and field1.
            typeName = "field" + columnIndex;
          }
          argumentNode = typeSignatureNode.get("arguments");
        }
      }
    }


    int typeCode = Presto.getType(type, m_log);
    if(Types.ARRAY == typeCode|| Types.JAVA_OBJECT == typeCode) {
      ColumnMetadata nestedColumn = new ColumnMetadata(TypeMetadata.createTypeMetadata(typeCode));
      if (type.equalsIgnoreCase("MAP")) {
        nestedColumn.getTypeMetadata().setTypeName("MAP");
       } else if (type.equalsIgnoreCase("ROW")) {
        nestedColumn.getTypeMetadata().setTypeName("ROW");
       }
      nestedColumn.setName(typeName);
      ArrayList<IColumn> nestedColumnList = new ArrayList<IColumn>();
      int count = 0;
      while (argumentNode.has(count)) {
        // Each call returns a one-element list, so only its first entry is kept.
        nestedColumnList.add(addNestedColumnType(argumentNode.get(count), columnIndex).get(0));
        count++;
        // The index is advanced per argument so sibling fields get distinct generated names.
        columnIndex++;
      }
      nestedColumn.getTypeMetadata().setNestedColumnList(nestedColumnList);
      nestedColumn.getTypeMetadata().setTypeName(type);
      nestedColumn.getTypeMetadata().setLocalTypeName(type);

      columnList.add(nestedColumn);
      return columnList;
    } else {
      ColumnMetadata normalMetaData = new ColumnMetadata(TypeMetadata.createTypeMetadata(typeCode));
      normalMetaData.setName(typeName);
      normalMetaData.getTypeMetadata().setTypeName(type);
      normalMetaData.getTypeMetadata().setLocalTypeName(type);
      columnList.add(normalMetaData);
      return columnList;
    }
  }

  /**
   * Handles the output from Presto of nested types.
   * Nested types are represented with an ArrayList.
   * This ArrayList represents a single column in the result set.
   * This ArrayList has elements of type ColumnMetadata.
   * The first element of this ArrayList will have the TypeMetadata that represents the whole nested type.
   * Each of the following elements represents an internal column of the nested type, which can
   * also be nested types recursively.
   */
  private ArrayList<IColumn> addNestedColumnType(JsonNode columnNode, String typeName) throws NullPointerException, ErrorException
  {
    LogUtilities.logFunctionEntrance(m_log);
    ArrayList<IColumn> columnList = new ArrayList<IColumn>();
    JsonNode argumentNode = columnNode.get("literalArguments");
    String type = columnNode.get("rawType").asText().toLowerCase();
    int typeCode = Presto.getType(type, m_log);
    if (columnNode.get("typeArguments").has(0)) {
      ColumnMetadata nestedColumn = new ColumnMetadata(TypeMetadata.createTypeMetadata(typeCode));
      if (type.equalsIgnoreCase("MAP")) {
        nestedColumn.getTypeMetadata().setTypeName("MAP");
       } else if (type.equalsIgnoreCase("ROW")) {
        nestedColumn.getTypeMetadata().setTypeName("ROW");
       }
      if (null != typeName) {
      nestedColumn.setName(typeName);
      }
      ArrayList<IColumn> nestedColumnList = new ArrayList<IColumn>();
      int count = 0;
      while (columnNode.get("typeArguments").has(count)) {
        String fieldName = null;
        // A child with no matching literal argument gets a null name.
        if (argumentNode.has(count)) {
          fieldName = argumentNode.get(count).asText();
        }
        nestedColumnList.add(addNestedColumnType(columnNode.get("typeArguments").get(count), fieldName).get(0));
        count++;
      }
      nestedColumn.getTypeMetadata().setNestedColumnList(nestedColumnList);
      nestedColumn.getTypeMetadata().setTypeName(type);
      nestedColumn.getTypeMetadata().setLocalTypeName(type);
      columnList.add(nestedColumn);
      return columnList;
    } else {
      ColumnMetadata normalMetaData = new ColumnMetadata(TypeMetadata.createTypeMetadata(typeCode));
      normalMetaData.setName(typeName);
      normalMetaData.getTypeMetadata().setTypeName(type);
      normalMetaData.getTypeMetadata().setLocalTypeName(type);
      columnList.add(normalMetaData);
      return columnList;
    }
  }

  /**
   * Initializes the column metadata list for this Result Set.
   */
  private void initializeColumns() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_statement.getLog());
    // Check if this is a prepared statement that hasn't been executed.
    if (!m_preparedStatementName.isEmpty() && !m_isDirectExecute && !m_hasBeenPrepared) {
      // If the prepared statement has not been executed, then use the DESCRIBE OUTPUT
      // command to describe the columns that will be in the result set.
      initializeColumnsPrepared();
    } else {
      //Should be calling this only when there are no columns
      assert 0 == m_columns.size();

      PRUtils.validateJsonFieldExists(m_dataNode, "columns");
      JsonNode columns = m_dataNode.get("columns");
      Iterator<JsonNode> columnsIter = columns.elements();
      int maxColumnLength = Presto.VARCHAR_LENGTH;
      try {
        while (columnsIter.hasNext()) {
          JsonNode columnNode = columnsIter.next();
          // Make sure the column has a name and a type.
          PRUtils.validateJsonFieldExists(columnNode, "name");
          PRUtils.validateJsonFieldExists(columnNode, "type");

          // Setting Data Type in basicTypeMd.
          String typeName = columnNode.get("type").asText();
          int type = Presto.getType(typeName, m_log);
          TypeMetadata basicTypeMd = TypeMetadata.createTypeMetadata(type);
          ColumnMetadata columnMd = new ColumnMetadata(basicTypeMd);
          // Some initalizing below, parsing will be done after basic part of column
          // computed.
          columnMd.setAutoUnique(false);
          columnMd.setCaseSensitive(false);
          columnMd.setLabel(columnNode.get("name").asText());
          columnMd.setName(columnMd.getLabel());
          columnMd.setTableName("");
          columnMd.setSchemaName("");
          columnMd.setCatalogName("");
          columnMd.setNullable(Nullable.NULLABLE);
          columnMd.setSearchable(Searchable.SEARCHABLE);
          columnMd.setUpdatable(Updatable.READ_ONLY);

          if (TypeUtilities.isCharacterType(type)) {
            // Parse the max column length from typename.
            int columnSize = PRUtils.extractCharTypeMaxSize(typeName);
            maxColumnLength = Presto.VARCHAR_LENGTH;

            if (PRUtils.isCharType(type)) {
               maxColumnLength = Presto.CHAR_LENGTH;
               columnMd.setColumnLength(maxColumnLength);
            } else {
              // Else default behaviour
              maxColumnLength = Presto.VARCHAR_LENGTH;
              columnMd.setColumnLength(maxColumnLength);
            }

            // A length parsed from the type name overrides the default set just above.
            if (-1 != columnSize) {
              // Set the length to the length parsed from the typeName.
              columnMd.setColumnLength(columnSize);
            } else {
              // ColumnSize is -1, the length is not in the type name.
              // Take the length from the type signature's arguments if present,
              // otherwise keep the default length.

              String columnTypeRootName = "";
              // Both char and varchar lead to the same lookup below; the root name only serves as
              // a non-empty flag.
              if (  typeName.startsWith("char")
                  ||typeName.startsWith("varchar")) {
                columnTypeRootName = "varchar";
              }

              if ("" != columnTypeRootName) {
                try {
                  PRUtils.validateJsonFieldExists(columnNode, "typeSignature");
                  JsonNode columnLiterals = columnNode.get("typeSignature").get("literalArguments");
                  JsonNode columnArguments = columnNode.get("typeSignature").get("arguments");

                  // The length is taken from literalArguments or from arguments[0].value,
                  // whichever signature shape the server sent.
                  if (columnLiterals.isArray() && columnLiterals.size() > 0) {
                    columnMd.setColumnLength(columnLiterals.get(0).intValue());
                  } else if (columnArguments.isArray() && columnArguments.size() > 0) {
                      columnMd.setColumnLength(columnArguments.get(0).get("value").intValue());
                  }
                } catch (Exception e) {
                    LogUtilities.logError(e, m_statement.getLog());
                }
              } // end of handling for maxColumnLen for CHAR
            } // end of handling for ColumnSize for CHAR
          } // end of typechecking for CHAR
          else if (TypeUtilities.isBinaryType(type)) {
            maxColumnLength = Presto.BINARY_LENGTH;
            columnMd.setColumnLength(maxColumnLength);
          }
          // End of setting column length for CHAR and VARCHAR.
          // Start of setting precision for DECIMAL.
          else if (TypeUtilities.isExactNumericType(type)) {
            int precisionValue = Presto.DECIMAL_PRECISION;
            int scaleValue = Presto.DECIMAL_SCALE;
            // Precision and scale come from the type name when present; otherwise they come from
            // the signature. They are cast to short.
            if (!PRUtils.extractDecimalParams(typeName, basicTypeMd)) {
              try {
                PRUtils.validateJsonFieldExists(columnNode, "typeSignature");
                JsonNode columnLiterals = columnNode.get("typeSignature").get("literalArguments");
                JsonNode columnArguments = columnNode.get("typeSignature").get("arguments");
                if (columnLiterals.isArray() && columnLiterals.size() > 1) {
                  precisionValue = columnLiterals.get(0).intValue();
                  scaleValue = columnLiterals.get(1).intValue();
                  basicTypeMd.setPrecision((short)precisionValue);
                  basicTypeMd.setScale((short)scaleValue);
                } else if (columnArguments.isArray() && columnArguments.size() > 1) {
                    precisionValue = columnArguments.get(0).get("value").intValue();
                    scaleValue = columnArguments.get(1).get("value").intValue();
                    basicTypeMd.setPrecision((short)precisionValue);
                    basicTypeMd.setScale((short)scaleValue);
                  }
                  // basic DECIMAL case.
              } catch (Exception e) {
                LogUtilities.logError(e, m_statement.getLog());
              }
            }
            columnMd.setTypeMetadata(basicTypeMd);
          } // DECIMAL
          else if (Types.TIME == type) {
            // Parse the parameter precision to set the precision for time.
            Short precision = PRUtils.extractTimePrecision(typeName);
            if (null != precision) {
              // For time(3) this passes 3 and 12, the second value being the precision plus 9.
              basicTypeMd = TypeMetadata.createTypeMetadata(type, (short)precision, (short)(precision + 9), 0, false);
            } else {
              // Set to default time precision and scale.
              basicTypeMd = TypeMetadata.createTypeMetadata(type, (short) Presto.TIME_PRECISION, (short) Presto.TIME_SCALE, 0, false);
            }
            columnMd.setTypeMetadata(basicTypeMd);
          } else if (Types.TIMESTAMP == type) {
            // A type name without a parenthesis has no explicit precision.
            if (typeName.indexOf("(") == -1) {
              // Without an explicit precision, use the default timestamp precision.
              basicTypeMd.setPrecision((short) Presto.TIMESTAMP_FRACTIONAL_PRECISION);
            } else {
              basicTypeMd.setPrecision(PRUtils.extractTimePrecision(typeName));
            }

          } else if (Types.ARRAY == type || Types.JAVA_OBJECT == type) {

            if (typeName.startsWith("array") || typeName.startsWith("map") || typeName.startsWith("row")) {
              ArrayList<IColumn> columnMdList = null;
              JsonNode typeSignatureNode = columnNode.get("typeSignature");
              String prestoVersion = m_settings.m_serverCapabilities.getServerVersion();
              // A server version with no dot that is above 321 uses the newer signature, so "330"
              // goes to the first overload and "0.215" to the second.
              if (-1 == prestoVersion.indexOf(".") && Integer.parseInt(prestoVersion) > 321) {
                columnMdList = addNestedColumnType(typeSignatureNode,0);
              } else {
                columnMdList = addNestedColumnType(typeSignatureNode, null);
              }
              
              // Only the nested column list is kept; the rest of the built metadata is dropped.
              columnMd.getTypeMetadata().setNestedColumnList(columnMdList.get(0).getTypeMetadata().getNestedColumnList());
            } else if (typeName.equalsIgnoreCase("IPADDRESS") ||
                typeName.equalsIgnoreCase("IPPREFIX") ||
                typeName.equalsIgnoreCase("UUID")) {
              basicTypeMd.setScale((short)0);
              basicTypeMd.setPrecision((short)0);
          }
        }
          // The type name is stored in lower case. parseFromJsonNode upper-cases it again before
          // matching MAP and ROW.
          basicTypeMd.setTypeName(typeName.toLowerCase());
          m_columns.add(columnMd);
      } // END OF WHILE
        } catch (NumericOverflowException e) {
          throw new GeneralException(e.getLocalizedMessage(), 0, e);
        }
    }
  }

  private void initializeColumnsPrepared() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_log);
    // Create a new result set with the DESCRIBE_OUTPUT query.
    final String describeOutputQuery = "DESCRIBE OUTPUT " + m_preparedStatementName;
    // With isDirectExecute true and an empty name, the constructor runs nothing; the execute below
    // sends the DESCRIBE OUTPUT text as is.
    PRResultSet columnsToDescribeResult = new PRResultSet(m_statement, describeOutputQuery, true, "");
    columnsToDescribeResult.execute(null);
    m_columns.clear();
    try {
      while (columnsToDescribeResult.doMoveToNextRow()) {
        DataWrapper boolWrapper;
        // One wrapper is reused for every string column read from the row.
        DataWrapper wrapper = new DataWrapper();
        
        int nameIndex = 1;
        int catalogIndex = 3;
        
        // check if it is Presto 155t or above
        if (m_settings.m_serverCapabilities.has155tPlusDescribeOutputResult()) {
          // swap the table name and catalog indexes
          nameIndex = 3;
          catalogIndex = 1;
          
          // parse column name
          columnsToDescribeResult.getData(PR_COLUMN_NAME_INDEX, 0, -1, wrapper);
          String columnName = wrapper.getObject().toString();
          
          // parse column type
          columnsToDescribeResult.getData(PR_TYPE_INDEX, 0, -1, wrapper);
          String columnTypeString = wrapper.getObject().toString();
          
          // check if statement type is select
          // statement type is select if column [Column Name] = "rows" and [Column Type] = "bigint"
          if (columnName.equals("rows") && columnTypeString.equals("bigint")) {
            // stop describing the columns
            break;
          }
        } else {
          // check the boolean flag in column 7
          boolWrapper = new DataWrapper();
          // In the older result format, a true value in column 7 ends the description.
          columnsToDescribeResult.getData(7, 0, -1, boolWrapper);
          if (boolWrapper.getBoolean()) {
            // stop describing the columns
            break;
          }          
        }
        
        columnsToDescribeResult.getData(PR_TYPE_INDEX, 0, -1, wrapper);
        String columnTypeString = wrapper.getObject().toString();
        int type = Presto.getType(columnTypeString, m_log);
        TypeMetadata typeMd = TypeMetadata.createTypeMetadata(type);
        ColumnMetadata columnMd = new ColumnMetadata(typeMd);
        // Some initalizing below, parsing will be done after basic part of column computed.
        columnMd.setAutoUnique(false);
        columnMd.setCaseSensitive(false);
        columnsToDescribeResult.getData(PR_COLUMN_NAME_INDEX, 0, -1, wrapper);
        columnMd.setLabel(wrapper.getObject().toString());
        columnMd.setName(columnMd.getLabel());
        columnsToDescribeResult.getData(nameIndex, 0, -1, wrapper);
        columnMd.setTableName(wrapper.getObject().toString());
        columnsToDescribeResult.getData(PR_SCHEMA_INDEX, 0, -1, wrapper);
        columnMd.setSchemaName(wrapper.getObject().toString());
        columnsToDescribeResult.getData(catalogIndex, 0, -1, wrapper);
        columnMd.setCatalogName(wrapper.getObject().toString());
        columnMd.setNullable(Nullable.NULLABLE);
        columnMd.setSearchable(Searchable.SEARCHABLE);
        columnMd.setUpdatable(Updatable.READ_ONLY);

        if (TypeUtilities.isCharacterType(type)) {
          // Parse the max column length from typename.
          int columnSize = PRUtils.extractCharTypeMaxSize(columnTypeString);
          if (-1 != columnSize) {
            // Set the length to the length parsed from the typeName.
            columnMd.setColumnLength(columnSize);
          } else {
            // ColumnSize is -1, the length is not in the type name,
            // so use a default length.
            if (PRUtils.isCharType(type)) {
               columnMd.setColumnLength(Presto.CHAR_LENGTH);
            } else {
              // Else default behaviour
              columnMd.setColumnLength(Presto.VARCHAR_LENGTH);
            }
          }
        } else if (TypeUtilities.isBinaryType(type)) {
          columnMd.setColumnLength(Presto.BINARY_LENGTH);
        } else if (TypeUtilities.isExactNumericType(type)) {
          int openParenthesisIndex = columnTypeString.indexOf("(");
          int commaIndex = columnTypeString.indexOf(",");
          if (commaIndex != -1) {
            // "decimal(10,2)" gives precision 10 and scale 2. Without a comma, the default decimal
            // metadata is kept.
            columnMd.setTypeMetadata(TypeMetadata.createTypeMetadata(type, (short)Integer.parseInt(columnTypeString.substring(openParenthesisIndex + 1, commaIndex)), (short)Integer.parseInt(columnTypeString.substring(commaIndex + 1, columnTypeString.indexOf(")", commaIndex))), 0, false));
          }
        } else if (Types.TIME == type) {
          columnMd.setTypeMetadata(TypeMetadata.createTypeMetadata(type, (short) Presto.TIME_PRECISION, (short) Presto.TIME_SCALE, 0, false));
        }
        m_columns.add(columnMd);
      }
      columnsToDescribeResult.doCloseCursor();
    } catch(Exception e) {
      // Every failure, including ErrorException from the nested result set, is wrapped in a
      // GeneralException.
      throw new GeneralException(e.getLocalizedMessage(), 0, e);
    }
  }

  /**
   * Verifies if the given string begins with the corresponds to a statement in
   * the format of upCasePreSubQueryString or lowerCasePreSubQueryString
   *
   */
  private boolean isStringBeginsWith(
      String upCasePreSubQueryString,
      String lowerCasePreSubQueryString,
      String inputStr,
      int length) {

    assert (upCasePreSubQueryString.length() == lowerCasePreSubQueryString.length());

    // A string shorter than the keyword can never match. This is a plain prefix test with no
    // word-boundary check, so "SELECTED" also matches "SELECT".
    if (upCasePreSubQueryString.length() <= length) {
      if (inputStr.startsWith(upCasePreSubQueryString) || inputStr.startsWith(lowerCasePreSubQueryString)) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Parse the JSON string that has been acquired by either running a query or
   * fetching the next set of results.
   * @return  false if no data was sent back or true otherwise.
   * @throws ErrorException If data has an error
   */
  private boolean parseDataString() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_log);
    assert (m_dataNode != null);
    // Update the statistics if the stats are passed back.
    if (null != m_statement.getStatisticsProvider() && m_dataNode.has("stats")) {
      m_statement.getStatisticsProvider().processQueryStats(
        m_dataNode.get("stats"), m_api.getQueryID());
    }
    if (m_dataNode.has("error")) {
      // m_nextUri is cleared before the error is handled, so no later fetch follows this response.
      m_nextUri = "";
      PRUtils.parseError(m_dataNode, m_statement.getLog());
    }
    if (m_dataNode.has("warnings")) {
      PRUtils.parseWarnings(m_dataNode, m_statement.getLog(), m_statement.getWarningListener(), m_settings);
    }
    if (m_dataNode.has("nextUri")) {
      m_nextUri = m_dataNode.get("nextUri").asText();
    } else {
      m_nextUri = "";
    }

    // Columns are built once, from the first response that lists them. The update type is recorded
    // before that.
    if (0 == m_columns.size() && m_dataNode.has("columns")) {
      if (m_dataNode.has("updateType")) {
        m_statement.processUpdateType(m_dataNode, m_statement.getLog());
      }
        initializeColumns();
    }

    // A response without data still updates m_nextUri above, so callers can keep following it. The
    // previous row array is left in place.
    if (m_dataNode.has("data") == false) {
      return false;
    }

    m_rowArrayRef = m_dataNode.get("data");
    m_numElements = m_rowArrayRef.size();
    // Each new chunk restarts reading at its first row.
    m_currentChunkRowIndex = 0;
    return true;
  }
}
