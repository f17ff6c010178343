/*
 * Plain mutable holder for connection configuration and runtime state, with public fields and no
 * logic. PRStatement reads m_serverCapabilities and writes m_transactionID into it, and
 * PRDataEngine reads m_serverCapabilities and m_allowMetadataFromMultipleCatalogs.
 */
package com.brameto.presto.presto.core;

import com.brameto.presto.jdbc.common.CustomNetworkHooksSettings;
import com.brameto.presto.jdbc.common.ProxySettings;

import java.util.Map;

public class Settings
{
    public String m_host;
    public int m_port;
    public int m_loginTimeout;
    public String m_user;

    public String m_source;
    public String m_timeZoneId;
    /**
     * Only m_sslMode has an explicit initializer; every other field starts at the Java default of
     * null, 0 or false.
     */
    public int m_sslMode = 0;

    public String m_sslTrustStorePath;
    public String m_sslTrustStorePwd;

    public boolean m_allowSelfSigned;
    public boolean m_allowHostNameCNMismatch;

    public String m_authType;

    public String m_password;
    public boolean m_connectionTest;

    /**
     * Consulted before prepared-statement handling; PRDataEngine.prepare can re-detect it after a
     * failure, which changes this shared object for every user of the settings.
     */
    public PRServerCapabilities m_serverCapabilities;
    public boolean m_connectionSuccess;

    public boolean m_disableKerberosRDNS;

    public String m_kerberosServiceName;

    /**
     * Set by PRStatement from the X-Presto-Started-Transaction-Id response header.
     */
    public String m_transactionID;
    
    public CustomNetworkHooksSettings m_customNetworkHooksSettings;
    public boolean m_enableWarnings;
    public boolean m_allowMetadataFromMultipleCatalogs;
    public String m_catalog;
    public Map<String, String> m_extraCredentials;
    public String m_applicationNamePrefix;
    public boolean m_jaasAuthType;
    public String m_jaasConfigFilePath;
    public String m_krbConfigFilePath;
    public String m_krbPricipal;
    public String m_krbCacheFilePath;
    public String m_krbKeytabFilePath;
    public boolean m_credDelegation;
    public ProxySettings m_proxySettings;
    
    public String m_sslKeyStorePath;
    public String m_sslKeyStorePwd;
    public String m_sslKeyStoreType;
    public String m_sslTrustStoreType;
    
    public Map<String, String> m_sessionProperties;
    public String m_clientInfo;
    
    public String m_socksProxyHost;
    public int m_socksProxyPort;
}
