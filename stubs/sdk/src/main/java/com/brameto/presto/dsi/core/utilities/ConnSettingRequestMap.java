// Stand-in for the vendor SDK (not in the repository): the connection settings the host hands to a connection.
package com.brameto.presto.dsi.core.utilities;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Connection settings by key, keys compared without regard to case. The values of hidden keys are masked
 * in {@link #toString()}, which is what gets logged.
 */
public class ConnSettingRequestMap
{
    private final Map<String, Variant> m_settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> m_hiddenKeys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public ConnSettingRequestMap()
    {
    }

    /**
     * Sets a setting; called by the host.
     */
    public void setProperty(String in_key, Variant in_value)
    {
        m_settings.put(in_key, in_value);
    }

    /**
     * @return The setting under the key, or null.
     */
    public Variant getProperty(String in_key)
    {
        return m_settings.get(in_key);
    }

    /**
     * Masks the values of these keys in {@link #toString()}.
     */
    public void setHiddenKey(String... in_keys)
    {
        Collections.addAll(m_hiddenKeys, in_keys);
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Variant> entry : m_settings.entrySet())
        {
            if (1 < text.length())
            {
                text.append(", ");
            }
            text.append(entry.getKey()).append('=');
            text.append(m_hiddenKeys.contains(entry.getKey()) ? "****" : String.valueOf(entry.getValue()));
        }
        return text.append('}').toString();
    }
}
