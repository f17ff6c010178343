/*
 * Holds constants for the Presto client: default lengths and precision limits, HTTP status codes,
 * JSON field names from query responses, header names, statement keywords and authentication
 * labels. getType is the only method. It lowercases a Presto type name, maps it to a
 * java.sql.Types code by ordered prefix tests, and throws UNKNOWN_TYPE_ERR when nothing matches.
 * PRUtils reads the length and precision constants when it parses parameterized type strings such
 * as decimal(10,2) or timestamp(3).
 */
package com.brameto.presto.presto;

import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.sql.Types;

/**
 * Presto constants.
 */
public class Presto {
	// High-level.
	public static final String PR_COMPONENT_NAME = "Presto";

	// Error codes.
	public static final int PR_ERROR = 101;

	// Lengths
	public static final int PR_UNKNOWN_LENGTH = -1;
	public static final int CHAR_LENGTH = 255;
	public static final int VARCHAR_LENGTH = 2048;
	public static final int BINARY_LENGTH = 2048;
	/**
	 * PRUtils.extractDecimalPrecisionAndScale uses this as the upper bound, so decimal(39,2) is
	 * rejected and yields null. extractDecimalPrecision then falls back to this value.
	 */
	public static final int DECIMAL_PRECISION = 38;
	/**
	 * PRUtils.extractDecimalScale returns this when the type string has no valid precision and
	 * scale; for example, plain "decimal" gives 0.
	 */
	public static final int DECIMAL_SCALE = 0;
	/**
	 * This is the base length in PRUtils.extractTimeLength. time(3) gives 8 + 1 + 3 = 12, while
	 * time(5) exceeds the cap of 3, so its precision is null and the length stays 8.
	 */
	public static final int TIME_LENGTH = 8;
	public static final int TIME_PRECISION = 3;
	public static final int TIME_SCALE = 12;
	/**
	 * In PRUtils.extractTimeLength, timestamp(3) gives 19 + 1 + 3 = 23, while timestamp(13)
	 * exceeds the cap of 12, so its precision is null and the length is 19.
	 */
	public static final int TIMESTAMP_LENGTH = 19;
	public static final int COMPLEX_LENGTH = -4;
	public static final int TIMESTAMP_FRACTIONAL_PRECISION = 3;

	// HTTP constants
	public static final int HTTP_STATUS_QUERY_CANCELED = 204;
	public static final int HTTP_STATUS_SLEEP = 503;
	public static final int HTTP_STATUS_SUCCESS = 200;
	/**
	 * Together with HTTP_STATUS_SUCCESS, this gives the bounds 200 and 299 of the 2xx success
	 * range.
	 */
	public static final int HTTP_STATUS_SUCCESS_UPPER_LIMIT = 299;
	public static final int HTTP_STATUS_NOT_FOUND = 404;
	public static final int HTTP_STATUS_UNAUTHORIZED = 401;
	public static final int HTTP_STATUS_FORBIDDEN = 403;

	// ID for DESCRIBE INPUT and DESCRIBE OUTPUT results.
	public static final int PR_DESC_INPUT_POS_COLUMN = 0;
	public static final int PR_DEFAULT_OFFSET = 0;

	public static final int PR_DESC_INPUT_TYPE_COLUMN = 1;

	// Table type
	public static final String PR_JDBC_TABLE_TYPE_NAME = "TABLE";
	public static final String PR_JDBC_VIEW_TYPE_NAME = "VIEW";
	public static final String PR_TABLE_TYPE_NAME = "BASE TABLE";

	// Transaction
	public static final String PR_NO_TRANSACTION_VALUE = "NONE";

