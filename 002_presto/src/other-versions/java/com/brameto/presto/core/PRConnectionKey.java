package com.brameto.presto.core;

import com.brameto.dsi.utilities.DSIPropertyKey;

/**
 * Extends DSIPropertyKey in order to allow easy access to Presto
 * specific connection settings.
 */
public class PRConnectionKey extends DSIPropertyKey {

  /**
   * The Host Name key.
   */
  public static final String HOST_KEY = "Host";

  /**
   * The Port key.
   */
  public static final String PORT_KEY = "Port";

  /**
   * The User key.
   */
  public static final String USER_KEY = "UID";
  
  /**
   * The Source Key.
   */
  public static final String SOURCE_KEY = "Source";

  /**
   * The Auth Type Key.
   */
  public static final String AUTH_TYPE_KEY = "AuthenticationType";

  /**
   * The default catalog key.
   */
  public static final String CATALOG_KEY = "Catalog";

  /**
   * The Connection test Key.
   */
  public static final String CONNECTION_TEST_KEY = "ConnectionTest";

  /**
   * The Password Key.
   */
  public static final String PASSWORD_KEY = "PWD";

  /**
   * The default schema key.
   */
  public static final String SCHEMA_KEY = "Schema";
  
  /**
   * The time zone ID key.
   */
  public static final String TIME_ZONE_ID_KEY = "TimeZoneID";

  /**
   * The Kerberos Auth Key.
   */
  public static final String KERBEROS_KEY = "EnableKerberos";

  /**
   * The SSL enable key.
   */
  public static final String SSL_ENABLE_KEY = "SSL";

  /**
   * The SSL Trust Store key.
   */
  public static final String SSL_TRUSTSTORE_KEY = "SSLTrustStorePath";

  /**
   * The SSL Trust Store password key.
   */
  public static final String SSL_TRUSTSTORE_PWD_KEY = "SSLTrustStorePwd";

  /**
   * The allow self-signed certs key.
   */
  public static final String ALLOW_SELF_SIGNED_CERTS_KEY = "AllowSelfSignedServerCert";

  /**
   * The allow hostname CN mismatch key.
   */
  public static final String ALLOW_HOSTNAME_CN_MISMATCH = "AllowHostNameCNMismatch";

  /**
   * The preselected version key.
   */
  public static final String SERVER_VERSION_KEY = "ServerVersion";

  /**
   * The preselected server distribution key.
   */
  public static final String SERVER_DISTRO_KEY = "ServerDistro";

}
