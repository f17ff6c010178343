// Stand-in for the vendor SDK (not in the repository): the proxy named in the connection settings.
package com.brameto.presto.jdbc.common;

public class ProxySettings
{
    public enum ProxyType
    {
        DS_PT_NONE,
        DS_PT_HTTP,
        DS_PT_SOCKS
    }

    /** The kind of proxy; never null. */
    public ProxyType m_proxyType = ProxyType.DS_PT_NONE;

    /** HTTP proxy host (setting ProxyHost). */
    public String m_proxyHost;

    /** HTTP proxy port (setting ProxyPort). */
    public int m_proxyPort;

    /** HTTP proxy user (setting ProxyUid). */
    public String m_proxyUid;

    /** HTTP proxy password (setting ProxyPwd). */
    public String m_proxyPwd;
}
