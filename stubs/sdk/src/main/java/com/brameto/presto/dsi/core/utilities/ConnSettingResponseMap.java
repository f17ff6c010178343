// Stand-in for the vendor SDK (not in the repository): the settings a connection request lacks.
package com.brameto.presto.dsi.core.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings missing from a request, each marked required or optional.
 */
public class ConnSettingResponseMap
{
    private final Map<String, Boolean> m_missingSettings = new LinkedHashMap<>();

    public ConnSettingResponseMap()
    {
    }

    /**
     * Records a setting that the request lacks.
     */
    public void addMissingSetting(String in_key, boolean in_isRequired)
    {
        m_missingSettings.put(in_key, in_isRequired);
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Boolean> entry : m_missingSettings.entrySet())
        {
            if (1 < text.length())
            {
                text.append(", ");
            }
            text.append(entry.getKey()).append(entry.getValue() ? " (required)" : " (optional)");
        }
        return text.append('}').toString();
    }
}
