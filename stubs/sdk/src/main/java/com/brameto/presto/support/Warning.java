// Stand-in for the vendor SDK (not in the repository): a warning whose text comes from a registered message bundle.
package com.brameto.presto.support;

/**
 * A warning identified by a message key of a component; the text is looked up when it is read.
 */
public class Warning
{
    private final WarningCode m_code;
    private final int m_componentId;
    private final String m_messageKey;
    private final String[] m_params;

    public Warning(WarningCode in_code, int in_componentId, String in_messageKey, String[] in_params)
    {
        m_code = in_code;
        m_componentId = in_componentId;
        m_messageKey = in_messageKey;
        m_params = in_params;
    }

    /**
     * @return The warning text from the bundle registered for the component, with the parameters filled in.
     */
    public String getMessage()
    {
        return MessageSource.formatMessage(m_componentId, m_messageKey, m_params);
    }
}
