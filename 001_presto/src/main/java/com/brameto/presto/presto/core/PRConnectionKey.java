package com.brameto.presto.presto.core;

import com.brameto.presto.dsi.utilities.DSIPropertyKey;

/**
 * Presto connection key. Defines any Presto specific connection-related
 * properties.
 *
 */
public class PRConnectionKey extends DSIPropertyKey
{
  /**
   * Hostname or IP address for connection
   */
  public static final String HOST_KEY = "Host";

  /**
   * TCP port number for connection
   */
  public static final String PORT_KEY  = "Port";

  /**
   * Client User Id
   */
  public static final String USER_KEY = "UID";

  /**
   * Source information for the query
   */
  public static final String SOURCE_KEY = "Source";
  /**
   * Defines which authentication type to use
   */
  public static final String AUTH_TYPE_KEY = "AuthenticationType";

  /**
   * The default catalog
   */
  public static final String CATALOG_KEY = "Catalog";

  /**
   * Flag indicating whether a connection test should be performed during
   * connection.
   */
  public static final String CONNECTION_TEST_KEY = "ConnectionTest";

  /**
   * Client Password
   */
  public static final String PASSWORD_KEY = "PWD";

  /**
   * The default schema used when the schema is not explicitly specified in a
   * query.
   */
  public static final String SCHEMA_KEY = "Schema";

  /**
   * Time zone identifier
   */
  public static final String TIME_ZONE_ID_KEY = "TimeZoneID";

  /**
   * Enable Kerberos key
   */
  public static final String KERBEROS_KEY = "EnableKerberos";

  /**
   * Disable Kerberos Reverse DNS
   */
  public static final String KERBEROS_DISABLE_RDNS = "DisableKerberosReverseDNS";

  /**
   * Kerberos Service name key
   */
  public static final String KERBEROS_SERVICE_NAME = "KrbServiceName";

  /* TLS/SSL */
  /**
   * Enable SSL
   */
  public static final String SSL_ENABLE_KEY = "SSL";

  /**
   * Trust Store location
   */
  public static final String SSL_TRUSTSTORE_KEY = "SSLTrustStorePath";

  /**
   * Trust Store password
   */
  public static final String SSL_TRUSTSTORE_PWD_KEY = "SSLTrustStorePwd";

  /**
   * Allow self-signed server certificates
   */
  public static final String ALLOW_SELF_SIGNED_CERTS_KEY = "AllowSelfSignedServerCert";

  /**
   * Allow hostname CN mismatch
   */
  public static final String ALLOW_HOSTNAME_CN_MISMATCH = "AllowHostNameCNMismatch";

  /**
   * server version value
   */
  public static final String SERVER_VERSION_KEY = "ServerVersion";

   /**
   * server distribution value
   */
  public static final String SERVER_DISTRO_KEY = "ServerDistro";

   /**
   * DBMS name value
   */
  public static final String DBMS_NAME = "DbmsName";

   /**
   * controls whether the warnings in response should be added to the
   * statement warning sequence
   */
  public static final String PR_ENABLE_WARNINGS_KEY = "EnableWarnings";

   /**
   * controls whether we allow metadata call on multiple catalogs.
   */
  public static final String PR_ALLOW_METADATA_FROM_MULTIPLE_CATALOGS_KEY = "AllowMetadataFromMultipleCatalogs";

  /**
  * carries the extra credential value
  */
  public static final String PR_EXTRACREDENTIALS = "ExtraCredentials";

  /**
  * prefix for the application name
  */
  public static final String PR_APPLICATIONNAMEPREFIX = "ApplicationNamePrefix";

  /**
   * the custom auth type used
   */
  public static final String JAAS_AUTH_TYPE = "JAASAuthType";

  /**
   * the Kerberos JAAS file path
   */
  public static final String KRB_JAAS_FILE_PATH = "KrbJaasFilePath";

  /**
   * the Kerberos krb5.conf file path
   */
  public static final String KRB_CONFIG_FILE_PATH = "KrbConfigFilePath";

  /**
   * the Kerberos principal
   */
  public static final String KRB_PRINCIPAL= "KerberosPrincipal";

  /**
   * Kerberos krb5 cache file path
   */
  public static final String KRB_CACHE_FILE_PATH = "KrbCacheFilePath";

  /**
   * Kerberos keytab file path
   */
  public static final String KRB_KEYTAB_FILE_PATH = "KrbKeytabFilePath";

  /**
   * Indicates whether credential delegation should be used.
   */
  public static final String CRED_DELEGATION = "CredDelegation";

  /**
   * Key Store location
   */
  public static final String SSL_KEYSTORE_PATH = "SSLKeyStorePath";

  /**
   * Key Store password
   */
  public static final String SSL_KEYSTORE_PWD = "SSLKeyStorePwd";


  /**
   * Key Store type
   */
  public static final String SSL_KEYSTORE_TYPE = "SSLKeyStoreType";

  /**
   * Trust Store type
   */
  public static final String SSL_TRUSTSTORE_TYPE = "SSLTrustStoreType";

  /**
    * session properties specified as the connection key
  */
  public static final String PR_SESSIONPROPERTIES = "SessionProperties";

  /**
    * client information
  */
  public static final String PR_CLIENTINFO = "ClientInfo";

  /**
    * Connection key for SOCKS proxy host.
    */
  public static final String SOCKS_PROXY_HOST = "ProxyHost";

  /**
    * Connection key for SOCKS proxy port.
    */
  public static final String SOCKS_PROXY_PORT = "ProxyPort";

}
