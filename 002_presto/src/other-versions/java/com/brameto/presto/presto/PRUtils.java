package com.brameto.presto.presto;

import java.sql.Types;

import com.brameto.presto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.Pair;
import com.brameto.presto.support.exceptions.ErrorException;

public class PRUtils {

  /**
   * Reads the number between the first "(" and the next ")", e.g. "varchar(255)" gives 255. It
   * returns PR_UNKNOWN_LENGTH (-1) when there are no parentheses or the text is not an int, e.g.
   * "varchar" or "varchar(x)".
   */
  public static int extractCharTypeMaxSize(String t_charExpr) {
    int maxSize = Presto.PR_UNKNOWN_LENGTH;
    int t_beginIdx = t_charExpr.indexOf("(");
    // Searching from t_beginIdx ignores any ")" before the "(". When "(" is missing, the negative
    // start is treated as 0 and the check below rejects the result anyway.
    int t_endIdx = t_charExpr.indexOf(")", t_beginIdx);
    if (-1 != t_beginIdx && -1 != t_endIdx) {
      try {
        maxSize = Integer.parseInt(t_charExpr.substring(t_beginIdx + 1,
            t_endIdx));
      } catch (Exception ex) {
        maxSize = Presto.PR_UNKNOWN_LENGTH;
      }
    }
    return maxSize;
  }

  /**
   * <p>
   * Extract precision and scale from a SQL type expression and store them in the given metadata
   * </p>
   * 
   * @param t_decimalSqlExpression The SQL expression
   * @param t_typeMetadata The metadata receiving precision and scale
   * @return true when precision and scale were extracted, false otherwise
   */
  public static boolean extractDecimalParams (String t_decimalSqlExpression, TypeMetadata t_typeMetadata) throws ErrorException {
    // On null, the metadata is left untouched and false is returned.
    Pair<Short, Short> t_precScale = extractDecimalPrecisionAndScale(t_decimalSqlExpression);
    if ( null != t_precScale) {
      t_typeMetadata.setPrecision(t_precScale.key());
      t_typeMetadata.setScale(t_precScale.value());
      return true;
    }
    return false;
  }
  
  public static boolean isCharType(int ODBCsqlType) {
    // -8 is SQL_WCHAR
    return (   (Types.CHAR == ODBCsqlType) 
            || (-8 == ODBCsqlType) );
  }
  
  public static boolean isVarcharType(int ODBCsqlType) {
    // -10 is SQL_WLONGVARCHAR
    return (   (Types.VARCHAR    == ODBCsqlType) 
            || (Types.LONGVARCHAR == ODBCsqlType)
            || (-10 == ODBCsqlType)
            || (Types.NVARCHAR == ODBCsqlType) );
  }
  
  /**
   * <p>
   * Extract precision and scale from a SQL type expression
   * </p>
   * <blockquote>
   * 
   * <pre>
   * {@code
   * INPUT: 'decimal(19,5)' => <19,5>
   * INPUT: 'decimal(42,5)' => null, precision > 38, out of range
   * }
   * </pre>
   * 
   * </blockquote>
   * 
   * @param t_decimalSqlExpression The SQL expression
   * @return the pair of precision and scale encapsulated in a Pair<Short, Short>, return null when it
   *         has failed to extract
   */
  public static Pair<Short, Short> extractDecimalPrecisionAndScale (String t_decimalSqlExpression) {
    Pair<Short, Short> t_result = null;

    int t_beginIdx = t_decimalSqlExpression.indexOf("(");
    int t_endIdx = t_decimalSqlExpression.indexOf(")", t_beginIdx);
    int t_commaIdx = t_decimalSqlExpression.indexOf(",");

    // a condition that verifies a decimal(p,q) has parenthesis and comma
    if (-1 != t_beginIdx && -1 != t_endIdx && -1 != t_commaIdx) {
      // The text between the delimiters must be a plain number. A space or other character makes
      // parseShort throw NumberFormatException, which reaches the caller instead of a null result.
      Short t_precision = Short.parseShort(t_decimalSqlExpression.substring( t_beginIdx     + 1, t_commaIdx));
      Short t_scale = Short.parseShort(    t_decimalSqlExpression.substring( t_commaIdx     + 1, t_endIdx));

      // precision doesn't go beyond 38;
      // scale less than 0 is not allowed, 0 or more only;
      // scale greater than precision is not allowed
      if (Presto.DECIMAL_PRECISION < t_precision     ||
                                     (t_precision     <           t_scale) ||
                                     (Presto.DECIMAL_SCALE     > t_scale) ||
                                     (Presto.DECIMAL_SCALE     > t_precision)) {
        // t_result is still null
      } else {
        // With DECIMAL_SCALE at 0, negative precision is rejected too. decimal(5,7) gives null
        // because scale exceeds precision, while decimal(38,0) is accepted.
        t_result = new Pair<Short, Short>(t_precision, t_scale);
      }
    }
    return t_result;
  }

