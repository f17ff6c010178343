package com.brameto.presto.presto.dataengine;

import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.exceptions.ErrorException;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class to convert date/time literal escapes, scalar functions and top clauses in a
 * select query into presto compatible form.
 */
public class PRQueryUtils
{
    // These are characters that occur right after the first '{' that tell us we have found
    // a scalar-function escape sequence.
    private static String SCALAR_FN_ESCAPE_SEQUENCE_OPEN = "{fn";
    private static String SCALAR_FN_ESCAPE_SEQUENCE_CLOSE = "}";
    // These are the characters that occur at the start of a date/time/timestamp literal escape.
    private static String DATE_LITERAL_ESCAPE = "{d";
    private static String TIME_LITERAL_ESCAPE = "{t";
    private static String TIMESTAMP_LITERAL_ESCAPE = "{ts";

    /**
     * Method to parse the select query and replace all scalar function and top clauses.
     *
     * @param in_query
     *     The query as a string that will be scanned and translated.
     * @return
     *     The translated query that is compatible with presto syntax.
     * @throws ErrorException
     *     If there is an error in parsing the select query or a scalar function.
     */
    public static String parseSelectQuery(
        String in_query)
        throws ErrorException
    {
        String query = in_query;
        try {
            // Parse date literal escape sequences (there may be multiple).
            while (query.contains(DATE_LITERAL_ESCAPE)) {
                query = parseDateLiteral(query);
            }

            // Parse timestamp literal escape sequences (there may be multiple).
            while (query.contains(TIMESTAMP_LITERAL_ESCAPE)) {
                query = parseTimestampLiteral(query);
            }

            // Parse time literal escape sequences (there may be multiple).
            while (query.contains(TIME_LITERAL_ESCAPE)) {
                query = parseTimeLiteral(query);
            }

            // Parse scalar functions, innermost first (they may be nested).
            int openBrace = -1;
            int closeBrace = -1;
            while (query.contains(SCALAR_FN_ESCAPE_SEQUENCE_OPEN)) {
                // lastIndexOf picks the last "{fn", which has no "{fn" after it, so the first "}"
                // that follows is its own closing brace. Nested calls are therefore rewritten
                // innermost first: "{fn UCASE({fn LCASE(x)})}" becomes "{fn UCASE(LOWER(x))}",
                // then "UPPER(LOWER(x))".
                openBrace = query.lastIndexOf(SCALAR_FN_ESCAPE_SEQUENCE_OPEN);
                closeBrace = query.indexOf(SCALAR_FN_ESCAPE_SEQUENCE_CLOSE, openBrace);
                StringBuilder queryBuilder = new StringBuilder();
                queryBuilder.append(query.substring(0, openBrace));
                if (query.substring(openBrace - 1, openBrace).equals(",")) {
                    queryBuilder.append(" ");
                }
                queryBuilder.append(parseScalarFunctionCall(query.substring(
                    openBrace + SCALAR_FN_ESCAPE_SEQUENCE_OPEN.length(), closeBrace)))
                    .append(query.substring(closeBrace + 1));
                query = queryBuilder.toString();
            }

            // Parse top clauses (there may be multiple).
            Pattern pattern = Pattern.compile(" [Tt][Oo][Pp]( )+[0-9]+ ");
            Matcher matcher = pattern.matcher(query);
            while (matcher.find()) {
                String topClause = matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                query = parseTopClause(query, topClause, start, end);
                matcher = pattern.matcher(query);
            }
        } catch (IndexOutOfBoundsException ex) {
            throw PRDriver.s_PRMessages.createGeneralException(
                PRMessageKey.MALFORMED_QUERY_ERR.name());
        }
        return query;
    }

