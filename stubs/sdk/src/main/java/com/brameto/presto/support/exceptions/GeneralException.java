// Stand-in for the vendor SDK (not in the repository): the general error that ExceptionBuilder creates.
package com.brameto.presto.support.exceptions;

/**
 * A general error, built from a message key (by {@link ExceptionBuilder}) or from plain text.
 */
public class GeneralException extends ErrorException
{
    /**
     * Creates an exception with the given text as its message.
     *
     * @param in_message The message text.
     * @param in_code A native error code; nothing reads it (the driver passes 0).
     * @param in_cause The cause, or null.
     */
    public GeneralException(String in_message, int in_code, Throwable in_cause)
    {
        super(in_message, in_cause);
    }

    protected GeneralException(int in_componentId, String in_messageKey, String[] in_params, Throwable in_cause)
    {
        super(DiagState.DIAG_GENERAL_ERROR, in_componentId, in_messageKey, in_params, in_cause);
    }
}