	// Types
	public static final String PR_ROW = "ROW";
	/**
	 * getType lowercases these names before prefix matching, so each of these types maps to
	 * JAVA_OBJECT.
	 */
	public static final String PR_IPADDRESS = "IPADDRESS";
	public static final String PR_IPPREFIX = "IPPREFIX";
	public static final String PR_UUID = "UUID";
	public static final String PR_HYPERLOGLOG = "HYPERLOGLOG";
	public static final String PR_P4HYPERLOGLOG = "P4HYPERLOGLOG";
	public static final String PR_QDIGEST = "QDIGEST";
	public static final String PR_KHYPERLOGLOG = "KHYPERLOGLOG";

	// Field names returned from query call.
	public static final String PR_FIELD = "field";
	public static final String PR_ARGUMENTS_FIELD = "arguments";
	public static final String PR_TYPEARGUMENTS_FIELD = "typeArguments";
	public static final String PR_RAWTYPE = "rawType";

	public static final String PR_COLUMNS_FIELD = "columns";
	public static final String PR_COLUMNS_NAME_FIELD = "name";
	public static final String PR_COLUMNS_TYPE_FIELD = "type";
	public static final String PR_COLUMNS_TYPE_SIGNATURE_FIELD = "typeSignature";
	public static final String PR_COLUMNS_FIELD_NAME = "fieldName";
	public static final String PR_DATA_FIELD = "data";
	/**
	 * PRUtils.parseError requires this key to be present under the error object, although it
	 * builds its exception only from the message.
	 */
	public static final String PR_ERROR_CODE_FIELD = "errorCode";

	// Error section
	public static final String PR_ERROR_FIELD = "error";
	/**
	 * parseError requires error.failureInfo.stack and joins its entries, each preceded by a
	 * newline, into the stack trace it logs.
	 */
	public static final String PR_ERROR_INFO_FIELD = "failureInfo";
	public static final String PR_ERROR_INFO_STACK_FIELD = "stack";
	/**
	 * The text of this field becomes the text of the QUERY_FAIL_ERROR exception that parseError
	 * throws.
	 */
	public static final String PR_ERROR_MESSAGE_FIELD = "message";

	// Warning section
	public static final String PR_WARNINGS_FIELD = "warnings";
	/**
	 * These values match the literal keys that PRUtils.parseWarnings reads from each entry of the
	 * warnings array.
	 */
	public static final String PR_WARNING_CODE_FIELD = "warningCode";
	public static final String PR_CODE_FIELD = "code";
	public static final String PR_NAME_FIELD = "name";
	public static final String PR_MESSAGE_FIELD = "message";

	// Literal field
	public static final String PR_LITERAL_ARGUMENTS_FIELD = "literalArguments";

	// Other
	public static final String PR_NEXT_FIELD = "nextUri";
	public static final String PR_QUERY_ID = "id";
	public static final String PR_UPDATE_TYPE = "updateType";
	public static final String PR_VALUE_FIELD = "value";
	public static final String PR_ADDED_PREPARED_STMTS_FIELD = "addedPreparedStatements";
	public static final String PR_DEALLOCATED_PREPARED_STMTS_FIELD = "deallocatedPreparedStatements";

	// Stats section
	public static final String PR_STATS_FIELD = "stats";
	public static final String PR_STATS_STATE_FIELD = "state";
	public static final String PR_STATS_QUEUED_FIELD = "queued";
	public static final String PR_STATS_SCHEDULED_FIELD = "scheduled";
	public static final String PR_STATS_NODES_FIELD = "nodes";
	public static final String PR_STATS_TOTALSPLITS_FIELD = "totalSplits";
	public static final String PR_STATS_QUEUEDSPLITS_FIELD = "queuedSplits";
	public static final String PR_STATS_RUNNINGSPLITS_FIELD = "runningSplits";
	public static final String PR_STATS_COMPLETEDSPLITS_FIELD = "completedSplits";
	public static final String PR_STATS_USERTIME_FIELD = "userTimeMillis";
	public static final String PR_STATS_CPUTIME_FIELD = "cpuTimeMillis";
	public static final String PR_STATS_WALLTIME_FIELD = "wallTimeMillis";
	public static final String PR_STATS_PROCESSEDROWS_FIELD = "processedRows";
	public static final String PR_STATS_PROCESSEDBYTES_FIELD = "processedBytes";
	public static final String PR_STATS_ROOTSTAGE_FIELD = "rootStage";
	public static final String PR_STATS_STAGEID_FIELD = "stageId";
	public static final String PR_STATS_DONE_FIELD = "done";
	public static final String PR_STATS_SUBSTAGES_FIELD = "subStages";