    /**
     * Converts ODBC scalar function call into a presto-compatible scalar function call
     *
     * @param in_fnCall
     *     The name of the scalar function call to convert.
     * @return
     *     A presto-compatible form of the scalar function.
     */
    private static String parseScalarFunctionCall(
        String in_fnCall)
        throws IndexOutOfBoundsException
    {
        String functionCall = in_fnCall.trim();
        String functionName;
        // Find the open parenthesis right after the function name.
        int index = functionCall.indexOf("(");
        if (index != -1) {
            // Get the function name minus the parenthesis.
            functionName = functionCall.substring(0, index).trim();
        } else {
            functionName = functionCall;
        }

        // Names that carry arguments are re-emitted with the original "(...)" text. Without a '('
        // index is -1, substring(-1) throws, and parseSelectQuery reports a malformed query.
        // Functions not listed here are returned unchanged apart from trimming.
        if (functionName.equalsIgnoreCase("CHAR")) {
            return "CHR" + functionCall.substring(index);
        }

        // Scalar Functions: String functions.
        if (functionName.equalsIgnoreCase("LCASE")) {
            return "LOWER" + functionCall.substring(index);
        }

        if (functionName.equalsIgnoreCase("LEFT")) {
            return leftFunctionCall(functionCall);
        }

        if (functionName.equalsIgnoreCase("LOCATE")) {
            return locateFunctionCall(functionCall);
        }

        if (functionName.equalsIgnoreCase("RIGHT")) {
            return rightFunctionCall(functionCall);
        }

        if (functionName.equalsIgnoreCase("SUBSTRING")) {
            return "SUBSTR" + functionCall.substring(index);
        }

        if (functionName.equalsIgnoreCase("UCASE")) {
            return "UPPER" + functionCall.substring(index);
        }

        // Scalar Functions: Mathematical functions.
        if (functionName.equalsIgnoreCase("LOG")) {
            return "LN" + functionCall.substring(index);
        }

        // Scalar Functions: Date/Time functions.
        if (functionName.equalsIgnoreCase("CURDATE") ||
            functionName.equalsIgnoreCase("CURRENT_DATE")) {
            return "CURRENT_DATE";
        }

        if (functionName.equalsIgnoreCase("CURTIME") ||
            functionName.equalsIgnoreCase("CURRENT_TIME")) {
            return "CURRENT_TIME";
        }

        if (functionName.equalsIgnoreCase("CURRENT_TIMESTAMP")) {
            return "CURRENT_TIMESTAMP";
        }

        if (functionName.equalsIgnoreCase("DAYOFMONTH")) {
            return "DAY_OF_MONTH" + functionCall.substring(index);
        }

        if (functionName.equalsIgnoreCase("DAYOFWEEK")) {
            // For example, DAY_OF_WEEK 7 (Sunday) gives 1, 1 (Monday) gives 2 and 6 (Saturday)
            // gives 7. The argument expression appears twice in the CASE.
            String dayOfWeek = "DAY_OF_WEEK" + functionCall.substring(index);
            // Presto's DAY_OF_WEEK function returns the week day with sunday
            // being 7 and saturday being 6, while ODBC expects 1 for Sunday.
            // A case statement shifts the value to the ODBC numbering.
            String prestoDayOfWeek =
                "CASE " + dayOfWeek + " WHEN 7 THEN 1 ELSE " + dayOfWeek + " + 1 END";
            return prestoDayOfWeek;
        }

        if (functionName.equalsIgnoreCase("DAYOFYEAR")) {
            return "DAY_OF_YEAR" + functionCall.substring(index);
        }

        if (functionName.equalsIgnoreCase("TIMESTAMPDIFF")) {
            return timestampdiffFunctionCall(functionCall);
        }

        if (functionName.equalsIgnoreCase("TIMESTAMPADD")) {
            return timestampaddFunctionCall(functionCall);
        }

        // Scalar Functions: System functions.
        if (functionName.equalsIgnoreCase("IFNULL")) {
            return ifnullFunctionCall(functionCall);
        }

        if (functionName.equalsIgnoreCase("CONVERT")) {
            return convertFunctionCall(functionCall);
        }

        return functionCall;
    }

