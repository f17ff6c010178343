// Stand-in for the vendor SDK (not in the repository): the checked base exception of the SDK and the driver,
// whose text comes from the message bundle registered for its component.
package com.brameto.presto.support.exceptions;

import com.brameto.presto.support.MessageSource;

/**
 * An error identified by a component id and a message key, with parameters for the message.
 * <p>
 * The text is looked up when the message is read (see {@link MessageSource}). An exception built from
 * plain text (see {@link GeneralException#GeneralException(String, int, Throwable)}) gives that text back.
 */
public class ErrorException extends Exception
{
    private final DiagState m_diagState;
    private final int m_componentId;
    private final String m_messageKeyOrText;
    private final String[] m_params;
    private final boolean m_isText;

    public ErrorException(DiagState in_diagState, int in_componentId, String in_messageKey, Throwable in_cause)
    {
        this(in_diagState, in_componentId, in_messageKey, null, in_cause);
    }

    protected ErrorException(
        DiagState in_diagState,
        int in_componentId,
        String in_messageKey,
        String[] in_params,
        Throwable in_cause)
    {
        super();
        m_diagState = in_diagState;
        m_componentId = in_componentId;
        m_messageKeyOrText = in_messageKey;
        m_params = (null == in_params) ? new String[0] : in_params.clone();
        m_isText = false;
        // Only a real cause is set: a cause set to null could not be given later with initCause().
        if (null != in_cause)
        {
            initCause(in_cause);
        }
    }

    /**
     * Creates an exception whose message is the given text.
     */
    protected ErrorException(String in_text, Throwable in_cause)
    {
        super();
        m_diagState = DiagState.DIAG_GENERAL_ERROR;
        m_componentId = -1;
        m_messageKeyOrText = in_text;
        m_params = new String[0];
        m_isText = true;
        if (null != in_cause)
        {
            initCause(in_cause);
        }
    }

    public DiagState getDiagState()
    {
        return m_diagState;
    }

    /**
     * @return The message key, unchanged, or the text of an exception built from text.
     */
    public String getMessageKeyOrText()
    {
        return m_messageKeyOrText;
    }

    @Override
    public String getMessage()
    {
        if (m_isText)
        {
            return m_messageKeyOrText;
        }
        return MessageSource.formatMessage(m_componentId, m_messageKeyOrText, m_params);
    }
}
