/*
 * Names the properties accepted in the connection string as string constants.
 * PRCoreUtils.parseSubName stores the URL's endpoint parts under these names in a case-insensitive
 * map, so letter case of a key does not matter.
 */
package com.brameto.presto.presto.core;

import com.brameto.presto.dsi.utilities.DSIPropertyKey;

/**
 * Connection specific private property keys passed to PRConnection like HOST, PORT, USER, etc..<br>
 * These are the properties allowed inside the connection string.
 */
public class PRConnectionKey extends DSIPropertyKey
{
	/**
	 * Taken from the endpoint text before its first ':'. For example, "//h:8080/c/s" yields Host
	 * "h", Port "8080", Catalog "c" and Schema "s".
	 */
	public static final String HOST_KEY = "Host";

	public static final String PORT_KEY = "Port";

	public static final String USER_KEY = "UID";

	public static final String SOURCE_KEY = "Source";

	public static final String AUTH_TYPE_KEY = "AuthenticationType";

	/**
	 * Set from the URL only when a '/' follows the port. Otherwise it can still come from
	 * connection properties, which fill only keys the URL left unset.
	 */
	public static final String CATALOG_KEY = "Catalog";

	public static final String CONNECTION_TEST_KEY = "ConnectionTest";

	public static final String PASSWORD_KEY = "PWD";

	public static final String SCHEMA_KEY = "Schema";

	public static final String TIME_ZONE_ID_KEY = "TimeZoneID";

	public static final String KERBEROS_KEY = "EnableKerberos";

    public static final String KERBEROS_DISABLE_RDNS = "DisableKerberosReverseDNS";

    public static final String KERBEROS_SERVICE_NAME = "KrbServiceName";

	public static final String SSL_ENABLE_KEY = "SSL";

	public static final String SSL_TRUSTSTORE_KEY = "SSLTrustStorePath";

	public static final String SSL_TRUSTSTORE_PWD_KEY = "SSLTrustStorePwd";

	public static final String ALLOW_SELF_SIGNED_CERTS_KEY = "AllowSelfSignedServerCert";

	public static final String ALLOW_HOSTNAME_CN_MISMATCH = "AllowHostNameCNMismatch";

	public static final String SERVER_VERSION_KEY = "ServerVersion";

	public static final String SERVER_DISTRO_KEY = "ServerDistro";

	public static final String DBMS_NAME = "DbmsName";
}
