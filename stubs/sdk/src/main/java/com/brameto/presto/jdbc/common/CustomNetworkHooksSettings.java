// Stand-in for the vendor SDK (not in the repository): the custom socket factory named in the connection settings.
package com.brameto.presto.jdbc.common;

public class CustomNetworkHooksSettings
{
    /** Class name of a javax.net.SocketFactory (setting SocketFactory), or null. */
    public String m_socketFactory;

    /** String argument of its constructor (setting SocketFactoryArg), or null. */
    public String m_socketFactoryArg;

    @Override
    public String toString()
    {
        return "SocketFactory=" + m_socketFactory + ", SocketFactoryArg=" + m_socketFactoryArg;
    }
}