    /**
     * Converts ODBC top clause into a presto-compatible LIMIT clause.
     *
     * @param in_query
     *     The query as a string that will be scanned to find the location of the top clause.
     * @param in_match
     *     The matched top clause found within the query.
     * @param in_startOfMatch
     *     The start position of the matched top clause.
     * @param in_endOfMatch
     *     The end position of the matched top clause.
     * @return
     *     The translated query with the syntax of the top clause converted to a
     *     presto-compatible form.
     * @throws ErrorException
     *     If there is an unexpected error while finding the placement of the subQuery with the
     *     LIMIT clause in the query.
     */
    private static String parseTopClause(
        String in_query,
        String in_match,
        int in_startOfMatch,
        int in_endOfMatch)
        throws ErrorException
    {
        String match = in_match;
        try {
            match = match.trim();
            StringBuilder subQueryBuilder = new StringBuilder();
            // For example, "SELECT TOP 5 a FROM t" becomes "SELECT a FROM t LIMIT 5". When FROM
            // follows directly, "SELECT TOP 5 FROM t" becomes "SELECT * FROM t LIMIT 5".
            subQueryBuilder.append(in_query.substring(0, in_startOfMatch));

            String rest = in_query.substring(in_endOfMatch).trim();
            if (rest.toLowerCase().startsWith("from ")) {
                subQueryBuilder.append(" * ");
            } else {
                subQueryBuilder.append(" ");
            }

            // Everything after the first space of the trimmed match, e.g. "TOP 5" gives "5".
            String numLimit = match.substring(match.indexOf(" ") + 1);

            // Find the open parathesis to the left that is not closed before the match.
            int openParenthesis = -1;
            // Walks left, counting ')' to skip closed groups; the first '(' met at depth 0 opens
            // the subquery holding the TOP clause. The post-decrement lowers depth only when that
            // '(' closes a group seen earlier.
            for (int i = in_startOfMatch - 1, depth = 0; -1 == openParenthesis && 0 <= i; i--) {
                if (')' == in_query.charAt(i)) {
                    depth++;
                } else if ('(' == in_query.charAt(i) && 0 == depth--) {
                    openParenthesis = i;
                }
            }
            // Find closing parathesis to the right.
            int index = in_query.indexOf(")", in_endOfMatch);

            if (openParenthesis == -1) {
                // If openParenthesis is -1, then the limit clause should be placed at
                // the end of the whole query because there are not nested queries.
                subQueryBuilder.append(in_query.substring(in_endOfMatch))
                    .append(" LIMIT ")
                    .append(numLimit);
                return subQueryBuilder.toString();

            } else {
                // Extends the span from that '(' to each following ')' until open and close counts
                // match, then puts LIMIT just before that ')'. For example, "(SELECT TOP 2 a FROM
                // t)" becomes "(SELECT a FROM t LIMIT 2)". If no ')' balances, the malformed-query
                // error is thrown.
                while (index != -1) {
                    String guessStatement = in_query.substring(openParenthesis, index + 1);
                    int numOpenParentheses = guessStatement.length() -
                        guessStatement.replace("(", "").length();
                    int numClosingParentheses = guessStatement.length() -
                        guessStatement.replace(")", "").length();

                    // We can place the LIMIT clause in this location.
                    if (numClosingParentheses == numOpenParentheses) {
                        // All parathesis from the query we care about are in here.
                        subQueryBuilder.append(in_query.substring(in_endOfMatch, index))
                            .append(" LIMIT ")
                            .append(numLimit);
                        subQueryBuilder.append(in_query.substring(index));
                        return subQueryBuilder.toString();
                    }
                    // Try the next closing parathesis.
                    index = in_query.indexOf(")", index + 1);
                }

                throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.MALFORMED_QUERY_ERR.name());
            }
        } catch (IndexOutOfBoundsException ex) {
            throw PRDriver.s_PRMessages.createGeneralException(
                PRMessageKey.MALFORMED_QUERY_ERR.name());
        }
    }

    /**
     * Converts the first ODBC date literal escape in the query into a presto DATE literal.
     *
     * @param in_query
     *     The query containing the date literal escape.
     * @return
     *     The query with the first date literal escape converted.
     */
    private static String parseDateLiteral(String in_query)
    {
        int startOfRemove = in_query.indexOf(DATE_LITERAL_ESCAPE);
        int endOfRemove = in_query.indexOf(SCALAR_FN_ESCAPE_SEQUENCE_CLOSE, startOfRemove);

        StringBuilder queryBuilder = new StringBuilder();
        // Text before the escape is trimmed and " DATE " supplies the spacing, so "x = {d 'v'}"
        // becomes "x = DATE 'v'". A missing "}" makes endOfRemove -1 and substring throw
        // IndexOutOfBoundsException.
        queryBuilder.append(in_query.substring(0, startOfRemove).trim())
            .append(" DATE ")
            .append(in_query.substring(startOfRemove + DATE_LITERAL_ESCAPE.length(), endOfRemove)
                .trim())
            .append(in_query.substring(endOfRemove + 1));

        return queryBuilder.toString();
    }

    /**
     * Same as parseDateLiteral for the first "{t" escape, producing TIME. It also matches "{ts",
     * so it must run after parseTimestampLiteral.
     */
    private static String parseTimeLiteral(String in_query)
    {
        int startOfRemove = in_query.indexOf(TIME_LITERAL_ESCAPE);
        int endOfRemove = in_query.indexOf(SCALAR_FN_ESCAPE_SEQUENCE_CLOSE, startOfRemove);

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(in_query.substring(0, startOfRemove).trim())
            .append(" TIME ")
            .append(in_query.substring(startOfRemove + TIME_LITERAL_ESCAPE.length(), endOfRemove)
                .trim())
            .append(in_query.substring(endOfRemove + 1));

        return queryBuilder.toString();
    }

    /**
     * Same as parseDateLiteral for the first "{ts" escape, producing TIMESTAMP.
     */
    private static String parseTimestampLiteral(String in_query)
    {
        int startOfRemove = in_query.indexOf(TIMESTAMP_LITERAL_ESCAPE);
        int endOfRemove = in_query.indexOf(SCALAR_FN_ESCAPE_SEQUENCE_CLOSE, startOfRemove);

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(in_query.substring(0, startOfRemove).trim())
            .append(" TIMESTAMP ")
            .append(in_query.substring(startOfRemove + TIMESTAMP_LITERAL_ESCAPE.length(), endOfRemove)
                .trim())
            .append(in_query.substring(endOfRemove + 1));

        return queryBuilder.toString();
    }

    /**
     * Converts the ODBC CONVERT function call into a presto-compatible CAST statement.
     *
     * @param in_fn
     *     The function call that is to be converted.
     * @return
     *     The function with the ODBC CONVERT syntax converted into a presto-compatible CAST
     *     statement.
     */
    protected static String convertFunctionCall(
        String in_fn)
        throws IndexOutOfBoundsException
    {
        String fn = in_fn;
        StringBuilder buffer = new StringBuilder();
        int startOfParameters = "convert".length();
        // Assumes the call text starts with the 7-character name. The target type is the text
        // after the last comma, up to the final character, so commas inside the value stay in
        // place: "CONVERT(x, SQL_INTEGER)" becomes "CAST(x AS integer )".
        fn = fn.substring(startOfParameters);
        int lastComma = fn.lastIndexOf(",");

        String prestoType = getPrestoType(fn.substring(lastComma + 1, fn.length() - 1));

        buffer.append("CAST")
            .append(fn.substring(0, lastComma))
            .append(" AS ")
            .append(prestoType)
            .append(" )");

        return buffer.toString();
    }

    /**
     * Converts the ODBC IFNULL function call into a presto-compatible IF statement.
     *
     * @param in_fn
     *     The function call to convert.
     * @return
     *     The function with the ODBC IFNULL syntax converted into a presto-compatible IF
     *     statement.
     */
    protected static String ifnullFunctionCall(
        String in_fn)
        throws IndexOutOfBoundsException
    {
        // If statement is IF(cond expression, then expression, else expression).
        String fn = in_fn;
        StringBuilder buffer = new StringBuilder();
        int startOfParameters = "ifnull".length();
        fn = fn.substring(startOfParameters);
        // "IFNULL(a, b)" becomes "IF(a IS NULL, b, a)"; the first expression appears twice.
        // Without a split comma the original call is returned.
        int commaIndex = splitTwoParameters(fn);
        if (commaIndex == -1) {
            return in_fn; // Return original entire scalar function.
        }

        // The first parameter skips the leading '(' and the second drops the trailing ')', so fn
        // must start with '(' right after the name.
        String firstParameter = fn.substring(1, commaIndex);
        String secondParameter = fn.substring(commaIndex + 1, fn.length() - 1);

        buffer.append("IF(")
            .append(firstParameter.trim())
            .append(" IS NULL, ")
            .append(secondParameter.trim())
            .append(", ")
            .append(firstParameter.trim())
            .append(")");

        return buffer.toString();
    }

    /**
     * Converts the ODBC LEFT function call into a presto-compatible SUBSTR statement.
     *
     * @param in_fn
     *     The function call to convert.
     * @return
     *     The function with the ODBC LEFT syntax converted into a presto-compatible SUBSTR
     *     statement.
     */
    protected static String leftFunctionCall(
        String in_fn)
        throws IndexOutOfBoundsException
    {
        String fn = in_fn;
        StringBuilder buffer = new StringBuilder();
        int startOfParameters = "left".length();
        fn = fn.substring(startOfParameters);
        int commaIndex = splitTwoParameters(fn);
        if (commaIndex == -1) {
            return in_fn; // Return original entire scalar function.
        }

        String firstParameter = fn.substring(1, commaIndex);
        String secondParameter = fn.substring(commaIndex + 1, fn.length() - 1);

        // For example, "LEFT(s, 3)" becomes "SUBSTR(s, 1, 3)".
        buffer.append("SUBSTR(")
            .append(firstParameter.trim())
            .append(", 1, ")
            .append(secondParameter.trim())
            .append(")");

        return buffer.toString();
    }

    /**
     * Converts the ODBC LOCATE function call into a presto-compatible STRPOS statement.
     *
     * @param in_fn
     *     The function call to convert.
     * @return
     *     The function with the ODBC LOCATE syntax converted into a presto-compatible STRPOS
     *     statement.
     */
    protected static String locateFunctionCall(
        String in_fn)
        throws IndexOutOfBoundsException
    {
        String fn = in_fn;
        // Only the two-argument form is rewritten; a three-argument LOCATE is returned unchanged.
        // Arguments are swapped: "LOCATE(a, s)" becomes "STRPOS(s, a)".
        if (numParameters(fn) != 2) {
            return fn;
        }
        StringBuilder buffer = new StringBuilder();
        int startOfParameters = "locate".length();
        fn = fn.substring(startOfParameters);
        int commaIndex = splitTwoParameters(fn);
        if (commaIndex == -1) {
            return in_fn; // Return original entire scalar function.
        }

        String firstParameter = fn.substring(1, commaIndex);
        String secondParameter = fn.substring(commaIndex + 1, fn.length() - 1);

        buffer.append("STRPOS(")
            .append(secondParameter.trim())
            .append(", ")
            .append(firstParameter.trim())
            .append(")");

        return buffer.toString();
    }

    /**
     * Converts the ODBC RIGHT function call into a presto-compatible SUBSTR statement.
     *
     * @param in_fn
     *     The function call to convert.
     * @return
     *     The function with the ODBC RIGHT syntax converted into a presto-compatible SUBSTR
     *     statement.
     */
    protected static String rightFunctionCall(
        String in_fn)
        throws IndexOutOfBoundsException
    {
        String fn = in_fn;
        StringBuilder buffer = new StringBuilder();
        int startOfParameters = "right".length();
        fn = fn.substring(startOfParameters);
        int commaIndex = splitTwoParameters(fn);
        if (commaIndex == -1) {
            return in_fn; // Return original entire scalar function.
        }

        String firstParameter = fn.substring(1, commaIndex);
        String secondParameter = fn.substring(commaIndex + 1, fn.length() - 1);

        // A negative start counts from the end: "RIGHT(s, 3)" becomes "SUBSTR(s, -(3))". The
        // parentheses negate an expression such as n + 1 as a whole.
        buffer.append("SUBSTR(")
            .append(firstParameter.trim())
            .append(", -(")
            .append(secondParameter.trim())
            .append("))");

        return buffer.toString();
    }

    /**
     * Converts the ODBC TIMESTAMPADD function call into a presto-compatible DATE_ADD statement.
     *
     * @param in_fn
     *     The function call to convert.
     * @return
     *     The function with the ODBC TIMESTAMPADD syntax converted into a presto-compatible
     *     DATE_ADD statement.
     */
    protected static String timestampaddFunctionCall(
        String in_fn)
        throws IndexOutOfBoundsException
    {
        StringBuilder buffer = new StringBuilder();
        int index = in_fn.indexOf(",");
        // The interval is read between "TIMESTAMPADD(" and the first comma, so '(' must follow the
        // name directly. The rest is copied from that comma on: "TIMESTAMPADD(SQL_TSI_DAY, 1, ts)"
        // becomes "DATE_ADD('day', 1, ts)".
        String startOfParams = in_fn.substring("timestampadd".length() + 1, index);
        String intervalType = "'" + getIntervalType(startOfParams) + "'";
        String endOfParams = in_fn.substring(index);

        buffer.append("DATE_ADD(")
            .append(intervalType)
            .append(endOfParams);
        return buffer.toString();
    }

    /**
     * Converts the ODBC TIMESTAMPDIFF function call into a presto-compatible DATE_DIFF statement.
     *
     * @param in_fn
     *     The function call to convert.
     * @return
     *     The function with the ODBC TIMESTAMPDIFF syntax converted into a presto-compatible
     *     DATE_DIFF statement.
     */
    protected static String timestampdiffFunctionCall(
        String in_fn)
        throws IndexOutOfBoundsException
    {
        StringBuilder buffer = new StringBuilder();
        int index = in_fn.indexOf(",");
        // Same layout as TIMESTAMPADD: "TIMESTAMPDIFF(SQL_TSI_HOUR, a, b)" becomes
        // "DATE_DIFF('hour', a, b)".
        String startOfParams = in_fn.substring("timestampdiff".length() + 1, index);
        String intervalType = "'" + getIntervalType(startOfParams) + "'";
        String endOfParams = in_fn.substring(index);

        buffer.append("DATE_DIFF(")
            .append(intervalType)
            .append(endOfParams);
        return buffer.toString();
    }

    /**
     * Converts the ODBC interval language to presto-compatible interval language.
     *
     * @param in_interval
     *     The ODBC formatted interval type.
     * @return
     *     The presto-compatible interval type.
     */
    private static String getIntervalType(
        String in_interval)
    {
        String interval = in_interval.trim();
        if (interval.equalsIgnoreCase("SQL_TSI_FRAC_SECOND")) {
            return "millisecond";
        }
        if (interval.equalsIgnoreCase("SQL_TSI_SECOND")) {
            return "second";
        }
        if (interval.equalsIgnoreCase("SQL_TSI_MINUTE")) {
            return "minute";
        }
        if (interval.equalsIgnoreCase("SQL_TSI_HOUR")) {
            return "hour";
        }
        if (interval.equalsIgnoreCase("SQL_TSI_DAY")) {
            return "day";
        }
        if (interval.equalsIgnoreCase("SQL_TSI_WEEK")) {
            return "week";
        }
        if (interval.equalsIgnoreCase("SQL_TSI_MONTH")) {
            return "month";
        }
        if (interval.equalsIgnoreCase("SQL_TSI_QUARTER")) {
            return "quarter";
        }
        if (interval.equalsIgnoreCase("SQL_TSI_YEAR")) {
            return "year";
        }
        // Unrecognized interval names are returned trimmed; the caller quotes them as they are.
        return interval;
    }

    /**
     * Converts the ODBC SQL type to presto CAST compatible type.
     *
     * @param in_sqlType
     *     The ODBC SQL type.
     * @return
     *     The type as presto's CAST expects it.
     */
    private static String getPrestoType(
        String in_sqlType)
    {
        String sqlType = in_sqlType.trim();
        if (sqlType.equalsIgnoreCase("SQL_BIT")) {
            return "boolean";
        }

        if (sqlType.equalsIgnoreCase("SQL_BIGINT")) {
            return "bigint";
        }
        if (sqlType.equalsIgnoreCase("SQL_SMALLINT")) {
            return "smallint";
        }
        if (sqlType.equalsIgnoreCase("SQL_INTEGER")) {
            return "integer";
        }
        if (sqlType.equalsIgnoreCase("SQL_TINYINT")) {
            return "tinyint";
        }

        if (sqlType.equalsIgnoreCase("SQL_DECIMAL")) {
            return "decimal";
        }
        if (sqlType.equalsIgnoreCase("SQL_DOUBLE")) {
            return "double";
        }
        if (sqlType.equalsIgnoreCase("SQL_REAL")) {
            return "real";
        }
        // SQL_FLOAT maps to double, the same as SQL_DOUBLE.
        if (sqlType.equalsIgnoreCase("SQL_FLOAT")) {
            return "double";
        }

        if (sqlType.equalsIgnoreCase("SQL_DATE")) {
            return "date";
        }
        if (sqlType.equalsIgnoreCase("SQL_TIME")) {
            return "time";
        }
        if (sqlType.equalsIgnoreCase("SQL_TIMESTAMP")) {
            return "timestamp";
        }

        if (sqlType.equalsIgnoreCase("SQL_VARBINARY") || sqlType.equalsIgnoreCase("SQL_BINARY")) {
            return "varbinary";
        }

        if (sqlType.equalsIgnoreCase("SQL_VARCHAR") || sqlType.equalsIgnoreCase("SQL_WVARCHAR")
            || sqlType.equalsIgnoreCase("SQL_LONGVARCHAR") ||
            sqlType.equalsIgnoreCase("SQL_WLONGVARCHAR")) {
            return "varchar";
        }

        if (sqlType.equalsIgnoreCase("SQL_CHAR") || sqlType.equalsIgnoreCase("SQL_WCHAR")) {
            return "char";
        }

        // Any other type is passed through unchanged.
        return sqlType;
    }

    /**
     * Helper function used to find the name of the type that corresponds to the specified
     * Types integer.
     *
     * @param in_sqlType
     *     SQL type integer stored as a java.sql.Types member.
     * @return
     *     String of the type that the in_sqlType corresponds to or null if the type could not be
     * found.
     */
    protected static String getSQLTypeName(
        int in_sqlType)
        throws IllegalAccessException
    {
        Field[] types = Types.class.getFields();
        for (int i = 0; i < types.length; ++i) {
            // get(null) reads the static int field of java.sql.Types, and the Integer is unboxed
            // for the comparison. The first matching field name is returned, or null if none
            // matches.
            if (in_sqlType == (Integer) types[i].get(null)) {
                // Return the name associated with the integer that was found
                // that is the same as the type integer specified.
                return types[i].getName();
            }
        }
        return null;
    }

    /**
     * A function to count the number of parameters that are in the scalar function.
     *
     * @param in_fn The scalar function that we need to count the number of parameters that exist
     *         within the scalar function call.
     * @return Number of parameters in the scalar function.
     */
    protected static int numParameters(String in_fn)
    {
        int commaIndex = in_fn.indexOf(",");
        // Takes a full call such as "LOCATE(a, s)". A comma counts when the text to its left has
        // one more '(' than ')' and the text to its right one more ')' than '('. Commas inside
        // nested calls fail the test, so "LOCATE(f(a, b), s)" counts 2.
        int count = 1;
        if (commaIndex == -1) {
            return count;
        } else {
            while (commaIndex != -1) {
                String firstParameter = in_fn.substring(0, commaIndex);
                String secondParameter = in_fn.substring(commaIndex + 1);
                int firstOpenCount = firstParameter.length() - firstParameter.replace("(", "").length();
                int firstCloseCount = firstParameter.length() - firstParameter.replace(")", "").length();
                int secondOpenCount = secondParameter.length() - secondParameter.replace("(", "").length();
                int secondCloseCount = secondParameter.length() - secondParameter.replace(")", "").length();
                if (firstOpenCount - 1 == firstCloseCount && secondCloseCount - 1 == secondOpenCount) {
                    // This comma separates top-level parameters.
                    ++count;
                }
                commaIndex = in_fn.indexOf(",", commaIndex + 1);
            }
        }
        return count;
    }

    /**
     * Function is used to find the location to split a scalar function in order to keep each half
     * of the parameters mostly separate.
     *
     * @param in_fn The scalar function that needs to be split.
     * @return The index of where it would be best to split the scalar functions.
     */
    protected static int splitTwoParameters(String in_fn)
    {
        // Input starts at the '(' after the function name, e.g. "(s, 3)".
        int commaIndex = in_fn.indexOf(",");
        if (commaIndex == -1) { // No comma.
            return -1;
        }
        // With a single comma nextCommaIndex is -1, the loop never runs, and that comma is
        // returned unchecked. With several, each is tested in turn, and the last one is returned
        // untested if none balances. For example, "(f(a, b), c)" skips the comma inside f and
        // returns 8.
        int nextCommaIndex = in_fn.indexOf(",", commaIndex + 1);

        while (commaIndex < nextCommaIndex) {
            String firstParameter = in_fn.substring(0, commaIndex);
            String secondParameter = in_fn.substring(commaIndex + 1);
            int firstOpenCount = firstParameter.length() - firstParameter.replace("(", "").length();
            int firstCloseCount = firstParameter.length() - firstParameter.replace(")", "").length();
            int secondOpenCount = secondParameter.length() - secondParameter.replace("(", "").length();
            int secondCloseCount = secondParameter.length() - secondParameter.replace(")", "").length();
            // Check for 1 extra open parathesis in first part and one extra closed parathesis in
            // the second part.
            // Want to find the minimum locations for the commas to split the string.
            if (firstOpenCount - 1 == firstCloseCount && secondCloseCount - 1 == secondOpenCount) {
                break;
            }
            commaIndex = nextCommaIndex;
            nextCommaIndex = in_fn.indexOf(",", commaIndex + 1);

        }
        return commaIndex;
    }
}
