package com.brameto.presto.presto;

import java.sql.Types;

import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.exceptions.ErrorException;

/**
 * A class to store constants, plus the mapping from Presto type names to SQL types.
 *
 */
public class Presto {
  // /////////////////
  // Internal constants
  // /////////////////
  final static public String PR_COMPONENT_NAME = "Presto";
  final static public int PR_ERROR = 101;


  // ///////////////////
  // Configurable defaults
  // ///////////////////
  final static public int PR_UNKNOWN_LENGTH = -1;
  final static public int CHAR_LENGTH = 255;
  final static public int VARCHAR_LENGTH = 2048;
  final static public int BINARY_LENGTH = 2048;
  /**
   * Upper bound on precision in PRUtils.extractDecimalPrecisionAndScale. It is also the precision
   * PRUtils.extractDecimalPrecision returns when none can be extracted.
   */
  final static public int DECIMAL_PRECISION = 38;
  /**
   * Serves as the default scale and as the lower bound for both precision and scale when parsing
   * decimal(p,s). Raising it to 2 would also make decimal(10,1) fail to parse.
   */
  final static public int DECIMAL_SCALE = 0;
  final static public int TIME_LENGTH = 8;
  final static public int TIME_PRECISION = 3;
  final static public int TIME_SCALE = 12;
  final static public int TIMESTAMP_LENGTH = 19;
  final static public int TIMESTAMP_FRACTIONAL_PRECISION = 3;

  /**
   * To indicate if the queries are canceled.
   */
  final static public int HTTP_STATUS_QUERY_CANCELED = 204;

  /*
   * Status telling the client to wait before retrying.
   */
  final static public int HTTP_STATUS_SLEEP = 503;

  /**
   * The initial http status for a successful response.
   */
  final static public int HTTP_STATUS_SUCCESS = 200;

  /**
   * The upper bound for the range of successful http responses.
   */
  final static public int HTTP_STATUS_SUCCESS_UPPER_LIMIT = 299;
  final static public int HTTP_STATUS_NOT_FOUND = 404;

  /**Unauthorized and forbidden http error constants. */
  public final static int HTTP_STATUS_UNAUTHORIZED = 401;
  public final static int HTTP_STATUS_FORBIDDEN = 403;
  
  final static public int PR_DESC_INPUT_POS_COLUMN = 0;
  final static public int PR_DEFAULT_OFFSET = 0;
  final static public int PR_DESC_INPUT_TYPE_COLUMN = 1;

  final static public String PR_JDBC_TABLE_TYPE_NAME = "TABLE";
  final static public String PR_JDBC_VIEW_TYPE_NAME = "VIEW";
  final static public String PR_TABLE_TYPE_NAME = "BASE TABLE";
  final static public String PR_NO_TRANSACTION_VALUE = "NONE";
  
  // /////////////////
  // Request/Response constants
  // /////////////////
  final static public String PR_ARGUMENTS_FIELD = "arguments";
  final static public String PR_COLUMNS_FIELD = "columns";
  final static public String PR_COLUMNS_NAME_FIELD = "name";
  final static public String PR_COLUMNS_TYPE_FIELD = "type";
  final static public String PR_COLUMNS_TYPE_SIGNATURE_FIELD = "typeSignature";
  final static public String PR_DATA_FIELD = "data";
  /**
   * PRUtils.parseError needs "error" to hold "message", "errorCode" and "failureInfo", with
   * "failureInfo" holding "stack". Changing any of these names changes which error responses fail
   * with JSON_PARSE_ERR instead of QUERY_FAIL_ERROR.
   */
  final static public String PR_ERROR_CODE_FIELD = "errorCode";
  final static public String PR_ERROR_FIELD = "error";
  final static public String PR_ERROR_INFO_FIELD = "failureInfo";
  final static public String PR_ERROR_INFO_STACK_FIELD = "stack";
  final static public String PR_ERROR_MESSAGE_FIELD = "message";
  final static public String PR_LITERAL_ARGUMENTS_FIELD = "literalArguments";
  final static public String PR_NEXT_FIELD = "nextUri";
  final static public String PR_QUERY_ID = "id";
  final static public String PR_UPDATE_TYPE = "updateType";
  final static public String PR_VALUE_FIELD = "value";
  final static public String PR_ADDED_PREPARED_STMTS_FIELD = "addedPreparedStatements";
  final static public String PR_DEALLOCATED_PREPARED_STMTS_FIELD = "deallocatedPreparedStatements";

