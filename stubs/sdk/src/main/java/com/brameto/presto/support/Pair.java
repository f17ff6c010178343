// Stand-in for the vendor SDK (not in the repository): an immutable pair of values.
package com.brameto.presto.support;

/**
 * Two values held together.
 */
public class Pair<K, V>
{
    private final K m_key;
    private final V m_value;

    public Pair(K in_key, V in_value)
    {
        m_key = in_key;
        m_value = in_value;
    }

    public K key()
    {
        return m_key;
    }

    public V value()
    {
        return m_value;
    }
}