  /**
   * Parse an error response and convert to exception
   */
  public static void parseError(JsonNode t_result, ILogger log) throws ErrorException {
    // Check for result error data
    validateJsonFieldExists(t_result, Presto.PR_ERROR_FIELD);
    // Each field is checked before get(), so a missing field fails with JSON_PARSE_ERR naming it,
    // rather than get() returning null and the next call failing.
    JsonNode t_resultError = t_result.get(Presto.PR_ERROR_FIELD);

    String t_stackResult = "";

    validateJsonFieldExists(t_resultError, Presto.PR_ERROR_INFO_FIELD);
    validateJsonFieldExists(t_resultError.get(Presto.PR_ERROR_INFO_FIELD), Presto.PR_ERROR_INFO_STACK_FIELD);

    // Each stack entry goes on its own line. An empty stack leaves t_stackResult empty.
    for (JsonNode t_stack : t_resultError.get(Presto.PR_ERROR_INFO_FIELD).get(Presto.PR_ERROR_INFO_STACK_FIELD)) {
      t_stackResult += "\n" + t_stack.asText();
    }

    validateJsonFieldExists(t_resultError, Presto.PR_ERROR_MESSAGE_FIELD);
    log.logError("com.Simba.presto", "PRResultSet", "parseDataString", t_resultError.get(Presto.PR_ERROR_MESSAGE_FIELD).asText()+ " : " + t_stackResult);

    // errorCode only has to be present; its value is not put into the exception.
    validateJsonFieldExists(t_resultError, Presto.PR_ERROR_CODE_FIELD);
    
    // This method never returns normally. It always ends by throwing QUERY_FAIL_ERROR carrying the
    // server message.
    throw PRDriver.s_PRMessages.createGeneralException(
        PRMessageKey.QUERY_FAIL_ERROR.name(),
        t_resultError.get(Presto.PR_ERROR_MESSAGE_FIELD)
          .asText());
  }

  public static short extractDecimalPrecision(String t_decimalSqlExpression) {
    // Stays DECIMAL_PRECISION (38) when no valid pair is found, e.g. "decimal" or "decimal(42,5)".
    short t_result = Presto.DECIMAL_PRECISION;

    Pair<Short, Short> t_precScale = extractDecimalPrecisionAndScale(t_decimalSqlExpression);
    
    // if null, keep the default
    if ( null != t_precScale ) {
      t_result = t_precScale.key().shortValue();
    }
    
    return t_result;
  }

  public static short extractDecimalScale(String t_decimalSqlExpression) {
    // Stays DECIMAL_SCALE (0) in the same cases, so a bare "decimal" reads as decimal(38,0).
    short t_result = Presto.DECIMAL_SCALE;
    
    Pair<Short, Short> t_precScale = extractDecimalPrecisionAndScale(t_decimalSqlExpression);
    // if null, keep the default
    if ( null != t_precScale ) {
      t_result = t_precScale.value().shortValue();
    }
    
    return t_result;
  }

  public static void validateJsonFieldExists(JsonNode t_root, String t_field)
      throws ErrorException {
    // t_root must not be null. In parseError, each node passed here was itself checked by an
    // earlier call.
    if (!t_root.has(t_field)) {
      // Throw an exception if expected field is missing from the response.
      throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.JSON_PARSE_ERR.name(), t_field);
    }
  }

}