  final static public String PR_STATS_FIELD = "stats";
  final static public String PR_STATS_STATE_FIELD = "state";
  final static public String PR_STATS_QUEUED_FIELD = "queued";
  final static public String PR_STATS_SCHEDULED_FIELD = "scheduled";
  final static public String PR_STATS_NODES_FIELD = "nodes";
  final static public String PR_STATS_TOTALSPLITS_FIELD = "totalSplits";
  final static public String PR_STATS_QUEUEDSPLITS_FIELD = "queuedSplits";
  final static public String PR_STATS_RUNNINGSPLITS_FIELD = "runningSplits";
  final static public String PR_STATS_COMPLETEDSPLITS_FIELD = "completedSplits";
  final static public String PR_STATS_USERTIME_FIELD = "userTimeMillis";
  final static public String PR_STATS_CPUTIME_FIELD = "cpuTimeMillis";
  final static public String PR_STATS_WALLTIME_FIELD = "wallTimeMillis";
  final static public String PR_STATS_PROCESSEDROWS_FIELD = "processedRows";
  final static public String PR_STATS_PROCESSEDBYTES_FIELD = "processedBytes";
  final static public String PR_STATS_ROOTSTAGE_FIELD = "rootStage";
  final static public String PR_STATS_STAGEID_FIELD = "stageId";
  final static public String PR_STATS_DONE_FIELD = "done";
  final static public String PR_STATS_SUBSTAGES_FIELD = "subStages";

  final static public String PR_SUCCESS_RESPONSE = "Success";
  
  final static public String PR_PTN_CHAR = "char";
  final static public String PR_PTN_VARCHAR = "varchar";
  
  // //////////
  // authentication
  // //////////
  final static public String PR_KERBEROS_AUTHENTICATION = "Kerberos Authentication";
  final static public String PR_NO_AUTHENTICATION = "No Authentication";
  final static public String PR_LDAP_AUTHENTICATION = "LDAP Authentication";

  // //////////
  // Prepare Statement Strings used to check SQL Statement Type
  // //////////
  final static public String PR_DEALLOCATE_STR = "DEALLOCATE";
  final static public String PR_DESCRIBE_INPUT_STR = "DESCRIBE INPUT";
  final static public String PR_DESCRIBE_OUTPUT_STR = "DESCRIBE OUTPUT";
  final static public String PR_EXECUTE_STR = "EXECUTE";
  final static public String PR_PREPARE_STR = "PREPARE";

  // //////////////////
  // Session/Transaction related SQL
  // //////////////////
  final static public String PR_UPDATE_SET_SESSION = "SET SESSION";
  final static public String PR_UPDATE_RESET_SESSION = "RESET SESSION";
  final static public String PR_SET_ROLE = "SET ROLE";
  final static public String PR_START_TRANSACTION = "START TRANSACTION";
  final static public String PR_COMMIT = "COMMIT";
  final static public String PR_ROLLBACK = "ROLLBACK";

  // //////////
  // Header supported parameters
  // //////////
  final static public String PR_HEADER_CATALOG = "X-Presto-Catalog";
  final static public String PR_HEADER_SCHEMA = "X-Presto-Schema";
  final static public String PR_HEADER_SOURCE = "X-Presto-Source";
  final static public String PR_HEADER_USER = "X-Presto-User";
  final static public String PR_HEADER_ADDED_PREPARE = "X-Presto-Added-Prepare";
  final static public String PR_HEADER_DEALLOCATED_PREPARE = "X-Presto-Deallocated-Prepare";
  final static public String PR_HEADER_PREPARED_STATEMENT = "X-Presto-Prepared-Statement";
  final static public String PR_HEADER_TIME_ZONE = "X-Presto-Time-Zone";
  final static public String PR_HEADER_PREPARED_STATEMENT_IN_BODY = "X-Presto-Prepared-Statement-In-Body";
  final static public String PR_HEADER_ROLE = "X-Presto-Role";
  final static public String PR_HEADER_SET_ROLE = "X-Presto-Set-Role";
  final static public String PR_HEADER_TRANSACTION_ID = "X-Presto-Transaction-Id";
  final static public String PR_HEADER_STARTED_TRANSACTION_ID = "X-Presto-Started-Transaction-Id";
  final static public String PR_HEADER_CLEAR_TRANSACTION_ID = "X-Presto-Clear-Transaction-Id";
  final static public String PR_HEADER_SET_SESSION = "X-Presto-Set-Session";
  final static public String PR_HEADER_RESET_SESSION = "X-Presto-Clear-Session";
  final static public String PR_HEADER_SESSION = "X-Presto-Session";

