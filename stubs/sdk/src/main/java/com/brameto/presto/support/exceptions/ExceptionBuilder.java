// Stand-in for the vendor SDK (not in the repository): builds the exceptions of one component.
package com.brameto.presto.support.exceptions;

/**
 * Creates exceptions for one component id. The bundle of the component need not be registered yet:
 * the text is looked up when the message is read.
 */
public class ExceptionBuilder
{
    private final int m_componentId;

    public ExceptionBuilder(int in_componentId)
    {
        m_componentId = in_componentId;
    }

    /**
     * Creates a general exception for a message key.
     *
     * @param in_messageKey The message key.
     * @param in_params The parameters {0}, {1}, ... of the message, given one by one or as a String[].
     */
    public GeneralException createGeneralException(String in_messageKey, String... in_params)
    {
        return new GeneralException(m_componentId, in_messageKey, in_params, null);
    }

    /**
     * Creates a general exception for a message key, with a cause whose message is the parameter {0}.
     */
    public GeneralException createGeneralException(String in_messageKey, Throwable in_cause)
    {
        return new GeneralException(
            m_componentId, in_messageKey, new String[] { in_cause.getLocalizedMessage() }, in_cause);
    }
}
