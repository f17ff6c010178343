// Stand-in for the vendor SDK (not in the repository): the properties of a driver or a connection by int key
// (the type of LoginTimeoutConnection.m_connectionProperties).
package com.brameto.presto.dsi.core.utilities;

import java.util.HashMap;
import java.util.Map;

public class PropertyMap
{
    private final Map<Integer, Variant> m_properties = new HashMap<>();

    /**
     * @return The property under the key, or null.
     */
    public synchronized Variant getProperty(int in_key)
    {
        return m_properties.get(in_key);
    }

    public synchronized void setProperty(int in_key, Variant in_value)
    {
        m_properties.put(in_key, in_value);
    }
}
