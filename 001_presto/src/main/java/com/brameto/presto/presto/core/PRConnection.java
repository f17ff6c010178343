package com.brameto.presto.presto.core;

import com.brameto.presto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.presto.dsi.core.interfaces.IStatement;
import com.brameto.presto.dsi.core.utilities.ClientInfoData;
import com.brameto.presto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.presto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.presto.dsi.core.utilities.PropertyUtilities;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.dsi.exceptions.BadAuthException;
import com.brameto.presto.dsi.exceptions.UtilsException;
import com.brameto.presto.jdbc.common.CustomNetworkHooksSettings;
import com.brameto.presto.jdbc.common.ProductInfoHandler;
import com.brameto.presto.jdbc.common.ProxySettings;
import com.brameto.presto.jdbc.core.DSConnectionUtils;
import com.brameto.presto.jdbc.core.LoginTimeoutConnection;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;
import com.brameto.presto.presto.client.PRClientUtil;
import com.brameto.presto.presto.dataengine.PRQueryExecutor;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ClientInfoException;
import com.brameto.presto.support.exceptions.DiagState;
import com.brameto.presto.support.exceptions.ErrorException;

import java.security.KeyStore;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class PRConnection extends LoginTimeoutConnection {

    private static final String PR_DEFAULT_USER = "PrestoJDBC_Driver";
    private static final String PR_DEFAULT_KRB_SERVICE_NAME = "HTTP";
    /**
     * Records the current role value for this connection.
     */
    private String m_currentRole;
    /**
     * Used to track the id for the next prepared statement to support inserts for prepared statements
     */
    private long m_preparedStatementCounter;
    /**
     * Stores prepared statements by name.
     */
    private Map<String, String> m_storedPrepared = new HashMap<String, String>();
    /**
     * Stores session properties.
     */
    private Map<String, String> m_storedSession = new HashMap<String, String>(); 
    /**
     * Settings parsed from the connection string.
     */
    private Settings m_settings = new Settings();
    /**
     * Product information handler
     */
    private ProductInfoHandler m_productInfoHandler = new ProductInfoHandler(
            "SimbaPrestoJDBCDriver.lic", "Simba Presto JDBC Driver",
            "1.1.9.1009", PRDriver.class);
    /**
     * Boolean to indicate if a transaction has been started by API. When true,
     * it indicates that the driver started a transaction and any other 
     * transaction commands should not generate an error.
     */
    boolean m_isTransactionStartedByAPI;
    /**
     * Boolean to indicate if a transaction has been ended by API. When true,
     * it indicates that the driver issued a rollback or commit for its internal
     * use and any other transaction commands should not generate an error.
     */
    boolean m_isTransactionEndedByAPI;
    
    /**
     * Used to create a PRConnection.
     * 
     * @param environment
     *        The PREnvironment that owns this connection.
     */
    protected PRConnection(PREnvironment environment)throws ErrorException  {
        super(environment);
        
        LogUtilities.logFunctionEntrance(getConnectionLog(), environment);
        
        // Initialize internal settings
        m_currentRole = "";
        m_preparedStatementCounter = -1;
        
        // Initialize session state settings
        m_isTransactionStartedByAPI = false;
        m_isTransactionEndedByAPI = false;        
        
        // Initialize settings from connection string
        m_settings.m_enableWarnings = true;
        
        // Set internal connection properties
        setDefaultProperties();
    }

    /**
     * Stores a prepared statement under the given name.
    */  
    public synchronized void addPreparedStatement(String name, String sql) throws ErrorException {
           if( m_storedPrepared.containsKey(name) == true )
           {
               throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.PREPARED_STATEMENT_ALREADY_EXISTS_ERR.name(), name );
           }
           
           m_storedPrepared.put(name, sql);
    }

    /**
     * Stores a session property.
     */
    public synchronized void addSessionProperty( String key, String value ) {
        m_storedSession.put(key,value);
    }
    /**
     * Implements IConnection::beginTransaction()
     */
    @Override
    public void beginTransaction() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // Mark the transaction as started by the driver
        synchronized(this)
        {
            m_isTransactionStartedByAPI = true;
        }

        StringBuilder query = new StringBuilder("START TRANSACTION");
        query.append(" ISOLATION LEVEL ");

        Variant isolationVariant = getProperty(26);
        long isolationLevel;
        try {
            isolationLevel = isolationVariant.getLong();
        } catch (Exception ex) {
            // Fall back to read uncommitted
            isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
        }
        
        if (Connection.TRANSACTION_READ_UNCOMMITTED == isolationLevel) {
            query.append("READ UNCOMMITTED");
        } else if (Connection.TRANSACTION_READ_COMMITTED == isolationLevel) {
            query.append("READ COMMITTED");
        } else if (Connection.TRANSACTION_REPEATABLE_READ == isolationLevel) {
            query.append("REPEATABLE READ");
        } else if (Connection.TRANSACTION_SERIALIZABLE == isolationLevel) {
            query.append("SERIALIZABLE");
        } else {
            query.append("READ UNCOMMITTED");
        }

        if (PropertyUtilities.isReadOnly(this)) {
            query.append(", READ ONLY");
        } else {
            query.append(", READ WRITE");
        }

        try {
            executeTransactionQuery(query.toString());
        } catch (ErrorException ex) {
            synchronized(this)
            {
                m_isTransactionStartedByAPI = false;
            }
            throw ex;
        }    
    }

    /**
     * Implements IConnection::close()
     */
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // Do nothing.
    }

    /**
     * Implements IConnection::commit()
     */
    @Override
    public void commit() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        
        // Execute query if needed
        synchronized(this)
        {
            m_isTransactionEndedByAPI = true;
        }
        try {
            executeTransactionQuery("COMMIT");
        } catch (ErrorException ex) {
            synchronized(this)
            {
                m_isTransactionEndedByAPI = false;
            }
            throw ex;
        }        
    }

    /**
     * Implements IConnection::createStatement()
     */
    @Override
    public IStatement createStatement() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        return new PRStatement(this);
    }

    /**
     * Removes the prepared statement with the given name.
    */  
    public synchronized void deallocatePreparedStatement(String name) {
           m_storedPrepared.remove(name);
    }
    
    /**
     * Implements DSConnection::disconnect()
     */
    @Override
    public void disconnect() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }
    

    @Override
    public synchronized void setClientInfoProperty(String key, String value)
            throws ClientInfoException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        super.setClientInfoProperty(key, value);
    }

    @Override
    public synchronized void setClientInfoProperty(ClientInfoData cd)
            throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        super.setClientInfoProperty(cd);
    }

    /**
     * Returns the value of a client info property.
     * 
     * @param key
     *            The client info property to get.
     * @return The client info property's value.
     */
    @Override
    public synchronized String getClientInfo(String key) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());

        return super.getClientInfo(key);
    }

    @Override
    public void establishConnection(ConnSettingRequestMap connSettings, int timeout)
            throws ErrorException, BadAuthException {
        // Hide credentials from the log
        connSettings.setHiddenKey("ExtraCredentials","ProxyUid","ProxyPwd");
        LogUtilities.logFunctionEntrance(getConnectionLog(), connSettings);
        Variant connProperty = null;

        m_settings.m_authType = "No Authentication";
        m_settings.m_connectionTest = true;
        m_settings.m_connectionSuccess = false;
        m_settings.m_serverCapabilities = new PRServerCapabilities();
        m_settings.m_transactionID = "NONE";
        m_settings.m_jaasAuthType = false;
        m_settings.m_credDelegation = false;
        m_settings.m_sslMode = 0;
        m_settings.m_sslKeyStoreType = KeyStore.getDefaultType();
        m_settings.m_sslTrustStoreType = KeyStore.getDefaultType();

        // Register the CLIENTTAGS client info property
        m_clientInfoProperties.put("CLIENTTAGS",
            new ClientInfoData("CLIENTTAGS", 1000,
                                null, "Indicating list of client-provided tags associated with "
                                + "the query for Resource Group feature"));

        // Validate the license
        try {
            m_productInfoHandler.validateLicense();
        } catch (Exception e) {
            throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.LICENSE_VALIDATION_ERROR.name(), e);
        }

        // Required connection string specifics.
        try {
            connProperty = getRequiredSetting("Host",
                    connSettings);
            m_settings.m_host = connProperty.getString();
            connProperty = getRequiredSetting("Port",
                    connSettings);
            m_settings.m_port = connProperty.getInt();
            m_settings.m_source = "presto-jdbc";
        } catch (UtilsException exception) {
            throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.INVALID_CONNECTION_KEY_ERR.name(), exception);
        }

        // Optional connection string specifics.
        Variant connAuthProperty = null;
        connProperty = getOptionalSetting(
                "AuthenticationType", connSettings);
        // Enforce LDAP, Kerberos or password file auth if AuthenticationType is set
        if (null != connProperty) {
            String authType = connProperty.getString();
            if (authType.equalsIgnoreCase("Kerberos Authentication")) {
                m_settings.m_authType = "Kerberos Authentication";
            } else if (authType.equalsIgnoreCase("LDAP Authentication")) {
                m_settings.m_authType = "LDAP Authentication";
            } else if (authType.equalsIgnoreCase("No Authentication")) {
                m_settings.m_authType = "No Authentication";
            } else if (authType.equalsIgnoreCase("Password File Authentication")) {
                m_settings.m_authType = "Password File Authentication";
            } else {
                throw PRDriver.s_PRMessages
                        .createGeneralException(
                                PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                                "AuthenticationType value is not recognized");
            }
        } else {
            connAuthProperty = getOptionalSetting(
                    "EnableKerberos", connSettings);
            if (null != connAuthProperty && Boolean.parseBoolean(connAuthProperty.getString())) {
                m_settings.m_authType = "Kerberos Authentication";
            }
        }

        // Initialize catalog support.
        connProperty = getOptionalSetting(
                "Catalog", connSettings);
        if (null != connProperty) {
            try {
                m_connectionProperties.setProperty(
                        22, connProperty);
            } catch (Exception exception) {
                // Ignored.
            }
        }

        // Initialize schema support.
        connProperty = getOptionalSetting(
                "Schema", connSettings);
        if (null != connProperty) {
            try {
                m_connectionProperties.setProperty(
                        1008, connProperty); 
            } catch (Exception exception) {
                // Ignored.
            }
        }
        //initializes timeZone
        connProperty = getOptionalSetting(
                "TimeZoneID", connSettings);
          if (null != connProperty) {
             try{
                     String timeZone = connProperty.getString();
                     timeZone = timeZone.trim();
                     m_settings.m_timeZoneId = timeZone;
                     LogUtilities.logInfo("Timezone retrieved from connection string: " + timeZone, getConnectionLog());
             } catch (Exception e){ 
                 //get default time zone
             }
          }
          // If no timezone in the connection string use the default from the environment
          if(null == m_settings.m_timeZoneId || m_settings.m_timeZoneId.isEmpty())
          {
             m_settings.m_timeZoneId = TimeZone.getDefault().getID();
             LogUtilities.logInfo("System timezone retrieved from JVM: " + m_settings.m_timeZoneId, getConnectionLog());
          } 
          connProperty = getOptionalSetting("SSL", connSettings);
          // Initialize custom network hooks
          m_settings.m_customNetworkHooksSettings = new CustomNetworkHooksSettings();
          DSConnectionUtils.readCustomNetworkHooksProperties(connSettings, m_settings.m_customNetworkHooksSettings);
          if (null != connProperty) {
              int sslMode = 0;
              try {
                  sslMode = connProperty.getInt();
                  if ( (0 != sslMode) &&
                      (1 != sslMode) && (2 != sslMode) ) {
                      throw PRDriver.s_PRMessages
                          .createGeneralException(
                                  PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                                  "SSL value is not 0, 1 or 2");
                  }
                  m_settings.m_sslMode = sslMode;
              } catch (ErrorException ex) {
                  throw ex;
              } catch (Exception ex) {
                  throw PRDriver.s_PRMessages
                          .createGeneralException(
                                  PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                                  "SSL value is not recognized");
              }

              // Authenticated connections must not disable SSL
              if ( (("LDAP Authentication" == m_settings.m_authType) || ("Kerberos Authentication" == m_settings.m_authType)
                  || ("Password File Authentication" == m_settings.m_authType) )  
                  && 0 == m_settings.m_sslMode) {
                  throw PRDriver.s_PRMessages
                          .createGeneralException(PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                                  "SSL value is not valid for given AuthenticationType");
              }
          }
          // Initialize Presto User setting which is required for LDAP and LDAPS 
          if (("LDAP Authentication" == m_settings.m_authType) 
             || ("Password File Authentication" == m_settings.m_authType)) {
              connProperty = getRequiredSetting("UID", connSettings);
              m_settings.m_user = connProperty.getString();
             
              // Do not allow users with ILLEGAL CHARS inside them, 
              // all LDAP authenticated users are Presto Users and cannot
              // have embedded separator
              if (m_settings.m_user.contains(":")) {
                  throw PRDriver.s_PRMessages.createGeneralException(
                          PRMessageKey.ILLEGAL_CHARACTER.name());
              }

              // Initialize Password setting which is required for LDAP and LDAPS 
              connProperty = getRequiredSetting("PWD", connSettings);
              m_settings.m_password = connProperty.getString();

              // LDAP and password file authentication over plain HTTP exposes user password in clear text, must enforce SSL on client side
              if (0 == m_settings.m_sslMode) {
                  m_settings.m_sslMode = 1;
              }
          } else {
              // Initialize Presto User setting which is not required
              connProperty = getOptionalSetting("UID", connSettings);
              if ((null == connProperty) || (connProperty.getString().isEmpty())) {
                  m_settings.m_user = PR_DEFAULT_USER;
              } else {
                  m_settings.m_user = connProperty.getString();
              }
          }
          if ("Kerberos Authentication" == m_settings.m_authType) {
            // Kerberos authentication over plain HTTP exposes the token in clear text, must enforce SSL on client side
              if (0 == m_settings.m_sslMode) {
                  m_settings.m_sslMode = 1;
              }

              // Initialize DisableKerberosReverseDNS
              connProperty = getOptionalSetting("DisableKerberosReverseDNS", connSettings);
              if (null != connProperty) {
                  try {
                      m_settings.m_disableKerberosRDNS = (connProperty.getInt() == 1);
                  } catch (Exception exception) {
                      // Keep the current value
                  }
              }

              // Initialize Kerberos Service Name
              connProperty = getOptionalSetting("KrbServiceName", connSettings);
              if (null != connProperty) {
                  m_settings.m_kerberosServiceName = connProperty.getString();
              } else {
                  m_settings.m_kerberosServiceName = PR_DEFAULT_KRB_SERVICE_NAME;
              }
          }
          // Read SSL trust store settings if SSL is enabled
          if (0 != m_settings.m_sslMode) {
            // Initialize SSL TrustStore Path setting
            connProperty = getOptionalSetting("SSLTrustStorePath", connSettings);
            if (null != connProperty) {
                m_settings.m_sslTrustStorePath = connProperty.getString();
            }
    
            // Initialize SSL TrustStore Password setting
            connProperty = getOptionalSetting("SSLTrustStorePwd", connSettings);
            if (null != connProperty) {
                m_settings.m_sslTrustStorePwd = connProperty.getString();
            }
            
            // Initialize AllowHostNameCNMismatch setting
            connProperty = getOptionalSetting(
                    "AllowHostNameCNMismatch", connSettings);
            if (null != connProperty) {
                try {
                    m_settings.m_allowHostNameCNMismatch = (connProperty.getInt() == 1);
                } catch (Exception exception) {
                    // Keep the current value
                }
            }
            
            // Initialize AllowSelfSigned setting
            connProperty = getOptionalSetting(
                    "AllowSelfSignedServerCert", connSettings);
            if (null != connProperty) {
                try {
                    m_settings.m_allowSelfSigned = (connProperty.getInt() == 1);
                } catch (Exception exception) {
                    // Keep the current value
                }
            }
            
            // Initialize SSL Keystore setting
            connProperty = getOptionalSetting(
                    "SSLKeyStoreType", connSettings);
            if (null != connProperty) {
                m_settings.m_sslKeyStoreType = connProperty.getString();
            }
            
            // Initialize SSL Truststore setting
            connProperty = getOptionalSetting(
                    "SSLTrustStoreType", connSettings);
            if (null != connProperty) {
                m_settings.m_sslTrustStoreType = connProperty.getString();
            }
            
            // Initialize SSL Keystore Path setting
            connProperty = getOptionalSetting("SSLKeyStorePath", connSettings);
            if (null != connProperty) {
                m_settings.m_sslKeyStorePath = connProperty.getString();
                
                // Set SSL to MTLS if keystore was provided
                m_settings.m_sslMode = 2;
    
                connProperty = getOptionalSetting("SSLKeyStorePwd", connSettings);
                if (null != connProperty) {
                    m_settings.m_sslKeyStorePwd = connProperty.getString();
                } else {
                    throw PRDriver.s_PRMessages
                            .createGeneralException(PRMessageKey.SSL_KEYSTORE_ERR.name());
                }
            }
            // if SSL mode MTLS is set but without keystore, return error
            if (2 == m_settings.m_sslMode && null == m_settings.m_sslKeyStorePath) {
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.SSL_MTLS_ERR.name());
            }
        }
        // Initialize JAASAuthType setting
        connProperty = getOptionalSetting(
                "JAASAuthType", connSettings);
        if (null != connProperty) {
            m_settings.m_jaasAuthType = (connProperty.getString().equalsIgnoreCase(
                    "true"));
            
            if (m_settings.m_jaasAuthType) {
                // Initialize location of jaas.conf file
                connProperty = getOptionalSetting("KrbJaasFilePath", connSettings);
                if (null == connProperty) {
                    throw PRDriver.s_PRMessages
                            .createGeneralException(
                                    PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                                    "KrbJaasFilePath value is not recognized");
                }
                m_settings.m_jaasConfigFilePath = connProperty.getString();
            }
        }
        // Initialize CredDelegation Flag
        connProperty = getOptionalSetting("CredDelegation", connSettings);
        if (null != connProperty) {
            m_settings.m_credDelegation = (connProperty.getString().equalsIgnoreCase("true"));
        }

        // Initialize location of krb5.conf file
        connProperty = getOptionalSetting("KrbConfigFilePath", connSettings);
        if (null != connProperty) {
            m_settings.m_krbConfigFilePath = connProperty.getString();
        } 
        
        // Initialize Kerberos Principal setting
        connProperty = getOptionalSetting("KerberosPrincipal", connSettings);
        if (null != connProperty) {
            m_settings.m_krbPricipal = connProperty.getString();
        } 
        // Initialize location of krb cache file
        connProperty = getOptionalSetting("KrbCacheFilePath", connSettings);
        if (null != connProperty) {
            m_settings.m_krbCacheFilePath = connProperty.getString();
        } 
        
        // Initialize location of keytab file
        connProperty = getOptionalSetting("KrbKeytabFilePath", connSettings);
        if (null != connProperty) {
            m_settings.m_krbKeytabFilePath = connProperty.getString();
        } 
        if (null != m_settings.m_krbPricipal && (null==m_settings.m_krbKeytabFilePath) && (null==m_settings.m_krbCacheFilePath)) {
            throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                    "KrbKeytabFilePath or KrbCacheFilePath should be paased if passing KerberosPrincipal");
        }
        if (null == m_settings.m_krbPricipal &&((null!=m_settings.m_krbKeytabFilePath) || (null!=m_settings.m_krbCacheFilePath))) {
            throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                    "KerberosPrincipal value is not recognised. KerberosPrincipalshould be passed if "
                    + "KrbKeytabFilePath or KrbCacheFilePath is passed");
        }
        // Initialize proxy settings
        m_settings.m_proxySettings = new ProxySettings();
        DSConnectionUtils.readProxySettings(connSettings, m_settings.m_proxySettings);

        // Initialize enable warnings setting
        connProperty = getOptionalSetting(
                "EnableWarnings", connSettings);
        if (null != connProperty) {
            try {
                m_settings.m_enableWarnings = (connProperty.getInt() == 1);
            } catch (Exception exception) {
                // Keep the current value
            }
        }
        // Initialize Client info setting
        connProperty = getOptionalSetting("ClientInfo",
                connSettings);
        if (null != connProperty) {
            m_settings.m_clientInfo = connProperty.getString();
        }

        // get SOCKS proxy properties
        if (m_settings.m_proxySettings.m_proxyType.equals(ProxySettings.ProxyType.DS_PT_SOCKS)) {
            Variant proxyHost = connSettings.getProperty("ProxyHost");
            Variant proxyPort = connSettings.getProperty("ProxyPort");
            
            if ( null == proxyHost || null == proxyPort) {
                throw PRDriver.s_PRMessages.createGeneralException(
                        PRMessageKey.CONN_USE_PROXY_ERR.name());
            }

            m_settings.m_socksProxyHost = proxyHost.getString();
            try {
                m_settings.m_socksProxyPort = proxyPort.getInt();
            } catch (Exception e) {
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.CONN_BAD_PROPERTY.name(), 
                        new String[]{"ProxyPort",proxyPort.getString(), "Integers"} );
            }
        }

        // Initialize ConnectionTest setting
        int connectionTest;
        connProperty = getOptionalSetting("ConnectionTest",
                connSettings);
        if (null != connProperty) {
            try {
                connectionTest = connProperty.getInt();
            } catch (Exception e) {
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.CONN_STRING_INVALID_ERR.name(), 
                        "ConnectionTest value is not recognized" );
            }
            if (connectionTest > 1 || connectionTest < 0) {
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.CONN_STRING_INVALID_ERR.name(), 
                        "ConnectionTest value is not 1 or 0" );
            }
            m_settings.m_connectionTest = (1 == connectionTest);
        }

        // Detect server version and distribution if ConnectionTest is enabled
        m_settings.m_loginTimeout = 0;
        if (m_settings.m_connectionTest) {
            try {
                // Set Login Timeout for health check
                m_settings.m_loginTimeout = timeout * 1000;
                if (m_settings.m_serverCapabilities.detectServerVersion(this)) {  
                   // Log Server Version and Distro if detected
                   LogUtilities.logInfo( 
                      "Server version detected: " + m_settings.m_serverCapabilities.getServerVersion(),
                      getConnectionLog() );
               
                   LogUtilities.logInfo( 
                      "Server distribution detected: " + m_settings.m_serverCapabilities.getServerDistro(),
                      getConnectionLog() );
                }
            } catch (ErrorException ex) {
                if(ex.getDiagState().equals(DiagState.DIAG_TIMEOUT_EXPIRED)) 
                {
                   throw new ErrorException(DiagState.DIAG_CONN_TIMEOUT_EXPIRED, 105, 
                      CommonJDBCMessageKey.CONN_LOGINTIMEOUT_ERR.name(), ex.getCause());
                }
                else
                {
                   // Rethrow everything except query failures
                   if (!ex.getMessageKeyOrText().equals(PRMessageKey.QUERY_FAIL_ERROR.name())) {
                     throw ex;
                   }
                }
            } finally {
                // Clear Login Timeout
                m_settings.m_loginTimeout = 0;
            }
        }

        // ServerVersion only used if explicitly set by the user
        connProperty = getOptionalSetting("ServerVersion",
                connSettings);
        if (null != connProperty) {
            try {
                m_settings.m_serverCapabilities.setServerVersion(connProperty.getString());
            } catch (Exception e) {
                // Ignore bad values and leave capabilities at default version
            }
        }

        // ServerDistro only used if explicitly set by the user.
        connProperty = getOptionalSetting("ServerDistro",
                connSettings);
        if (null != connProperty) {
            m_settings.m_serverCapabilities.setServerDistro(connProperty.getString());
        }

        String dbmsName = "PRESTO";
        connProperty = getOptionalSetting("DbmsName",
                connSettings);
        if (null != connProperty) {
            try{
               dbmsName = connProperty.getString();
               dbmsName = dbmsName.trim();
               LogUtilities.logInfo("Database name retrieved from connection string: " + dbmsName, getConnectionLog());
            } catch (Exception e) {
                    // Keep the default name
            }
        }

        try {

            setProperty(42,
                    new Variant(0, m_settings.m_serverCapabilities.getServerVersion()));
            setProperty(41,
                    new Variant(0, dbmsName));

        } catch (Exception exception) {
            throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.CONN_DEFAULT_PROP_ERR.name(), exception);
        }
        
        // Set m_serverCapabilities based on server version
        m_settings.m_serverCapabilities.setCapabilities();

        // Log Server Version and Distro
        LogUtilities.logInfo( 
           "Server version set to: " + m_settings.m_serverCapabilities.getServerVersion(),
           getConnectionLog() );
      
        LogUtilities.logInfo( 
           "Server distribution set to: " + m_settings.m_serverCapabilities.getServerDistro(),
           getConnectionLog() );

        // AllowMetadataFromMultipleCatalogs setting
        int allowMetadataFromMultipleCatalogs;
        connProperty = getOptionalSetting("AllowMetadataFromMultipleCatalogs",
                connSettings);
        if (null != connProperty) {
            try {
                allowMetadataFromMultipleCatalogs = connProperty.getInt();
            } catch (Exception e) {
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.CONN_STRING_INVALID_ERR.name(), 
                        "AllowMetadataFromMultipleCatalogsvalue is not recognized" );
            }
            if (allowMetadataFromMultipleCatalogs > 1) {
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.CONN_STRING_INVALID_ERR.name(), 
                        "AllowMetadataFromMultipleCatalogsValue is not 1 or 0" );
            }
            m_settings.m_allowMetadataFromMultipleCatalogs = (1 == allowMetadataFromMultipleCatalogs);
        } else  {
            // If not set the default is true                        
            m_settings.m_allowMetadataFromMultipleCatalogs = true;
        }

        // Extra credentials setting
        m_settings.m_extraCredentials = new HashMap<String,String>();
        connProperty = getOptionalSetting("ExtraCredentials", connSettings);
        if (null != connProperty) {
            String extraCreds = connProperty.getString();
            String[] credsValuePairs = extraCreds.split(",");
            String[] keyValuePair;
            for ( String pair : credsValuePairs) {
                keyValuePair = pair.split(":");
                if(2 != keyValuePair.length) {
                    throw PRDriver.s_PRMessages.createGeneralException(
                            PRMessageKey.INVALID_EXTRACREDENTIAL.name());
                }
                m_settings.m_extraCredentials.put(keyValuePair[0], keyValuePair[1]); 
            }
        } 
        // ApplicationName prefix setting
        connProperty = getOptionalSetting("ApplicationNamePrefix", connSettings);
        if(null != connProperty) {
            m_settings.m_applicationNamePrefix = connProperty.getString();
        }
        // If application name is passed update it
        connProperty = getOptionalSetting(
                "APPLICATIONNAME", connSettings);
        if (null != connProperty) {
            setClientInfoProperty("APPLICATIONNAME",
                    connProperty.getString());
        }

        // Tags setting
        connProperty = getOptionalSetting("CLIENTTAGS",
                connSettings);
        if(null != connProperty) {
            setClientInfoProperty("CLIENTTAGS", connProperty.getString());
        }
        // SessionProperites setting
        m_settings.m_sessionProperties = new HashMap<String,String>();
        connProperty = getOptionalSetting("SessionProperties", connSettings);
        if (null != connProperty) {
            String sessionProps = connProperty.getString();
            String[] keyValuePairs = sessionProps.split(",");
            String[] keyValuePair;
            for ( String pair : keyValuePairs) {
                keyValuePair = pair.split(":");
                if(2 != keyValuePair.length || 0 == keyValuePair[0].length()
                        || 0 == keyValuePair[1].length() ) {
                    throw PRDriver.s_PRMessages.createGeneralException(
                            PRMessageKey.INVALID_SESSIONPROPERTIES.name());
                }
                m_settings.m_sessionProperties.put(keyValuePair[0], keyValuePair[1]); 
            }
        }

        if (m_settings.m_connectionTest) {
            PRClientUtil.logServerResponse("Success", this, 
                    m_settings, getConnectionLog());
        } 
    }

    @Override
    public ILogger getConnectionLog() {
        return DSIDriverSingleton.getInstance().getDriverLog();
    }

    /**
     * Returns the current role for this connection
     * @return The current role.
     */
    public synchronized String getCurrentRole() {
        return m_currentRole;
    }
    
    /**
     * Gets the next availible PreparedStatementCounter
     * @return The next prepared statement counter value.
     */
    public synchronized long getPreparedStatementCounter(){
        m_preparedStatementCounter++;
        return m_preparedStatementCounter;
    }

    /**
     * Returns the prepared statement stored under the given name.
     */
    public synchronized String getPreparedStatementValue(String name) throws ErrorException{
        LogUtilities.logFunctionEntrance(getConnectionLog());
        String prepareStatement = m_storedPrepared.get(name);
        if( null == prepareStatement )
        {
            throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.PREPARED_STATEMENT_NOT_FOUND_ERR.name(), name );
        }
        
        return prepareStatement;
    }
    
    /**
     * 
     * @return A map containing session properties set on the connection
     */
    public synchronized Map<String, String> getSessionPropertiesMap() {
        return m_storedSession;
    }
    
    /**
     * Returns the settings parsed from the connection string.
     */
    public Settings getSettings() {
            return m_settings;
    }

    /**
     * Called when a transaction ends.
     */
    public synchronized void notifyEndTransaction(boolean commit) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), commit);
        m_settings.m_transactionID = "NONE";
        
        // Only notify the listener if the transaction end did not
        // come from this connection's commit or rollback.
        if(false == m_isTransactionEndedByAPI )
        {
            if( commit )
            {
                m_transactionListener.notifyCommit();
            }
            else 
            {
                m_transactionListener.notifyRollback();
            }
        }
        // if it is an API  commit or rollback then reset the flag
        m_isTransactionEndedByAPI = false;
    }
    
    /**
     * Called when a transaction starts.
     */
    public synchronized void notifyStartTransaction() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // Notify the listener if the transaction
        // was not started by the API.
        if( false == m_isTransactionStartedByAPI )
        {
            m_transactionListener.notifyBeginTransaction();
        }
        // if it is an API begin then reset the flag
        m_isTransactionStartedByAPI = false;
    }
    /**
     * Removes a session property.
     */
    public synchronized void removeSessionProperty(String key ) {
        m_storedSession.remove( key );
    }
    
    /**
     * Implements IConnection::rollback()
     */
    @Override
    public void rollback() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // Execute query if needed
        synchronized(this)
        {
            m_isTransactionEndedByAPI = true;
        }

        try {
            executeTransactionQuery("ROLLBACK");
        } catch (ErrorException ex) {
            synchronized(this)
            {
                m_isTransactionEndedByAPI = false;
            }
            throw ex;
        }
    
    }
    
    /**
     * Implements IConnection::updateConnectionSettings()
     */
    @Override
    public ConnSettingResponseMap updateConnectionSettings(
            ConnSettingRequestMap settings) throws BadAuthException, ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        ConnSettingResponseMap response = new ConnSettingResponseMap();

        verifyRequiredSetting("Host", settings, response);
        verifyRequiredSetting("Port", settings, response);
        verifyOptionalSetting("Catalog", settings,
                response);
        verifyOptionalSetting("Schema", settings,
                response);
        verifyOptionalSetting("TimeZoneID", settings,
                response);
        verifyOptionalSetting("AuthenticationType", settings,
                response);
        verifyOptionalSetting("EnableKerberos", settings,
                response);
        verifyOptionalSetting("SSL", settings,
                response);
        verifyOptionalSetting("ConnectionTest", settings,
                response);
        verifyOptionalSetting("ServerVersion", settings,
                response);
        verifyOptionalSetting("ServerDistro", settings,
                response);
        verifyOptionalSetting("ExtraCredentials", settings, response);
        verifyOptionalSetting("ApplicationNamePrefix", settings, response);
        verifyOptionalSetting("CLIENTTAGS", settings, response);
        verifyOptionalSetting("APPLICATIONNAME", settings, response);
        verifyOptionalSetting("ClientInfo", settings,
                response);
        verifyOptionalSetting("SocketFactory", settings,
                response);
        verifyOptionalSetting("SocketFactoryArg", settings,
                response);
        verifyOptionalSetting("DnsResolver", settings,
                response);
        verifyOptionalSetting("DnsResolverArg", settings,
                response);

        boolean sslEnabled = false;
        String authType = "No Authentication";
        Variant connAuthProperty = null;
        connAuthProperty = getOptionalSetting(
                "AuthenticationType", settings);
        Variant kerbAuthEnabledProperty = getOptionalSetting(
                "EnableKerberos", settings);
        if (null != connAuthProperty) {
            String authTypeValue = connAuthProperty.getString();
            if (authTypeValue.equalsIgnoreCase("LDAP Authentication")) {
                authType = "LDAP Authentication";
            } else if (authTypeValue.equalsIgnoreCase("Password File Authentication")) {
                authType = "Password File Authentication";
            } else if (authTypeValue.equalsIgnoreCase("Kerberos Authentication")){
                authType = "Kerberos Authentication";
            }
        } else if (null != kerbAuthEnabledProperty && Boolean.parseBoolean(kerbAuthEnabledProperty.getString())) {
            authType = "Kerberos Authentication";
        }

        if (("LDAP Authentication" == authType) || 
            ("Password File Authentication" == authType)) {
            // Presto Users and their passwords only exist with the LDAP and Password file authentication.
            verifyRequiredSetting("UID", settings, response);
            verifyRequiredSetting("PWD", settings, response);

            sslEnabled = true;
        } else {
            // Presto Users are optional if connecting as non-user
            verifyOptionalSetting("UID", settings, response);
        }
        if ("Kerberos Authentication" == authType) {
            sslEnabled = true;
            verifyOptionalSetting("DisableKerberosReverseDNS", settings, response);
            verifyOptionalSetting("KrbServiceName", settings, response);
        }

        // Without authentication SSL depends on the SSL connection property
        if ("No Authentication" == authType) {
            // Determine sslEnabled based on the presence of the SSL connection property.
            sslEnabled = parseSSLConnectionSetting(settings);
        }

        if (sslEnabled) {
            verifyOptionalSetting("SSLTrustStorePath", settings, response);
            verifyOptionalSetting("SSLTrustStorePwd", settings, response);
            verifyOptionalSetting(
                    "AllowHostNameCNMismatch", settings, response);
            verifyOptionalSetting(
                    "AllowSelfSignedServerCert", settings, response);
        }
        return response;
    }

    /**
     * Sets the current role for this connection.
    */  
    public synchronized void updateCurrentRole(String role) {
           m_currentRole = role;
    }

    @Override
    protected void doReset() throws ErrorException {
        // Nothing to reset.
    }

    /**
     * Helper method to create and execute a query on the data engine to
     * start, commit, or rollback a transaction.
     * 
     * @param query A String representing the query to execute.
     * @throws ErrorException if query execution fails.
     */
    private void executeTransactionQuery(String query) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        IStatement statement = createStatement();
        PRQueryExecutor queryExecutor = new PRQueryExecutor(
                (PRStatement) statement, query, true);
        queryExecutor.execute(null, null);
    }
    
    /**
     * Helper method to parseSSL connection setting
     * @param settings 
     *                Maps of connection settings
     * @return
     *                True if SSL is enabled in the setting, otherwise false
     */
    private boolean parseSSLConnectionSetting (ConnSettingRequestMap settings) {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        
        // Determine sslEnabled based on the presence of the SSL connection property.
        Variant sslEnabledProperty = getOptionalSetting("SSL",
                settings);
        if (null != sslEnabledProperty) {
            try {
                return 1 == sslEnabledProperty.getInt();
            } catch (Exception ex) {
                LogUtilities.logInfo("SSL connection property value was invalid. " 
                        + "Defaulting to SSL disabled.", getConnectionLog());
            }
        }

        return false;
    }
    /**
     * Helper method to set the default connection properties.
     */
    private void setDefaultProperties() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        
        // Enable catalog and schema support.
        PropertyUtilities.setCatalogSupport(this, true);
        PropertyUtilities.setSchemaSupport(this, true);

        // Connection properties
        try {
            setProperty(101, new Variant(0, "PrestoJDBC"));
            setProperty(40, new Variant(0, "N"));
            setProperty(57, new Variant(2, Character.valueOf('\u0002')));
            setProperty(98, new Variant(2, Character.valueOf('\u0002')));
            setProperty(106, new Variant(3, Long.valueOf(14709661L)));
            setProperty(107, new Variant(3, Long.valueOf(0L)));
            setProperty(108, new Variant(3, Long.valueOf(14709663L)));
            setProperty(109, new Variant(3, Long.valueOf(0L)));
            setProperty(110, new Variant(3, Long.valueOf(0L)));
            setProperty(111, new Variant(3, Long.valueOf(12747520L)));
            setProperty(112, new Variant(3, Long.valueOf(14705565L)));
            setProperty(113, new Variant(3, Long.valueOf(14709661L)));
            setProperty(114, new Variant(3, Long.valueOf(0L)));
            setProperty(115, new Variant(3, Long.valueOf(0L)));
            setProperty(116, new Variant(3, Long.valueOf(524288L)));
            setProperty(117, new Variant(3, Long.valueOf(1048576L)));
            setProperty(118, new Variant(3, Long.valueOf(0L)));
            setProperty(119, new Variant(3, Long.valueOf(0L)));
            setProperty(120, new Variant(3, Long.valueOf(0L)));
            setProperty(121, new Variant(3, Long.valueOf(0L)));
            setProperty(122, new Variant(3, Long.valueOf(0L)));
            setProperty(123, new Variant(3, Long.valueOf(12780288L)));
            setProperty(124, new Variant(3, Long.valueOf(12780288L)));
            setProperty(125, new Variant(3, Long.valueOf(0L)));
            setProperty(126, new Variant(3, Long.valueOf(14683905L)));
            setProperty(127, new Variant(3, Long.valueOf(16514973L)));
            setProperty(128, new Variant(3, Long.valueOf(0L)));
            setProperty(129, new Variant(3, Long.valueOf(0L)));
            setProperty(130, new Variant(3, Long.valueOf(16514973L)));
            setProperty(136, new Variant(2, Character.valueOf('\u0002')));
            setProperty(87, new Variant(0, "N"));
            setProperty(37, new Variant(3, Long.valueOf(1L)));
            setProperty(38, new Variant(3, Long.valueOf(1L)));
            setProperty(137, new Variant(3, Long.valueOf(15L)));
            setProperty(45, new Variant(3, Long.valueOf(1L)));
            setProperty(26, new Variant(3, Long.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED)));

        } catch (Exception exception) {
            throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.CONN_DEFAULT_PROP_ERR.name(), exception);
        }
    }
    
}
