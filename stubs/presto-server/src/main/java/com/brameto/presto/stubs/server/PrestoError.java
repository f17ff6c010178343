// Stand-in for a Presto coordinator (test support, not Presto): a query failure with the Presto error code,
// name and type the client protocol reports.
package com.brameto.presto.stubs.server;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.sql.SQLException;

final class PrestoError extends Exception
{
    private static final long serialVersionUID = 1L;

    // Presto's standard error codes (name, code, type) for the failures the stand-in reports.
    static final Object[] GENERIC_USER_ERROR = {"GENERIC_USER_ERROR", 0, "USER_ERROR"};
    static final Object[] SYNTAX_ERROR = {"SYNTAX_ERROR", 1, "USER_ERROR"};
    static final Object[] USER_CANCELED = {"USER_CANCELED", 3, "USER_ERROR"};
    static final Object[] NOT_FOUND = {"NOT_FOUND", 5, "USER_ERROR"};
    static final Object[] INVALID_FUNCTION_ARGUMENT = {"INVALID_FUNCTION_ARGUMENT", 7, "USER_ERROR"};
    static final Object[] DIVISION_BY_ZERO = {"DIVISION_BY_ZERO", 8, "USER_ERROR"};
    static final Object[] INVALID_CAST_ARGUMENT = {"INVALID_CAST_ARGUMENT", 9, "USER_ERROR"};
    static final Object[] NOT_SUPPORTED = {"NOT_SUPPORTED", 13, "USER_ERROR"};
    static final Object[] CONSTRAINT_VIOLATION = {"CONSTRAINT_VIOLATION", 16, "USER_ERROR"};
    static final Object[] TRANSACTION_CONFLICT = {"TRANSACTION_CONFLICT", 17, "USER_ERROR"};
    static final Object[] NUMERIC_VALUE_OUT_OF_RANGE = {"NUMERIC_VALUE_OUT_OF_RANGE", 19, "USER_ERROR"};
    static final Object[] UNKNOWN_TRANSACTION = {"UNKNOWN_TRANSACTION", 20, "USER_ERROR"};
    static final Object[] NOT_IN_TRANSACTION = {"NOT_IN_TRANSACTION", 21, "USER_ERROR"};
    static final Object[] READ_ONLY_VIOLATION = {"READ_ONLY_VIOLATION", 23, "USER_ERROR"};
    static final Object[] ABANDONED_QUERY = {"ABANDONED_QUERY", 2, "USER_ERROR"};
    static final Object[] GENERIC_INTERNAL_ERROR = {"GENERIC_INTERNAL_ERROR", 65536, "INTERNAL_ERROR"};

    private final Object[] code;
    private final String failureType;

    PrestoError(Object[] code, String message)
    {
        this(code, message, "com.facebook.presto.spi.PrestoException");
    }

    private PrestoError(Object[] code, String message, String failureType)
    {
        super(message);
        this.code = code;
        this.failureType = failureType;
    }

    /** Maps an H2 failure to the Presto error it stands for, by SQLSTATE. */
    static PrestoError of(SQLException e)
    {
        String state = e.getSQLState() == null ? "" : e.getSQLState();
        Object[] code;
        if (state.equals("57014"))
        {
            code = USER_CANCELED;
        }
        else if (state.startsWith("42"))
        {
            code = SYNTAX_ERROR;
        }
        else if (state.equals("22012"))
        {
            code = DIVISION_BY_ZERO;
        }
        else if (state.equals("22018") || state.equals("22007"))
        {
            code = INVALID_CAST_ARGUMENT;
        }
        else if (state.equals("22003"))
        {
            code = NUMERIC_VALUE_OUT_OF_RANGE;
        }
        else if (state.startsWith("22"))
        {
            code = INVALID_FUNCTION_ARGUMENT;
        }
        else if (state.startsWith("23"))
        {
            code = CONSTRAINT_VIOLATION;
        }
        else if (state.startsWith("40"))
        {
            code = TRANSACTION_CONFLICT;
        }
        else if (state.startsWith("0A") || state.startsWith("HY"))
        {
            code = NOT_SUPPORTED;
        }
        else
        {
            code = GENERIC_USER_ERROR;
        }
        return new PrestoError(code, e.getMessage(), e.getClass().getName());
    }

    static PrestoError internal(Throwable t)
    {
        return new PrestoError(GENERIC_INTERNAL_ERROR, String.valueOf(t), t.getClass().getName());
    }

    String errorName()
    {
        return (String) code[0];
    }

    /** The protocol's error object: message, errorCode, errorName, errorType, failureInfo{type,message,stack}. */
    ObjectNode toJson()
    {
        ObjectNode e = JsonNodeFactory.instance.objectNode();
        e.put("message", getMessage());
        e.put("errorCode", (Integer) code[1]);
        e.put("errorName", (String) code[0]);
        e.put("errorType", (String) code[2]);
        ObjectNode info = e.putObject("failureInfo");
        info.put("type", failureType);
        info.put("message", getMessage());
        info.putArray("suppressed");
        info.putArray("stack");
        return e;
    }
}