	// Response
	public static final String PR_SUCCESS_RESPONSE = "Success";

	// Type names
	public static final String PR_PTN_CHAR = "char";
	public static final String PR_PTN_VARCHAR = "varchar";

	// Headers
	public static final String PR_ClientTags = "CLIENTTAGS";
	/**
	 * These are the names of the HTTP headers of the Presto client protocol.
	 */
	public static final String PR_HEADER_CATALOG = "X-Presto-Catalog";
	public static final String PR_HEADER_SCHEMA = "X-Presto-Schema";
	public static final String PR_HEADER_SOURCE = "X-Presto-Source";
	public static final String PR_HEADER_CLIENTAGS = "X-Presto-Client-Tags";
	public static final String PR_HEADER_EXTRACREDENTIAL = "X-Presto-Extra-Credential";
	public static final String PR_HEADER_USER = "X-Presto-User";
	public static final String PR_HEADER_ADDED_PREPARE = "X-Presto-Added-Prepare";
	public static final String PR_HEADER_DEALLOCATED_PREPARE = "X-Presto-Deallocated-Prepare";
	public static final String PR_HEADER_PREPARED_STATEMENT = "X-Presto-Prepared-Statement";
	public static final String PR_HEADER_TIME_ZONE = "X-Presto-Time-Zone";
	public static final String PR_HEADER_PREPARED_STATEMENT_IN_BODY = "X-Presto-Prepared-Statement-In-Body";
	public static final String PR_HEADER_ROLE = "X-Presto-Role";
	public static final String PR_HEADER_SET_ROLE = "X-Presto-Set-Role";
	public static final String PR_HEADER_TRANSACTION_ID = "X-Presto-Transaction-Id";
	public static final String PR_HEADER_STARTED_TRANSACTION_ID = "X-Presto-Started-Transaction-Id";
	public static final String PR_HEADER_CLEAR_TRANSACTION_ID = "X-Presto-Clear-Transaction-Id";
	public static final String PR_HEADER_CLIENT_INFO = "X-Presto-Client-Info";
	public static final String PR_HEADER_CLIENT_CAPABILITIES = "X-Presto-Client-Capabilities";
	public static final String PR_HEADER_SET_SESSION = "X-Presto-Set-Session";
	/**
	 * Despite its RESET name, this constant holds the Clear-Session header name.
	 */
	public static final String PR_HEADER_RESET_SESSION = "X-Presto-Clear-Session";
	public static final String PR_HEADER_SESSION = "X-Presto-Session";
	// Statement types.
	public static final String PR_DEALLOCATE_STR = "DEALLOCATE";
	public static final String PR_DESCRIBE_INPUT_STR = "DESCRIBE INPUT";
	public static final String PR_DESCRIBE_OUTPUT_STR = "DESCRIBE OUTPUT";
	public static final String PR_EXECUTE_STR = "EXECUTE";
	public static final String PR_PREPARE_STR = "PREPARE";
	public static final String PR_UPDATE_SET_SESSION = "SET SESSION";
	public static final String PR_UPDATE_RESET_SESSION = "RESET SESSION";
	public static final String PR_SET_ROLE = "SET ROLE";
	public static final String PR_START_TRANSACTION = "START TRANSACTION";
	public static final String PR_COMMIT = "COMMIT";
	public static final String PR_ROLLBACK = "ROLLBACK";

