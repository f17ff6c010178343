// Stand-in for the vendor SDK (not in the repository): one client info property of a connection.
package com.brameto.presto.dsi.core.utilities;

/**
 * A client info property: its name, maximum length, description and current value.
 */
public class ClientInfoData
{
    private final String m_name;
    private final int m_maxLength;
    private final String m_description;
    private String m_value;

    /**
     * @param in_name Property name.
     * @param in_maxLength Longest value accepted.
     * @param in_defaultValue Value until one is set, may be null.
     * @param in_description What the property holds.
     */
    public ClientInfoData(String in_name, int in_maxLength, String in_defaultValue, String in_description)
    {
        m_name = in_name;
        m_maxLength = in_maxLength;
        m_value = in_defaultValue;
        m_description = in_description;
    }

    public String getName()
    {
        return m_name;
    }

    public int getMaxLength()
    {
        return m_maxLength;
    }

    public String getValue()
    {
        return m_value;
    }

    public void setValue(String in_value)
    {
        m_value = in_value;
    }
}
