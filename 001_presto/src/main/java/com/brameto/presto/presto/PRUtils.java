package com.brameto.presto.presto;

import com.brameto.presto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.IWarningListener;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.Pair;
import com.brameto.presto.support.Warning;
import com.brameto.presto.support.WarningCode;
import com.brameto.presto.support.exceptions.ErrorException;

import java.sql.Types;

/**
 * Utility functions useful for the Presto Data Engine.
 */
public class PRUtils {
    /**
     * Helper function to extract the max size for CHAR and VARCHAR type with the given type string.
     */
    public static int extractCharTypeMaxSize(final String in_type) {
        // The size is the text between the first "(" and the next ")", e.g. "varchar(255)" gives
        // 255.
        int start = in_type.indexOf("(");
        int end = in_type.indexOf(")", start);

        // No brackets, as in "varchar", or non-numeric text inside them gives PR_UNKNOWN_LENGTH
        // (-1) instead of an exception.
        if (-1 != start && -1 != end) {
            try {
                return Integer.parseInt(in_type.substring(start + 1, end));
            } catch (Exception e) {
                return Presto.PR_UNKNOWN_LENGTH;
            }
        } else {
            return Presto.PR_UNKNOWN_LENGTH;
        }
    }

    /**
     * Helper function to set decimal parameters on the TypeMetadata object.
     */
    public static boolean extractDecimalParams(final String in_type, final TypeMetadata io_metadata)
            throws ErrorException {
        // Null means the type string had no usable precision and scale. The metadata is then left
        // untouched and false is returned.
        Pair<Short, Short> pair = extractDecimalPrecisionAndScale(in_type);

        if (null != pair) {
            io_metadata.setPrecision(pair.key());
            io_metadata.setScale(pair.value());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check whether the type is type CHAR.
     */
    public static boolean isCharType(final int in_type) {
        // -8 is the wide CHAR type code.
        return Types.CHAR == in_type || -8 == in_type;
    }

    /**
     * Check whether the given type is type VARCHAR.
     */
    public static boolean isVarcharType(final int in_type) {
        // -10 is the wide long VARCHAR type code.
        return Types.VARCHAR == in_type || Types.NVARCHAR == in_type || Types.LONGVARCHAR == in_type
                || -10 == in_type;
    }

    /**
     * Helper function to extract the precision and scale for DECIMAL type. The format must be known that it looks like the following:
     * [decimal][bracket][precision][comma][scale][bracket] (e.g. decimal(10,2))
     */
    public static Pair<Short, Short> extractDecimalPrecisionAndScale(final String in_type) {
        // e.g. "decimal(10,2)" gives (10, 2). "decimal(40,2)" gives null because 40 exceeds
        // DECIMAL_PRECISION (38). "decimal(5,7)" gives null because the scale exceeds the
        // precision.
        int bracketStart = in_type.indexOf("(");
        int bracketEnd = in_type.indexOf(")", bracketStart);
        int commaIndex = in_type.indexOf(",");

        // A type without brackets or a comma gives null. Non-numeric text between them makes
        // parseShort throw NumberFormatException out of this method.
        if (-1 != bracketStart && -1 != bracketEnd && -1 != commaIndex) {
            final Short precision = Short.parseShort(in_type.substring(bracketStart + 1, commaIndex).trim());
            final Short scale = Short.parseShort(in_type.substring(commaIndex + 1, bracketEnd).trim());

            final boolean precisionRangeCheck = Presto.DECIMAL_PRECISION >= precision
                    && 0 <= precision;
            final boolean scaleRangeCheck = precision >= scale && 0 <= scale;

            if (precisionRangeCheck && scaleRangeCheck) {
                return new Pair<Short, Short>(precision, scale);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Parse the error stack returned by Presto.
     */
    public static void parseError(JsonNode in_resultJSON, final ILogger in_logger) throws ErrorException {
        LogUtilities.logFunctionEntrance(in_logger);

        // Each lookup below is checked first, so a response missing error, failureInfo, stack,
        // message or errorCode throws JSON_PARSE_ERR instead of QUERY_FAIL_ERROR.
        validateJsonFieldExists(in_resultJSON, Presto.PR_ERROR_FIELD);

        JsonNode errorField = in_resultJSON.get(Presto.PR_ERROR_FIELD);

        String stackTrace = "";

        validateJsonFieldExists(errorField, Presto.PR_ERROR_INFO_FIELD);
        validateJsonFieldExists(errorField.get(Presto.PR_ERROR_INFO_FIELD), Presto.PR_ERROR_INFO_STACK_FIELD);

        // Each stack frame is put on its own line, so the trace starts with a newline.
        for (JsonNode node : errorField.get(Presto.PR_ERROR_INFO_FIELD).get(Presto.PR_ERROR_INFO_STACK_FIELD)) {
            stackTrace += "\n" + node.asText();
        }

        validateJsonFieldExists(errorField, Presto.PR_ERROR_MESSAGE_FIELD);
        in_logger.logError("com.Simba.presto", "PRResultSet", "parseDataString",
                errorField.get(Presto.PR_ERROR_MESSAGE_FIELD).asText() + " : " + stackTrace);
        validateJsonFieldExists(errorField, Presto.PR_ERROR_CODE_FIELD);

        // Always ends by throwing. This method never returns normally.
        throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.QUERY_FAIL_ERROR.name(),
                errorField.get(Presto.PR_ERROR_MESSAGE_FIELD).asText());
    }

    /**
     * Parse the warnings returned by Presto.
     */
    public static void parseWarnings(JsonNode in_resultJSON, final ILogger in_logger,
            final IWarningListener in_warningListener, final Settings in_settings) throws ErrorException {
        LogUtilities.logFunctionEntrance(in_logger);

        // Warnings are only read when a listener exists and warnings are enabled. Otherwise the
        // response is not checked at all.
        if (null != in_warningListener && in_settings.m_enableWarnings) {
            // A response without a "warnings" field throws JSON_PARSE_ERR even if there are no
            // warnings.
            validateJsonFieldExists(in_resultJSON, Presto.PR_WARNINGS_FIELD);

            JsonNode warningNodes = in_resultJSON.get(Presto.PR_WARNINGS_FIELD);
            final int numWarnings = warningNodes.size();
            JsonNode warningNode;
            String warningMessage;

            for (int index = 0; numWarnings > index; ++index) {
                warningNode = warningNodes.get(index);
                warningMessage = "";

                // Each part of the message is optional. A failure reading one part is logged and
                // skipped, and the rest of the message is still built.
                if (warningNode.has("warningCode")) {
                    JsonNode warningCodeNode = warningNode.get("warningCode");

                    if (warningCodeNode.has("code")) {
                        try {
                            warningMessage += "[Warning Code]: " + warningCodeNode.get("code").asText() + " ";
                        } catch (Exception e) {
                            if (null != in_logger) {
                                in_logger.logWarning("com.Simba.presto", "PRUtils", "parseWarnings",
                                        "Unknown error occurred while retrieving warning code.");
                            }
                        }
                    }

                    if (warningCodeNode.has("name")) {
                        try {
                            warningMessage += "[Warning Code Name]: " + warningCodeNode.get("name").asText() + " ";
                        } catch (Exception e) {
                            if (null != in_logger) {
                                in_logger.logWarning("com.Simba.presto", "PRUtils", "parseWarnings",
                                        "Unknown error occurred while retrieving warning code name.");
                            }
                        }
                    }
                }

                if (warningNode.has("message")) {
                    try {
                        warningMessage += "[Warning Message]: " + warningNode.get("message").asText();
                    } catch (Exception e) {
                        if (null != in_logger) {
                            in_logger.logWarning("com.Simba.presto", "PRUtils", "parseWarnings",
                                    "Unknown error occurred while retrieving warning message.");
                        }
                    }
                }

                // One warning is posted per entry, even when no part could be read and the message
                // is empty.
                in_warningListener.postWarning(new Warning(WarningCode.GENERAL_WARNING, Presto.PR_ERROR,
                        PRMessageKey.SERVER_RESPONSE_WARNING.name(), new String[] { warningMessage }));
            }
        }
    }

    /*
     * Helper function to extract the precision of DECIMAL type from the type string. The format must be known that it looks like the following:
     * [decimal][bracket][precision][comma][scale][bracket] (e.g. decimal(10,2))
     */
    public static short extractDecimalPrecision(final String in_type) {
        // Falls back to DECIMAL_PRECISION (38) when the string has no valid precision and scale.
        Pair<Short, Short> pair = extractDecimalPrecisionAndScale(in_type);

        if (null != pair) {
            return pair.key();
        } else {
            return Presto.DECIMAL_PRECISION;
        }
    }

    /**
     * Helper function to extract the precision of TIME or TIMESTAMP types from the type string.
     * The format must be known that it looks like the following:
     * ([TYPE][bracket][precision][bracket]) (e.g. timestamp(10))
     */
    public static Short extractTimePrecision(final String in_type) {
        // e.g. "timestamp(6)" gives 6 and "time(3)" gives 3. "time(5)" gives null because time
        // allows at most 3 and timestamp at most 12.
        int bracketStart = in_type.indexOf("(");
        int bracketEnd = in_type.indexOf(")", bracketStart + 1);

        // A type without brackets gives null. Non-numeric text inside them makes parseShort throw
        // NumberFormatException.
        if (-1 != bracketStart && -1 != bracketEnd) {
            final Short precision = Short.parseShort(in_type.substring(bracketStart + 1, bracketEnd).trim());
            final boolean precisionRangeCheck =
                    (in_type.startsWith("timestamp") && 12 >= precision)
                            || (in_type.startsWith("time") && 3 >= precision);

            if (precisionRangeCheck && 0 <= precision) {
                return precision;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Helper function to extract the length of TIME or TIMESTAMP type from the type string.
     */
    public static short extractTimeLength(final String in_type) {
        // e.g. "timestamp(3)" gives 19 + 1 + 3 = 23 and "time(3)" gives 8 + 1 + 3 = 12.
        Short precision = extractTimePrecision(in_type);

        if (null != precision) {
            if (in_type.startsWith("timestamp")) {
                // Base length plus the decimal point and the fractional digits.
                return (short) (Presto.TIMESTAMP_LENGTH + 1 + precision.shortValue());
            } else if (in_type.startsWith("time")) {
                // Base length plus the decimal point and the fractional digits.
                return (short) (Presto.TIME_LENGTH + 1 + precision.shortValue());
            }
        } else {
            // Without a valid precision, the base length is used, e.g. "timestamp" gives 19.
            if (in_type.startsWith("timestamp")) {
                return Presto.TIMESTAMP_LENGTH;
            } else if (in_type.startsWith("time")) {
                return Presto.TIME_LENGTH;
            }
        }

        // Type strings starting with neither "time" nor "timestamp" get length 0.
        return 0;
    }

    /**
     * Helper function to extract the scale of DECIMAL type from the type string. The format must be known that it looks like the following:
     * [decimal][bracket][precision][comma][scale][bracket] (e.g. decimal(10,2))
     */
    public static short extractDecimalScale(final String in_type) {
        // Falls back to DECIMAL_SCALE (0) when the string has no valid precision and scale.
        Pair<Short, Short> pair = extractDecimalPrecisionAndScale(in_type);

        if (null != pair) {
            return pair.value();
        } else {
            return Presto.DECIMAL_SCALE;
        }
    }

    /**
     * Validate if the key exists in the JsonNode.
     */
    public static void validateJsonFieldExists(final JsonNode in_jsonNode, final String in_key)
            throws ErrorException {
        // Throws JSON_PARSE_ERR naming the missing key, so callers can chain lookups without null
        // checks.
        if (!in_jsonNode.has(in_key)) {
            throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.JSON_PARSE_ERR.name(), in_key);
        }
    }
}