	// Authentication methods.
	public static final String PR_KERBEROS_AUTHENTICATION = "Kerberos Authentication";
	public static final String PR_NO_AUTHENTICATION = "No Authentication";
	public static final String PR_LDAP_AUTHENTICATION = "LDAP Authentication";
	public static final String PR_PASSWORD_FILE_AUTHENTICATION = "Password File Authentication";

	/**
	 * Convert a given presto type string to corresponding JDBC type.
	 */
	public static int getType(final String in_type, final ILogger in_logger) throws ErrorException {
		// in_type must be non-null, because toLowerCase is called on it before any test.
		LogUtilities.logFunctionEntrance(in_logger, in_type);

		// Make it case insensitive.
		String type = in_type.toLowerCase();

		// Notes: The order of statements matter.
		if (type.startsWith("boolean")) {
			return Types.BOOLEAN;
		} else if (type.startsWith("bigint")) {
			return Types.BIGINT;
		} else if (type.startsWith("decimal")) {
			// Prefix tests let parameterized names match on their base name; for example,
			// "DECIMAL(10,2)" lowercases to "decimal(10,2)" and returns DECIMAL.
			return Types.DECIMAL;
		} else if (type.startsWith("double")) {
			return Types.DOUBLE;
		} else if (type.startsWith("real")) {
			return Types.REAL;
		} else if (type.startsWith("float")) {
			// float and real both map to REAL.
			return Types.REAL;
		} else if (type.startsWith("integer")) {
			return Types.INTEGER;
		} else if (type.startsWith("tinyint")) {
			return Types.TINYINT;
		} else if (type.startsWith("smallint")) {
			return Types.SMALLINT;
		} else if (type.startsWith("varchar") || type.startsWith("json")
				|| type.startsWith("time with time zone")
				|| type.startsWith("timestamp with time zone")
				|| type.endsWith("time zone")
				|| type.startsWith("interval year to month")
				|| type.startsWith("interval day to second")
				|| type.startsWith("unknown")) {
			// Zone-qualified types are caught here, before the plain time and timestamp branches.
			// "timestamp(3) with time zone" ends with "time zone", so it is reported as VARCHAR
			// rather than TIMESTAMP.
			return Types.VARCHAR;
		} else if (type.startsWith("array")) {
			// Only array gets its own JDBC code; map, row and the named special types below fall
			// into JAVA_OBJECT.
			return Types.ARRAY;
		} else if (type.startsWith("map") || type.startsWith("row")
				|| type.startsWith(PR_IPADDRESS.toLowerCase()) || type.startsWith(PR_IPPREFIX.toLowerCase())
				|| type.startsWith(PR_UUID.toLowerCase()) || type.startsWith(PR_HYPERLOGLOG.toLowerCase())
				|| type.startsWith(PR_P4HYPERLOGLOG.toLowerCase()) || type.startsWith(PR_KHYPERLOGLOG.toLowerCase())
				|| type.startsWith(PR_QDIGEST.toLowerCase())) {
			// The constants are upper case, so they are lowercased to compare against the already
			// lowercased type.
			return Types.JAVA_OBJECT;
		} else if (type.startsWith("char")) {
			return Types.CHAR;
		} else if (type.startsWith("varbinary")) {
			return Types.VARBINARY;
		} else if (type.startsWith("date")) {
			return Types.DATE;
		} else if (type.startsWith("time") && !type.startsWith("timestamp")) {
			// The timestamp guard is needed because "timestamp" also starts with "time";
			// "timestamp(6)" skips this branch and reaches TIMESTAMP.
			return Types.TIME;
		} else if (type.startsWith("timestamp")) {
			return Types.TIMESTAMP;
		} else {
			// Anything unmatched, including an empty string, raises UNKNOWN_TYPE_ERR carrying the
			// lowercased name.
			throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.UNKNOWN_TYPE_ERR.name(), type);
		}
	}

	/**
	 * Client capabilities/features for Presto.
	 *
	 */
	public enum ClientCapabilities {
		/**
		 * This is the enum's only constant.
		 */
		PARAMETRIC_DATETIME
	}
}
