// Stand-in for the vendor SDK (not in the repository): reads the proxy and custom socket factory settings.
package com.brameto.presto.jdbc.core;

import com.brameto.presto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.jdbc.common.CustomNetworkHooksSettings;
import com.brameto.presto.jdbc.common.ProxySettings;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;
import com.brameto.presto.support.exceptions.ErrorException;

public final class DSConnectionUtils
{
    private DSConnectionUtils()
    {
    }

    /**
     * Reads SocketFactory and SocketFactoryArg.
     */
    public static void readCustomNetworkHooksProperties(
        ConnSettingRequestMap in_settings,
        CustomNetworkHooksSettings out_hooks) throws ErrorException
    {
        out_hooks.m_socketFactory = getString(in_settings, "SocketFactory");
        out_hooks.m_socketFactoryArg = getString(in_settings, "SocketFactoryArg");
    }

    /**
     * Reads the proxy settings: UseProxy=1 turns the proxy on; ProxyType is HTTP (the default) or SOCKS. For
     * an HTTP proxy, ProxyHost, ProxyPort, ProxyUid and ProxyPwd are read too.
     *
     * @throws ErrorException For a non-numeric UseProxy or ProxyPort, or an unknown ProxyType.
     */
    public static void readProxySettings(ConnSettingRequestMap in_settings, ProxySettings out_proxy)
        throws ErrorException
    {
        Variant useProxy = in_settings.getProperty("UseProxy");
        if (null == useProxy || 1 != useProxy.getInt())
        {
            out_proxy.m_proxyType = ProxySettings.ProxyType.DS_PT_NONE;
            return;
        }

        String proxyType = getString(in_settings, "ProxyType");
        proxyType = (null == proxyType) ? "HTTP" : proxyType.trim();
        if ("SOCKS".equalsIgnoreCase(proxyType))
        {
            out_proxy.m_proxyType = ProxySettings.ProxyType.DS_PT_SOCKS;
            return;
        }
        if (!"HTTP".equalsIgnoreCase(proxyType))
        {
            throw DSDriver.s_CommonMessages.createGeneralException(
                CommonJDBCMessageKey.CONN_INVALID_PROXY_TYPE.name(), proxyType);
        }

        out_proxy.m_proxyType = ProxySettings.ProxyType.DS_PT_HTTP;
        out_proxy.m_proxyHost = getString(in_settings, "ProxyHost");
        Variant port = in_settings.getProperty("ProxyPort");
        if (null != port)
        {
            out_proxy.m_proxyPort = port.getInt();
        }
        out_proxy.m_proxyUid = getString(in_settings, "ProxyUid");
        out_proxy.m_proxyPwd = getString(in_settings, "ProxyPwd");
    }

    private static String getString(ConnSettingRequestMap in_settings, String in_key)
    {
        Variant value = in_settings.getProperty(in_key);
        return (null == value) ? null : value.getString();
    }
}
