package com.brameto.presto.presto.dataengine;

import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Summary:
 * PRQueryUtils provides query translation for JDBC escape clauses for
 * vendor specific SQL syntax. It also provides mapping of types for
 * functions that have a SQL_TYPE parameter.
 */
public class PRQueryUtils {
    /* JDBC escape clause prefix for scalar functions. */
    private static String SCALAR_FN_ESCAPE_SEQUENCE_OPEN = "{fn";
    /* JDBC escape clause suffix for scalar functions. */
    private static String SCALAR_FN_ESCAPE_SEQUENCE_CLOSE = "}";

    /* Date, time, and TimeStamp escape clauses. */
    private static String DATE_LITERAL_ESCAPE = "{d";
    private static String TIME_LITERAL_ESCAPE = "{t";
    private static String TIMESTAMP_LITERAL_ESCAPE = "{ts";

    /**
     * Translates a select query to standard SQL.
     *
     * @param query
     *        The query to be parsed.
     * @return The query translated to standard SQL.
     * @throws ErrorException
     */
    public static String parseSelectQuery(String query, ILogger logger) throws ErrorException {
        LogUtilities.logFunctionEntrance(logger);

        // Only IndexOutOfBoundsException is turned into a malformed-query error. Examples are an
        // escape with no closing "}", an "{fn" name needing arguments but written without "(", or
        // a CONVERT with no comma. A null query fails on contains() before this catch can act.
        try {
            // Replace all the date, time and timestamp literal escapes first
            // because there may be nested escape clauses.
            while (query.contains(DATE_LITERAL_ESCAPE)) {
                // Each call removes one "{d" escape, which guarantees the loop ends. If no "}"
                // follows, end is -1 and substring throws. Example: "x = {d 'v'}" becomes "x =
                // DATE 'v'".
                query = parseDateLiteral(query);
            }
            // Timestamps must be handled before times because "{t" is also the start of "{ts".
            // Handled the other way round, "{ts 'v'}" would become "TIME s 'v'".
            while (query.contains(TIMESTAMP_LITERAL_ESCAPE)) {
                query = parseTimestampLiteral(query);
            }
            while (query.contains(TIME_LITERAL_ESCAPE)) {
                query = parseTimeLiteral(query);
            }

            // Replace all instances of the scalar function escape clause.
            while (query.contains(SCALAR_FN_ESCAPE_SEQUENCE_OPEN)) {
                // Find the innermost (last) scalar function escape clause start.
                int openIndex = query.lastIndexOf(SCALAR_FN_ESCAPE_SEQUENCE_OPEN);
                // The end of the scalar function escape clause.
                int closeIndex = query.indexOf(SCALAR_FN_ESCAPE_SEQUENCE_CLOSE, openIndex);

                // Translate the scalar function call.
                StringBuilder translatedQuery = new StringBuilder();
                // Append the portion of the query up to the start of the fn escape.
                translatedQuery.append(query.substring(0, openIndex));
                // A space is put between a comma and the translated call. This lookup reads the
                // character before "{fn", so a query that begins with "{fn" raises
                // IndexOutOfBoundsException, caught below.
                if (query.substring(openIndex - 1 , openIndex).equals(",")) {
                    translatedQuery.append(" ");
                }
                // Append the translated scalar function and the remainder
                // of the query.
                translatedQuery.append(parseScalarFunctionCall(query.substring(openIndex + 3, closeIndex), logger))
                        .append(query.substring(closeIndex + 1));

                // Each pass removes one "{fn" and its "}", so the loop ends after as many passes
                // as there are scalar escapes.
                query = translatedQuery.toString();
            }


            // Attempt to find static TOP(N) in query
            Pattern top = Pattern.compile(" [Tt][Oo][Pp]( )+[0-9]+ ");
            Matcher matcher = top.matcher(query);
            // While TOP(N) appears in query
            while (matcher.find()) {
                // The matcher is rebuilt after every rewrite because the query string and its
                // indexes have changed. The regex needs a space on both sides of "TOP n", so
                // "TOP(5)" or TOP at the end of the query is not matched.
                query = parseTopClause(query, matcher.group(), matcher.start(), matcher.end(), logger);
                matcher = top.matcher(query);
            }

            return query;
        } catch (IndexOutOfBoundsException e) {
            throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.MALFORMED_QUERY_ERR.name());
        }
    }

    /**
     * Translates a scalar function call enclosed in a JDBC scalar function
     * escape sequence to a Presto SQL compatible format.
     *
     * @param call
     *        The scalar function call to be translated.
     * @return The translated Presto SQL compatible expression.
     * @throws IndexOutOfBoundsException
     */
    private static String parseScalarFunctionCall(String call, ILogger logger) throws IndexOutOfBoundsException {
        LogUtilities.logFunctionEntrance(logger);
        // The call arrives without "{fn" and "}". Names are matched case-insensitively. Any
        // function rewritten by swapping its name needs a "(", since substring(-1) throws.
        String functionCall = call.trim();
        int parenIndex = functionCall.indexOf("(");
        String functionName;

        if (parenIndex != -1) {
            functionName = functionCall.substring(0, parenIndex).trim();
        } else {
            functionName = functionCall;
        }

        if (functionName.equalsIgnoreCase("CHAR")) {
            return "CHR" + functionCall.substring(parenIndex);
        }

        else if (functionName.equalsIgnoreCase("LCASE")) {
            return "LOWER" + functionCall.substring(parenIndex);
        }

        else if (functionName.equalsIgnoreCase("LEFT")) {
            return leftFunctionCall(functionCall, logger);
        }

        else if (functionName.equalsIgnoreCase("LOCATE")) {
            return locateFunctionCall(functionCall, logger);
        }

        else if (functionName.equalsIgnoreCase("RIGHT")) {
            return rightFunctionCall(functionCall, logger);
        }

        else if (functionName.equalsIgnoreCase("SUBSTRING")) {
            return "SUBSTR" + functionCall.substring(parenIndex);
        }

        else if (functionName.equalsIgnoreCase("UCASE")) {
            return "UPPER" + functionCall.substring(parenIndex);
        }

        else if (functionName.equalsIgnoreCase("LOG")) {
            // ODBC LOG is the natural logarithm, which Presto names LN.
            return "LN" + functionCall.substring(parenIndex);
        }

        else if (functionName.equalsIgnoreCase("CURDATE") ||
                functionName.equalsIgnoreCase("CURRENT_DATE")) {
            // The ODBC current date, time and timestamp functions become the bare SQL keywords, so
            // any parentheses or arguments are dropped.
            return "CURRENT_DATE";
        }

        else if (functionName.equalsIgnoreCase("CURTIME") ||
                functionName.equalsIgnoreCase("CURRENT_TIME")) {
            return "CURRENT_TIME";
        }

        else if (functionName.equalsIgnoreCase("CURRENT_TIMESTAMP")) {
            return "CURRENT_TIMESTAMP";
        }

        else if (functionName.equalsIgnoreCase("DAYOFMONTH")) {
            return "DAY_OF_MONTH" + functionCall.substring(parenIndex);
        }

        else if (functionName.equalsIgnoreCase("DAYOFWEEK")) {
            // DAY_OF_WEEK counts 1 for Monday to 7 for Sunday, while ODBC DAYOFWEEK counts 1 for
            // Sunday to 7 for Saturday. Sunday (7) maps to 1, and every other day is shifted by
            // one, e.g. Monday 1 becomes 2. The argument expression is written twice in the
            // result, so it is evaluated twice.
            String dayOfWeek = "DAY_OF_WEEK" + functionCall.substring(parenIndex);
            StringBuilder dayOfWeekStr = new StringBuilder();
            dayOfWeekStr.append("CASE ").append(dayOfWeek)
                .append(" WHEN 7 THEN 1 ")
                .append("ELSE ").append(dayOfWeek).append(" + 1 END");
            return dayOfWeekStr.toString();
        }

        else if (functionName.equalsIgnoreCase("DAYOFYEAR")) {
            return "DAY_OF_YEAR" + functionCall.substring(parenIndex);
        }

        else if (functionName.equalsIgnoreCase("TIMESTAMPDIFF")) {
            return timestampdiffFunctionCall(functionCall, logger);
        }

        else if (functionName.equalsIgnoreCase("TIMESTAMPADD")) {
            return timestampaddFunctionCall(functionCall, logger);
        }

        else if (functionName.equalsIgnoreCase("IFNULL")) {
            return ifnullFunctionCall(functionCall);
        }

        else if (functionName.equalsIgnoreCase("CONVERT")) {
            return convertFunctionCall(functionCall);
        }

        /* Unknown function call is passed back unchanged. */
        return functionCall;
    }

    /**
     * Translates a non-standard static TOP(N) clause to a Presto
     * "LIMIT rowCount" format
     *
     * @param query
     *        The query that the non-standard TOP clause appears in
     * @param clause
     *        The non-standard TOP(N) clause
     * @param start
     *        The starting index of the TOP(N) clause
     * @param end
     *        The ending index of the TOP(N) clause
     * @return The query translated to use a Presto "LIMIT rowCount"
     *         format
     * @throws ErrorException
     */
    private static String parseTopClause(String query, String clause, int start, int end, ILogger logger) throws ErrorException {
        LogUtilities.logFunctionEntrance(logger, start, end);

        // Indexes outside the query are reported as a malformed query instead of escaping as
        // IndexOutOfBoundsException.
        try {
            clause = clause.trim();

            // Build query const section
            StringBuilder sb = new StringBuilder();
            sb.append(query.substring(0, start));
            // A TOP with no column list gets "*". Example: "SELECT TOP 5 FROM t" becomes "SELECT *
            // FROM t LIMIT 5". The start and end indexes include the spaces around "TOP 5", so the
            // single space put back here keeps tokens apart.
            if (query.substring(end).trim().toLowerCase().startsWith("from ")) {
                sb.append(" * ");
            } else {
                sb.append(" ");
            }

            // Determine number of rows
            String numRows = clause.substring(clause.indexOf(" ") + 1);

            // Determine if TOP() is in a sub query
            boolean inSubquery = true;

            // Location of last opening parenthesis before TOP() that is still open at TOP()
            int selectIndex = -1;
            // Scans backwards from TOP, counting ')' as depth. The first '(' met at depth 0 is the
            // parenthesis that encloses TOP. The post-decrement still lowers depth when the '('
            // closes an earlier ')'.
            for (int i = start - 1, depth = 0; -1 == selectIndex && 0 <= i; i--) {
                if (')' == query.charAt(i)) {
                    depth++;
                } else if ('(' == query.charAt(i) && 0 == depth--) {
                    selectIndex = i;
                }
            }
            // Location of first closing parenthesis after TOP()
            int matchIndex = query.indexOf(")", end);
            // With no enclosing parenthesis, TOP belongs to the outer query, so LIMIT goes at the
            // very end.
            if (selectIndex == -1) {
                // In master query
                // Append ending query and extension
                sb.append(query.substring(end)).append(" LIMIT ").append(numRows);

                return sb.toString();
            }

            // Check for matching parentheses
            while (matchIndex != -1) {
                // Each candidate span runs from the enclosing '(' to the next ')'. The first span
                // whose '(' and ')' counts are equal ends at the parenthesis that closes TOP's
                // subquery. Example: "FROM (SELECT TOP 3 a FROM t) x" becomes "FROM (SELECT a FROM
                // t LIMIT 3) x".
                String subQuery = query.substring(selectIndex, matchIndex + 1);

                // If open and closed parentheses differ in count, the span is not yet balanced
                inSubquery = subQuery.length() - subQuery.replace("(", "").length() !=
                        subQuery.length() - subQuery.replace(")", "").length();

                // Once the parentheses balance, append LIMIT N before the
                // matching closed parenthesis
                if (!inSubquery) {
                    // Append ending query and extension
                    sb.append(query.substring(end, matchIndex)).append(" LIMIT ").append(numRows)
                        .append(query.substring(matchIndex));

                    return sb.toString();
                }

                matchIndex = query.indexOf(")", matchIndex + 1);
            }
        } catch (IndexOutOfBoundsException e) {
            throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.MALFORMED_QUERY_ERR.name());
        }

        // Reached when no ')' after TOP balances the enclosing '('. The query is then reported as
        // malformed.
        throw PRDriver.s_PRMessages.createGeneralException(
                PRMessageKey.MALFORMED_QUERY_ERR.name());
    }

    /**
     * Translates a SQL date literal escape clause to a standard SQL format.
     *
     * @param query
     *        The query containing the date literal escape clause.
     * @return The query with date literal escapes converted to a standard
     *         form.
     */
    private static String parseDateLiteral(String query) {
        // Find the date literal escape.
        int start = query.indexOf(DATE_LITERAL_ESCAPE);
        int end = query.indexOf(SCALAR_FN_ESCAPE_SEQUENCE_CLOSE, start);

        // Convert the date literal escape to standard SQL.
        StringBuilder translatedQuery = new StringBuilder();
        // The text before the escape is trimmed, and the keyword carries its own spaces on both
        // sides. The offset start + 2 skips "{d".
        translatedQuery.append(query.substring(0, start).trim())
            .append(" DATE ").append(query.substring(start + 2, end).trim())
            .append(query.substring(end + 1));

        return translatedQuery.toString();
    }

    /**
     * Translates a SQL time literal escape clause to a standard SQL format.
     *
     * @param query
     *        The query containing the time literal escape clause.
     * @return The query with time literal escapes converted to a standard
     *         form.
     */
    private static String parseTimeLiteral(String query) {
        // Find the time literal escape.
        int start = query.indexOf(TIME_LITERAL_ESCAPE);
        int end = query.indexOf(SCALAR_FN_ESCAPE_SEQUENCE_CLOSE, start);

        // Convert the time literal escape to standard SQL.
        StringBuilder translatedQuery = new StringBuilder();
        translatedQuery.append(query.substring(0, start).trim())
            .append(" TIME ").append(query.substring(start + 2, end).trim())
            .append(query.substring(end + 1));

        return translatedQuery.toString();
    }

    /**
     * Translates a SQL timestamp literal escape clause to a standard SQL format.
     *
     * @param query
     *        The query containing the timestamp literal escape clause.
     * @return The query with timestamp literal escapes converted to a standard
     *         form.
     */
    private static String parseTimestampLiteral(String query) {
        // Find the timestamp literal escape.
        int start = query.indexOf(TIMESTAMP_LITERAL_ESCAPE);
        int end = query.indexOf(SCALAR_FN_ESCAPE_SEQUENCE_CLOSE, start);

        // Convert the timestamp literal escape to standard SQL.
        StringBuilder translatedQuery = new StringBuilder();
        // The offset start + 3 skips the three characters of "{ts".
        translatedQuery.append(query.substring(0, start).trim())
            .append(" TIMESTAMP ").append(query.substring(start + 3, end).trim())
            .append(query.substring(end + 1));

        return translatedQuery.toString();
    }

    /**
     * Returns a CAST function call translated from an ODBC CONVERT function call.
     *
     * @param convertFunction
     *        The function expression to convert
     * @return A translated function call using the Presto CAST function.
     * @throws IndexOutOfBoundsException
     */
    protected static String convertFunctionCall(String convertFunction) throws IndexOutOfBoundsException {
        StringBuilder translatedFunction = new StringBuilder();

        // Strip CONVERT
        String convertSubstring = convertFunction.substring("convert".length());
        // Find last comma as type should never contain a comma
        int splitIndex = convertSubstring.lastIndexOf(",");
        // Type is between the last comma and the final parenthesis
        String type = getPrestoType(
                convertSubstring.substring(splitIndex + 1, convertSubstring.length() - 1));

        // Example: "CONVERT(a, SQL_INTEGER)" becomes "CAST(a AS integer )". The expression keeps
        // its opening parenthesis, and " )" closes it.
        translatedFunction.append("CAST").append(convertSubstring.substring(0, splitIndex))
            .append(" AS ").append(type).append(" )");

        return translatedFunction.toString();
    }

    /**
     * Returns an IF function call translated from an ODBC IFNULL function call.
     *
     * @param ifnullFunction
     *        The function expression to convert
     * @return A translated function call using the Presto IF function or the
     *         original function call if conversion failed.
     * @throws IndexOutOfBoundsException
     */
    protected static String ifnullFunctionCall(String ifnullFunction) throws IndexOutOfBoundsException {
        StringBuilder translatedFunction = new StringBuilder();

        // Strip IFNULL
        String ifnullSubstring = ifnullFunction.substring("ifnull".length());

        // Check parameters against commas that are in function calls
        int splitIndex = splitTwoParameters(ifnullSubstring);

        if (splitIndex == -1) {
            // Improper number of parameters
            return ifnullFunction;
        }

        // Split parameters
        String firstParameter = ifnullSubstring.substring(1, splitIndex);
        // Strip rightmost enclosing parenthesis
        String secondParameter = ifnullSubstring.substring(splitIndex + 1,
                ifnullSubstring.length() - 1);

        // The first argument is written twice, so it is evaluated twice. Example: "IFNULL(a, 0)"
        // becomes "IF(a IS NULL, 0, a)".
        translatedFunction.append("IF(").append(firstParameter.trim()).append(" IS NULL")
            .append(", ").append(secondParameter.trim()).append(", ")
            .append(firstParameter.trim()).append(")");

        return translatedFunction.toString();
    }

    /**
     * Returns a SUBSTR function call translated from an ODBC LEFT function call.
     *
     * @param leftFunction
     *        The function expression to convert
     * @return A translated function call using the Presto SUBSTR function or the
     *         original function call if conversion failed.
     * @throws IndexOutOfBoundsException
     */
    protected static String leftFunctionCall(String leftFunction, ILogger logger) throws IndexOutOfBoundsException {
        LogUtilities.logFunctionEntrance(logger);
        StringBuilder translatedFunction = new StringBuilder();

        // Strip LEFT
        String leftSubstring = leftFunction.substring("left".length());

        // Check parameters against commas that are in function calls
        int splitIndex = splitTwoParameters(leftSubstring);

        if (splitIndex == -1) {
            // Improper number of parameters
            return leftFunction;
        }

        // Split parameters
        String firstParameter = leftSubstring.substring(1, splitIndex);
        // Strip rightmost enclosing parenthesis
        String secondParameter = leftSubstring.substring(splitIndex + 1,
                leftSubstring.length() - 1);

        // Example: "LEFT(s, 3)" becomes "SUBSTR(s, 1, 3)".
        translatedFunction.append("SUBSTR(").append(firstParameter.trim()).append(", 1, ")
            .append(secondParameter.trim()).append(")");

        return translatedFunction.toString();
    }

    /**
     * Returns a STRPOS function call translated from an ODBC LOCATE function call.
     *
     * @param locateFunction
     *        The function expression to convert
     * @return A translated function call using the Presto STRPOS function or the
     *         original function call if conversion failed.
     * @throws IndexOutOfBoundsException
     */
    protected static String locateFunctionCall(String locateFunction, ILogger logger) throws IndexOutOfBoundsException {
        LogUtilities.logFunctionEntrance(logger);
        // The whole call, name included, is counted here. A three-argument LOCATE with a start
        // position is returned untranslated.
        if (numParameters(locateFunction) != 2) {
            return locateFunction;
        }

        StringBuilder translatedFunction = new StringBuilder();

        // Strip LOCATE
        String locateSubstring = locateFunction.substring("locate".length());

        // Check parameters against commas that are in function calls
        int splitIndex = splitTwoParameters(locateSubstring);

        if (splitIndex == -1) {
            // Improper number of parameters
            return locateFunction;
        }

        // Split parameters
        String searchString = locateSubstring.substring(1, splitIndex);
        // Strip rightmost enclosing parenthesis
        String searched = locateSubstring.substring(splitIndex + 1,
                locateSubstring.length() - 1);

        // Presto STRPOS takes string to be searched as first parameter, not
        // second
        translatedFunction.append("STRPOS(").append(searched.trim()).append(", ")
            .append(searchString.trim()).append(")");
        return translatedFunction.toString();
    }

    /**
     * Returns a SUBSTR function call translated from an ODBC RIGHT function call.
     *
     * @param rightFunction
     *        The function expression to convert
     * @return A translated function call using the Presto SUBSTR function or the
     *         original function call if conversion failed.
     * @throws IndexOutOfBoundsException
     */
    protected static String rightFunctionCall(String rightFunction, ILogger logger) throws IndexOutOfBoundsException {
        LogUtilities.logFunctionEntrance(logger);
        StringBuilder translatedFunction = new StringBuilder();

        // Strip RIGHT
        String rightSubstring = rightFunction.substring("right".length());

        // Check parameters against commas that are in function calls
        int splitIndex = splitTwoParameters(rightSubstring);

        if (splitIndex == -1) {
            // Improper number of parameters
            return rightFunction;
        }

        // Split parameters
        String firstParameter = rightSubstring.substring(1, splitIndex);
        // Strip rightmost enclosing parenthesis
        String secondParameter = rightSubstring.substring(splitIndex + 1,
                rightSubstring.length() - 1);

        // A negative start makes SUBSTR count from the end of the string, giving the last n
        // characters. Example: "RIGHT(s, 3)" becomes "SUBSTR(s, -(3))". The extra parentheses keep
        // an expression argument negated as a whole.
        translatedFunction.append("SUBSTR(").append(firstParameter.trim()).append(", -(")
            .append(secondParameter.trim()).append("))");

        return translatedFunction.toString();
    }

    /**
     * Returns a DATE_ADD function call translated from an ODBC TIMESTAMPADD function call.
     *
     * @param timestampaddFunction
     *        The function expression to convert
     * @return A translated function call using the Presto DATE_ADD function.
     * @throws IndexOutOfBoundsException
     */
    protected static String timestampaddFunctionCall(String timestampaddFunction, ILogger logger) throws IndexOutOfBoundsException {
        LogUtilities.logFunctionEntrance(logger);
        StringBuilder translatedFunction = new StringBuilder();

        // Find first comma as type should never contain a comma
        int splitIndex = timestampaddFunction.indexOf(",");
        // Find the type of interval
        String intervalType = "'" +
            getIntervalType(timestampaddFunction.substring("timestampadd".length() + 1, splitIndex)) + "'";

        translatedFunction.append("DATE_ADD(").append(intervalType)
            .append(timestampaddFunction.substring(splitIndex));

        return translatedFunction.toString();
    }

    /**
     * Returns a DATE_DIFF function call translated from an ODBC TIMESTAMPDIFF function call.
     *
     * @param timestampdiffFunction
     *        The function expression to convert
     * @return A translated function call using the Presto DATE_DIFF function.
     * @throws IndexOutOfBoundsException
     */
    protected static String timestampdiffFunctionCall(String timestampdiffFunction, ILogger logger) throws IndexOutOfBoundsException {
        LogUtilities.logFunctionEntrance(logger);
        StringBuilder translatedFunction = new StringBuilder();

        // Find first comma as type should never contain a comma
        int splitIndex = timestampdiffFunction.indexOf(",");
        // Find the type of interval
        String intervalType = "'" +
            getIntervalType(timestampdiffFunction.substring("timestampdiff".length() + 1, splitIndex)) + "'";

        translatedFunction.append("DATE_DIFF(").append(intervalType)
            .append(timestampdiffFunction.substring(splitIndex));

        return translatedFunction.toString();
    }

    /**
     * Returns corresponding Presto interval that takes in a ODBC SQL_INTERVAL type.
     *
     * @param sqlIntervalType
     *        An ODBC SQL_INTERVAL type
     * @return The corresponding Presto interval.  Or the original sqlInterval if no
     *         translation exists.
     */
    private static String getIntervalType(String sqlIntervalType) {
        String prestoInterval;
        String sqlInterval = sqlIntervalType.trim();

        // The caller quotes whatever is returned, so an unknown interval name also ends up as a
        // string literal.
        if (sqlInterval.equalsIgnoreCase("SQL_TSI_FRAC_SECOND")) {
            prestoInterval = "millisecond";
        }

        else if (sqlInterval.equalsIgnoreCase("SQL_TSI_SECOND")) {
            prestoInterval = "second";
        }

        else if (sqlInterval.equalsIgnoreCase("SQL_TSI_MINUTE")) {
            prestoInterval = "minute";
        }

        else if (sqlInterval.equalsIgnoreCase("SQL_TSI_HOUR")) {
            prestoInterval = "hour";
        }

        else if (sqlInterval.equalsIgnoreCase("SQL_TSI_DAY")) {
            prestoInterval = "day";
        }

        else if (sqlInterval.equalsIgnoreCase("SQL_TSI_WEEK")) {
            prestoInterval = "week";
        }

        else if (sqlInterval.equalsIgnoreCase("SQL_TSI_MONTH")) {
            prestoInterval = "month";
        }

        else if (sqlInterval.equalsIgnoreCase("SQL_TSI_QUARTER")) {
            prestoInterval = "quarter";
        }

        else if (sqlInterval.equalsIgnoreCase("SQL_TSI_YEAR")) {
            prestoInterval = "year";
        }

        /* Unknown SQL_INTERVAL type. */
        else
            prestoInterval = sqlInterval;

        return prestoInterval;
    }

    /**
     * Takes in a ODBC SQL type and returns the corresponding Presto SQL type.
     *
     * @param sqlType
     *        An ODBC SQL type
     * @return The corresponding Presto SQL type.  Or the original sqlType if no
     *         translation exists.
     */
    private static String getPrestoType(String sqlType) {
        // Strip leading and trailing whitespace
        String stripped = sqlType.trim();

        if (stripped.equalsIgnoreCase("SQL_BIT")) {
            return "boolean";
        }

        else if (stripped.equalsIgnoreCase("SQL_BIGINT")) {
            return "bigint";
        }

        else if (stripped.equalsIgnoreCase("SQL_SMALLINT")) {
            return "smallint";
        }

        else if (stripped.equalsIgnoreCase("SQL_INTEGER")) {
            return "integer";
        }

        else if (stripped.equalsIgnoreCase("SQL_TINYINT")) {
            return "tinyint";
        }

        else if (stripped.equalsIgnoreCase("SQL_DECIMAL")) {
            return "decimal";
        }

        else if (stripped.equalsIgnoreCase("SQL_DOUBLE")) {
            return "double";
        }

        else if (stripped.equalsIgnoreCase("SQL_REAL")) {
            return "real";
        }

        else if (stripped.equalsIgnoreCase("SQL_FLOAT")) {
            // SQL_FLOAT maps to the same type as SQL_DOUBLE.
            return "double";
        }

        else if (stripped.equalsIgnoreCase("SQL_DATE")) {
            return "date";
        }

        else if (stripped.equalsIgnoreCase("SQL_TIME")) {
            return "time";
        }

        else if (stripped.equalsIgnoreCase("SQL_TIMESTAMP")) {
            return "timestamp";
        }

        else if (stripped.equalsIgnoreCase("SQL_VARBINARY") ||
                stripped.equalsIgnoreCase("SQL_BINARY")) {
            return "varbinary";
        }

        else if (stripped.equalsIgnoreCase("SQL_VARCHAR") ||
                stripped.equalsIgnoreCase("SQL_WVARCHAR") ||
                stripped.equalsIgnoreCase("SQL_LONGVARCHAR") ||
                stripped.equalsIgnoreCase("SQL_WLONGVARCHAR")) {
            // Disregards any length attribute
            return "varchar";
        }

        else if (stripped.equalsIgnoreCase("SQL_CHAR") ||
                stripped.equalsIgnoreCase("SQL_WCHAR")) {
            // Disregards any length attribute
            return "char";
        }

        // An unknown type is passed through trimmed, so it lands in CAST as written.
        return stripped;
    }

    /**
     * Returns a String for a particular SQL short-typed SQL type constant.
     *
     * @param sqlType
     *        A short-typed SQL type constant.
     * @return the SQL type name of the constant.
     * @throws IllegalAccessException
     */
    protected static String getSQLTypeName(int sqlType) throws IllegalAccessException {
        // Gets all the fields of java.sql.Types.
        // These are public static final ints which represent SQL type constants.
        Field[] fields = Types.class.getFields();

        // Iterate over fields and return field that matches sqlType.
        for (int i = 0; i < fields.length; i++) {
            // Every public field of java.sql.Types is a static int constant, which is why the null
            // receiver and the Integer cast hold. The first field with a matching value wins, and
            // null is returned when none matches.
            if (sqlType == ((Integer)fields[i].get(null)).intValue())
                return fields[i].getName();
        }

        // Unknown sqlType.
        return null;
    }

    /**
     * Splits a parameter list by the comma separator into two valid parameters.  Takes
     * into account commas that may appear in function calls fed as arguments into the
     * function being looked at.  Returns the index of the comma to split on or -1 if
     * the parameter list contains no comma.
     *
     * @param parameterList
     *        The list of parameters
     * @return The index of the top-level comma, or -1 if the parameter list has no comma
     */
    protected static int splitTwoParameters(String parameterList) {
        // Check parameters against commas that are in function calls
        int splitIndex = parameterList.indexOf(",");

        // Without any comma there are not two parameters, and callers return the call unchanged.
        if (splitIndex == -1) {
            // Improper number of parameters
            return -1;
        }

        // Find any other commas that may separate parameters
        int nextIndex = parameterList.indexOf(",", splitIndex + 1);

        // Check for matching parentheses
        while (splitIndex < nextIndex) {
            // A comma is top-level when the text before it has exactly one more '(' than ')' and
            // the text after it has exactly one more ')' than '('. This relies on the list still
            // carrying its outer parentheses. Example: in "(f(a, b), c)" the comma at index 4
            // fails the test and the one at index 8 passes.
            String firstParameter = parameterList.substring(0, splitIndex);
            String secondParameter = parameterList.substring(splitIndex + 1);

            // If firstParameter has one more open parenthesis than closed,
            // and secondParameter has one more closed parenthesis than open,
            // then the comma is at the top level of the parameter list
            boolean firstOuterComma = (firstParameter.length()
                    - firstParameter.replace("(", "").length() - 1 == firstParameter.length()
                    - firstParameter.replace(")", "").length()) && (secondParameter.length()
                    - secondParameter.replace(")", "").length() - 1 == secondParameter.length()
                    - secondParameter.replace("(", "").length());

            if (firstOuterComma) {
                // Only look at arguments enclosed in same parentheses
                return splitIndex;
            }

            splitIndex = nextIndex;
            nextIndex = parameterList.indexOf(",", splitIndex + 1);
        }

        // The loop stops once no comma follows, so the last comma is returned without the balance
        // test. A list with a single comma returns that comma directly.
        return splitIndex;
    }

    /**
     * Returns the number of parameters in a function call.  Takes into account
     * commas that may appear in function calls fed as arguments into the
     * function being looked at.
     *
     * @param parameterList
     *        The list of parameters
     * @return The number of valid top-level parameters in the parameter list
     *         argument.
     */
    protected static int numParameters(String parameterList) {
        // Check parameters against commas that are in function calls
        int commaIndex = parameterList.indexOf(",");
        int numParams = 1;

        if (commaIndex == -1) {
            // Single parameter
            return numParams;
        }

        // Find any other commas that may separate parameters
        int nextIndex = parameterList.indexOf(",", commaIndex + 1);

        // Check for matching parentheses
        while (commaIndex != -1) {
            // Only commas that pass the top-level test add to the count, which starts at 1.
            // Example: "LOCATE('b', s, 2)" counts 3.
            String firstParameter = parameterList.substring(0, commaIndex);
            String secondParameter = parameterList.substring(commaIndex + 1);

            // If firstParameter has one more open parenthesis than closed,
            // and secondParameter has one more closed parenthesis than open,
            // then the comma is at the top level of the parameter list
            boolean firstOuterComma = (firstParameter.length()
                    - firstParameter.replace("(", "").length() - 1 == firstParameter.length()
                    - firstParameter.replace(")", "").length()) && (secondParameter.length()
                    - secondParameter.replace(")", "").length() - 1 == secondParameter.length()
                    - secondParameter.replace("(", "").length());

            if (firstOuterComma) {
                // Only count commas at the top level
                numParams++;
            }

            commaIndex = nextIndex;
            nextIndex = parameterList.indexOf(",", commaIndex + 1);
        }

        return numParams;
    }
}