  /**
   * This method will determine the mapping from a Presto data type to a SQL type.
   * 
   * @param t_prestoTypeFull The type to be checked. It is from the "type" JSON of a column
   * @return The java.sql.Types data type
   * @throws ErrorException If an unknown presto type is found.
   */
  public static int getType(String t_prestoTypeFull) throws ErrorException {
    // Every branch below either assigns a type or throws, so OTHER is never returned.
    int t_sqlType = Types.OTHER;
    // Prefix matching on the lowercased name makes the check case-insensitive. It also lets
    // parameterized forms such as "decimal(10,2)" or "array(varchar)" match their base name.
    String t_prestoLowerCaseType = t_prestoTypeFull.toLowerCase();
    if (t_prestoLowerCaseType.startsWith("boolean")) {
      t_sqlType = Types.BOOLEAN;
    } else if (t_prestoLowerCaseType.startsWith("bigint")) {
      t_sqlType = Types.BIGINT;
    } else if (t_prestoLowerCaseType.startsWith("decimal")) {
      t_sqlType = Types.DECIMAL;
    } else if (t_prestoLowerCaseType.startsWith("double")) {
      t_sqlType = Types.DOUBLE;
    } else if (t_prestoLowerCaseType.startsWith("real")) {
      t_sqlType = Types.REAL;
    } else if (t_prestoLowerCaseType.startsWith("float")) {
      // Both "real" and "float" map to REAL.
      t_sqlType = Types.REAL;
    } else if (t_prestoLowerCaseType.startsWith("integer")) {
      t_sqlType = Types.INTEGER;
    } else if (t_prestoLowerCaseType.startsWith("tinyint")) {
      t_sqlType = Types.TINYINT;
    } else if (t_prestoLowerCaseType.startsWith("smallint")) {
      t_sqlType = Types.SMALLINT;
    } else if (t_prestoLowerCaseType.startsWith("varchar") || t_prestoLowerCaseType.startsWith("json")
        || t_prestoLowerCaseType.startsWith("time with time zone")
        || t_prestoLowerCaseType.startsWith("timestamp with time zone")
        || t_prestoLowerCaseType.startsWith("interval year to month")
        || t_prestoLowerCaseType.startsWith("interval day to second")
        || t_prestoLowerCaseType.startsWith("array") || t_prestoLowerCaseType.startsWith("map")
        || t_prestoLowerCaseType.startsWith("row") || t_prestoLowerCaseType.startsWith("unknown")) {
      // Zoned time and timestamp types, intervals, json, unknown and the nested array, map and row
      // types all map to VARCHAR. These prefixes must be tested before the plain timestamp branch,
      // or "timestamp with time zone" would map to TIMESTAMP.
      t_sqlType = Types.VARCHAR;
    } else if (t_prestoLowerCaseType.startsWith("char")) {
      t_sqlType = Types.CHAR;
    } else if (t_prestoLowerCaseType.startsWith("varbinary")) {
      t_sqlType = Types.VARBINARY;
    } else if (t_prestoLowerCaseType.startsWith("date")) {
      t_sqlType = Types.DATE;
    } else if (t_prestoLowerCaseType.startsWith("time")
        && !t_prestoLowerCaseType.startsWith("timestamp")) {
      // "time" is also a prefix of "timestamp", so that case is excluded here and left for the
      // next branch.
      t_sqlType = Types.TIME;
    } else if (t_prestoLowerCaseType.startsWith("timestamp")) {
      t_sqlType = Types.TIMESTAMP;
    } else {
      // The exception carries the lowercased type name, not the text as received.
      throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.UNKNOWN_TYPE_ERR.name(),
        t_prestoLowerCaseType);
    }
    return t_sqlType;
  }

}
