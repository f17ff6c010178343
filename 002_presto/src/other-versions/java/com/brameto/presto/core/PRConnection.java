package com.brameto.presto.core;

import com.brameto.dsi.core.impl.DSIConnection;
import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.PropertyUtilities;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.exceptions.BadAuthException;
import com.brameto.dsi.exceptions.UtilsException;
import com.brameto.jdbc.common.ProductInfoHandler;
import com.brameto.presto.client.PRClientUtil;
import com.brameto.presto.exceptions.PRMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class PRConnection extends DSIConnection
{
  /**
   * The default user provided for any connection being made.
   */
  private static final String PR_DEFAULT_USER = "PrestoJDBC_Driver";
  
  /**
   * Holder for current role.
   */
  private String m_currentRole;
  
  /**
   * The counter for prepared statements. Will be incremented
   * and retrieved atomically if a new prepared statement exists.
   */
  private long m_preparedStatementCounter;
  
  /**
   * Map for saving prepared statements made in a session.
   */
  private Map<String, String> m_storedPrepared = new HashMap<String, String>();
  
  /**
   * Map for saving session properties created in a session.
   */
  private Map<String, String> m_storedSession = new HashMap<String, String>();
  
  /**
   * The Settings object that this PRConnection makes use of.
   */
  private Settings m_settings = new Settings();
  
  /**
   * The Product Info Handler used for validating licensing.
   */
  private ProductInfoHandler m_productInfoHandler = new ProductInfoHandler("SimbaPrestoJDBCDriver.lic",
      "Simba Presto JDBC Driver", "1.0.17.1026", PRDriver.class);
  
  /**
   * {@inheritDoc}
   * @param environment
   * @throws ErrorException
   */
  protected PRConnection(PREnvironment environment) throws ErrorException
  {
    super(environment);
    LogUtilities.logFunctionEntrance(getConnectionLog(), environment);
    
    m_currentRole = "";
    m_preparedStatementCounter = -1;
    
    setDefaultProperties();
  }
  
  /**
   * Inserts the statementName and the statement as a pair into the internal
   * prepared statement map keeping track of which prepared statements were
   * created.
   * @param statementName
   * @param statement
   * @throws ErrorException
   */
  public synchronized void addPreparedStatement(String statementName, String statement) 
      throws ErrorException 
  {
    // Make sure the Map does not contain a preexisting statement 
    // already with the same statement name.
    if (m_storedPrepared.containsKey(statementName)) {
      throw PRDriver.s_PRMessages
          .createGeneralException(PRMessageKey.PREPARED_STATEMENT_ALREADY_EXISTS_ERR.name(),
              statementName);
    }
    m_storedPrepared.put(statementName, statement);
  }
  
  /**
   * Removes the pairing with the given statementName from the internal prepared 
   * statement map.
   * @param statementName
   */
  public synchronized void deallocatePreparedStatement(String statementName)
  {
    m_storedPrepared.remove(statementName);
  }
  
  /**
   * Retrieves the current role of this connection.
   * @return The current role
   */
  public synchronized String getCurrentRole() {
    return m_currentRole;
  }
  
  /**
   * Uses a counter to get a unique number for a prepared statement.
   * @return a unique long that will return its value once and then 
   * increment by 1.
   */
  public synchronized long getPreparedStatementCounter() {
    m_preparedStatementCounter++;
    return m_preparedStatementCounter;
  }

  /**
   * Retrieves the prepared statement represented by the given statementName and
   * returns it.
   * @param statementName
   * @return The statement represented by the given statementName
   * @throws ErrorException
   */
  public synchronized String getPreparedStatementValue(String statementName) throws ErrorException {
    String statement = m_storedPrepared.get(statementName);
    if (null == statement) {
      throw PRDriver.s_PRMessages
          .createGeneralException(PRMessageKey.PREPARED_STATEMENT_NOT_FOUND_ERR.name(),
              statementName);
    }
    return statement;
  }
  
  /**
   * Adds a session property key/value pair to the session properties map,
   * replacing any value already stored under the same key.
   * @param key
   * @param value
   */
  public synchronized void addSessionProperty(String key, String value) {
    m_storedSession.put(key, value);
  }
  
  /**
   * Removes the session property with the given key from the session properties map.
   * @param key
   */
  public synchronized void removeSessionProperty(String key) {
    m_storedSession.remove(key);
  }
  
  /**
   * Returns the current dynamic session properties created for this connection.
   * @return the Map containing all session properties
   */
  public synchronized Map<String, String> getSessionPropertiesMap()
  {
    return m_storedSession;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void close()
  {
    LogUtilities.logFunctionEntrance(getConnectionLog());
  }
  
  /**
   * {@inheritDoc}
   * @throws BadAuthException 
   */
  @Override
  public void connect(ConnSettingRequestMap connSettings) throws ErrorException, BadAuthException
  {
    LogUtilities.logFunctionEntrance(getConnectionLog(), connSettings);
    
    // Check to see if the connection string contains a setting we don't support yet.
    Iterator<String> iter = connSettings.getKeysIterator();
    while (iter.hasNext()) {
      String setting = iter.next();
      if (!settingIsSupported(setting))
      {
        throw PRDriver.s_PRMessages.createGeneralException(
            PRMessageKey.CONN_STRING_INVALID_ERR.name(), setting + " is not recognized");
      }
    }
    
    // Base connection setup
    m_settings.m_authType = "No Authentication";
    m_settings.m_connectionTest = true;
    m_settings.m_connectionSuccess = false;
    m_settings.m_serverCapabilities = new PRServerCapabilities();
    
    try {
      m_productInfoHandler.validateLicense();
    } catch (Exception e) {
      throw PRDriver.s_PRMessages.
        createGeneralException(PRMessageKey.LICENSE_VALIDATION_ERROR.name(), e);
    }
    
    // Client Authentication settings
    try {
      m_settings.m_host = getRequiredSetting(PRConnectionKey.HOST_KEY, connSettings).getString();
      m_settings.m_port = getRequiredSetting(PRConnectionKey.PORT_KEY, connSettings).getInt();
      m_settings.m_source = "jdbc";
    } catch (UtilsException e) {
      throw PRDriver.s_PRMessages.createGeneralException(
          PRMessageKey.INVALID_CONNECTION_KEY_ERR.name(), e);
    }
    
    Variant tempVariant = null;

    tempVariant = getOptionalSetting(PRConnectionKey.AUTH_TYPE_KEY, connSettings);
    if (null != tempVariant) 
    {
      String authType = tempVariant.getString();
      if (authType.equalsIgnoreCase("Kerberos Authentication")) {
        m_settings.m_authType = "Kerberos Authentication";
      } else if (authType.equalsIgnoreCase("LDAP Authentication")) {
        m_settings.m_authType = "LDAP Authentication";
      } else if (authType.equalsIgnoreCase("No Authentication")) {
        m_settings.m_authType = "No Authentication";
      } else {
        throw PRDriver.s_PRMessages.createGeneralException(
            PRMessageKey.CONN_STRING_INVALID_ERR.name(), "AuthenticationType value is not recognized");
      }
    } else {
      tempVariant = getOptionalSetting(PRConnectionKey.KERBEROS_KEY, connSettings);
      if (null != tempVariant) 
      {
        if (Boolean.parseBoolean(tempVariant.getString())) {
          m_settings.m_authType = "Kerberos Authentication";
        }
      }
    }
    
    // Default Catalog
    tempVariant = getOptionalSetting(PRConnectionKey.CATALOG_KEY, connSettings);
    if (null != tempVariant)
    {
      try {
        m_connectionProperties.setProperty(22, tempVariant);
      } catch (Exception e) {
        // No action necessary
        // no exception will be thrown unless the property key or value isn't set properly
      }
    }
    
    // Default Schema
    tempVariant = getOptionalSetting(PRConnectionKey.SCHEMA_KEY, connSettings);
    if (null != tempVariant)
    {
      try {
        m_connectionProperties.setProperty(1008, tempVariant);
      } catch (Exception e) {
        // No action necessary
        // no exception will be thrown unless the property key or value isn't set properly
      }
    }
    
    // Time Zone ID
    tempVariant = getOptionalSetting(PRConnectionKey.TIME_ZONE_ID_KEY, connSettings);
    if (null != tempVariant)
    {
      try {
        m_settings.m_timeZoneId = tempVariant.getString().trim();
        LogUtilities.logInfo("Timezone retrieved from connection string: " 
            + m_settings.m_timeZoneId, getConnectionLog());
      } catch (Exception e) {
        // No action necessary
        // no exception will be thrown unless the property key or value isn't set properly
      }
    }
    if (null == m_settings.m_timeZoneId || m_settings.m_timeZoneId.isEmpty())
    {
      m_settings.m_timeZoneId = TimeZone.getDefault().getID();
      LogUtilities.logInfo("System timezone retrieved from JVM: " 
          + m_settings.m_timeZoneId, getConnectionLog());
    }
    
    // SSL settings
    tempVariant = getOptionalSetting(PRConnectionKey.SSL_ENABLE_KEY, connSettings);
    if (null != tempVariant)
    {
      try {
        if(1 < tempVariant.getInt())
        {
          throw PRDriver.s_PRMessages.createGeneralException(
              PRMessageKey.CONN_STRING_INVALID_ERR.name(), "SSL value is not 1 or 0");
        }
        m_settings.m_enableSSL = ( 1 == tempVariant.getInt() ? true : false);
      } catch (ErrorException e) {
        throw e;
      } catch (Exception e) {
        throw PRDriver.s_PRMessages.createGeneralException(
            PRMessageKey.CONN_STRING_INVALID_ERR.name(), "SSL value is not recognized");
      }
      if (("LDAP Authentication" == m_settings.m_authType 
          || "Kerberos Authentication" == m_settings.m_authType )
          && m_settings.m_enableSSL == false)
      {    
        throw PRDriver.s_PRMessages.createGeneralException(
            PRMessageKey.CONN_STRING_INVALID_ERR.name(), 
            "SSL value is not valid for given AuthenticationType");
      }
    }
    
    if("LDAP Authentication" == m_settings.m_authType)
    {
      tempVariant = getRequiredSetting(PRConnectionKey.USER_KEY, connSettings);
      m_settings.m_user = tempVariant.getString();
      
      tempVariant = getRequiredSetting(PRConnectionKey.PASSWORD_KEY, connSettings);
      m_settings.m_password = tempVariant.getString();
      
      // LDAP Authentication requires SSL
      m_settings.m_enableSSL = true;
    }
    else
    {
      tempVariant = getOptionalSetting(PRConnectionKey.USER_KEY, connSettings);
      if (null != tempVariant)
      {
        m_settings.m_user = tempVariant.getString();
      }else {
        m_settings.m_user = PR_DEFAULT_USER;
      }
    }
    
    // Kerberos requires SSL
    if ("Kerberos Authentication" == m_settings.m_authType)
    {
      m_settings.m_enableSSL = true;
    }
    
    // SSL trusted storage settings
    if (m_settings.m_enableSSL)
    {
      tempVariant = getOptionalSetting(PRConnectionKey.SSL_TRUSTSTORE_KEY, connSettings);
      if (null != tempVariant) 
      {
        m_settings.m_sslTrustStorePath = tempVariant.getString();
      }
      tempVariant = getOptionalSetting(PRConnectionKey.SSL_TRUSTSTORE_PWD_KEY, connSettings);
      if (null != tempVariant) 
      {
        m_settings.m_sslTrustStorePwd = tempVariant.getString();
      }
      
      tempVariant = getOptionalSetting(PRConnectionKey.ALLOW_HOSTNAME_CN_MISMATCH, connSettings);
      if (null != tempVariant)
      {
        try {
          m_settings.m_allowHostNameCNMismatch = (1 == tempVariant.getInt()) ? true : false;
        } catch (Exception e) {
          // Since we provide a safe default we do not need to handle an exception thrown here
          //      due to an incorrect value in the value of the tempVariant
        }
      }
      
      tempVariant = getOptionalSetting(PRConnectionKey.ALLOW_SELF_SIGNED_CERTS_KEY, connSettings);
      if (null != tempVariant) 
      {
        try {
          m_settings.m_allowSelfSigned = ((1 == tempVariant.getInt()) ? true : false);;
        } catch (Exception e) {
          // Since we provide a safe default we do not need to handle an exception thrown here
          //      due to an incorrect value in the tempVariant
        }
      }
    }

    //
    // * Connection Test settings
    //
    tempVariant = getOptionalSetting(PRConnectionKey.CONNECTION_TEST_KEY, connSettings);
    if (null != tempVariant)
    {
      int connTestValue;
      try {
        connTestValue = tempVariant.getInt();
      } catch (Exception e) {
        throw PRDriver.s_PRMessages.createGeneralException(
            PRMessageKey.CONN_STRING_INVALID_ERR.name(), "ConnectionTest value is not recognized");
      }
      if (1 < connTestValue || 0 > connTestValue)
      {
        throw PRDriver.s_PRMessages.createGeneralException(
            PRMessageKey.CONN_STRING_INVALID_ERR.name(), "ConnectionTest value is not 1 or 0");
      }
      m_settings.m_connectionTest = ( 1 == connTestValue ? true : false);
    }
    
    // Probe server if ConnectionTest is on.
    if (m_settings.m_connectionTest) 
    {
      try {
        boolean detected = m_settings.m_serverCapabilities.detectServerVersion(this);
        if(detected) {
          LogUtilities.logInfo("Server version detected: " 
              + m_settings.m_serverCapabilities.getServerVersion(), getConnectionLog());
          LogUtilities.logInfo("Server distribution detected: " 
              + m_settings.m_serverCapabilities.getServerDistro(), getConnectionLog());
        }
      } catch(ErrorException e) {
        if(e instanceof ErrorException) {
          if(e.getMessageKeyOrText().equals(PRMessageKey.QUERY_FAIL_ERROR.name())) {
            // Do nothing. Allow the driver to set the version to the defaults.
          } else {
            throw e;
          }
        } else {
          throw e;
        }
      }
    } 
    
    // Server version
    tempVariant = getOptionalSetting(PRConnectionKey.SERVER_VERSION_KEY, connSettings);
    if (null != tempVariant) 
    {
      try {
        // A given server version overrides the detected one.
        m_settings.m_serverCapabilities.setServerVersion(tempVariant.getString());
      } catch (Exception e) {
        // Since we provide a safe default we do not need to handle an exception thrown here
        //      due to an incorrect value in the tempVariant
      }
    }
    
    tempVariant = getOptionalSetting(PRConnectionKey.SERVER_DISTRO_KEY, connSettings);
    if (null != tempVariant)
    {
      m_settings.m_serverCapabilities.setServerDistro(tempVariant.getString());
    }
    
    try {
      setProperty(42, 
          new Variant(0, m_settings.m_serverCapabilities.getServerVersion()));
    } catch (Exception e) {
      throw PRDriver.s_PRMessages
          .createGeneralException(PRMessageKey.CONN_DEFAULT_PROP_ERR.name(), e);
    }
    
    m_settings.m_serverCapabilities.setCapabilities();
    LogUtilities.logInfo("Server version set to: " + 
        m_settings.m_serverCapabilities.getServerVersion(), getConnectionLog());
    LogUtilities.logInfo("Server distribution set to: " + 
        m_settings.m_serverCapabilities.getServerDistro(), getConnectionLog());
    
    // Only create a success message if the connection test was checked
    if (m_settings.m_connectionTest)
    {
      PRClientUtil.logServerResponse("Success", this, m_settings, getConnectionLog());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IStatement createStatement() throws ErrorException
  {
    LogUtilities.logFunctionEntrance(getConnectionLog());
    return new PRStatement(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void disconnect()
  {
    LogUtilities.logFunctionEntrance(getConnectionLog());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ILogger getConnectionLog()
  {
    return DSIDriverSingleton.getInstance().getDriverLog();
  }
  
  /**
   * Retrieves the Settings object of this connection.
   * @return the Settings object containing all settings for this connection
   */
  public Settings getSettings()
  {
    return m_settings;
  }

  /**
   * {@inheritDoc}
   * @throws ErrorException 
   * @throws BadAuthException 
   */
  @Override
  public ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap connSettings)
      throws BadAuthException, ErrorException
  {
    LogUtilities.logFunctionEntrance(getConnectionLog());
    
    ConnSettingResponseMap response = new ConnSettingResponseMap();
    
    // Check all supported settings
    verifyRequiredSetting(PRConnectionKey.HOST_KEY, connSettings, response);
    verifyRequiredSetting(PRConnectionKey.PORT_KEY, connSettings, response);
    verifyOptionalSetting(PRConnectionKey.CATALOG_KEY, connSettings, response);
    verifyOptionalSetting(PRConnectionKey.SCHEMA_KEY, connSettings, response);
    verifyOptionalSetting(PRConnectionKey.TIME_ZONE_ID_KEY, connSettings, response);
    verifyOptionalSetting(PRConnectionKey.AUTH_TYPE_KEY, connSettings, response);
    verifyOptionalSetting(PRConnectionKey.KERBEROS_KEY, connSettings, response);
    verifyOptionalSetting(PRConnectionKey.SSL_ENABLE_KEY, connSettings, response);
    verifyOptionalSetting(PRConnectionKey.CONNECTION_TEST_KEY, connSettings, response);
    verifyOptionalSetting(PRConnectionKey.SERVER_VERSION_KEY, connSettings, response);
    verifyOptionalSetting(PRConnectionKey.SERVER_DISTRO_KEY, connSettings, response);
    
    
    // Grab the Authentication Type
    boolean checkSSL = false;
    String tempAuthType = "No Authentication";
    Variant tempVariant = getOptionalSetting(PRConnectionKey.AUTH_TYPE_KEY, connSettings);
    Variant tempKerbVariant = getOptionalSetting(PRConnectionKey.KERBEROS_KEY, connSettings);
    if (null != tempVariant)
    {
      String tempAuthString = tempVariant.getString();
      if (tempAuthString.equalsIgnoreCase("LDAP Authentication")) {
        tempAuthType = "LDAP Authentication";
      } else if (tempAuthString.equalsIgnoreCase("Kerberos Authentication")) {
        tempAuthType = "Kerberos Authentication";
      }
    } else if (null != tempKerbVariant) {
      // We use a boolean value to turn on/off kerberos
      if (Boolean.parseBoolean(tempKerbVariant.getString())) {
        tempAuthType = "Kerberos Authentication";
      }
    }
    
    // Determine whether SSL settings apply
    if("LDAP Authentication" == tempAuthType)
    {
      verifyRequiredSetting(PRConnectionKey.USER_KEY, connSettings, response);
      verifyRequiredSetting(PRConnectionKey.PASSWORD_KEY, connSettings, response);
      checkSSL = true;
    } 
    else 
    {
      verifyOptionalSetting(PRConnectionKey.USER_KEY, connSettings, response);
    }
    
    if ("Kerberos Authentication" == tempAuthType) 
    {
      checkSSL = true;
    }
    
    if ("No Authentication" == tempAuthType) 
    {
      checkSSL = parseSSLConnectionSetting(connSettings);
    }
    
    // If SSL is true, then give the option of choosing trust/cert settings and their values
    if (checkSSL)
    {
      verifyRequiredSetting(PRConnectionKey.SSL_TRUSTSTORE_KEY, connSettings, response);
      verifyOptionalSetting(PRConnectionKey.SSL_TRUSTSTORE_PWD_KEY, connSettings, response);
      verifyOptionalSetting(PRConnectionKey.ALLOW_HOSTNAME_CN_MISMATCH, connSettings, response);
      verifyOptionalSetting(PRConnectionKey.ALLOW_SELF_SIGNED_CERTS_KEY, connSettings, response);
    }
    
    return response;
  }

  /**
   * Sets the current role of this connection.
   * 
   * @param role
   */
  public synchronized void updateCurrentRole(String role) {
    m_currentRole = role;
  }
  
  /**
   * {@inheritDoc}
   * @throws ErrorException 
   */
  @Override
  protected void doReset() throws ErrorException
  {
    // No reset is needed.
  }
  
  /**
   * Parses the SSL connection setting and return a Boolean if set.
   * Also logs error if the SSL isn't set to a valid intger.
   * @param connSettings
   * @return Truthfullness of if SSL is set.
   */
  private boolean parseSSLConnectionSetting(ConnSettingRequestMap connSettings)
  {
    Variant tempVariant = getOptionalSetting(PRConnectionKey.SSL_ENABLE_KEY, connSettings);
    if (null != tempVariant) 
    {
      try {
        return (1 == tempVariant.getInt());
      } catch (Exception e) {
        // If SSL invalid , then log. No exception thrown. Default to false
        LogUtilities.logInfo("SSL connection property value was invalid. " +
            "Defaulting to SSL disabled.", getConnectionLog());
        return false;
      }
    } else {
      // No preferences on SSL. Default to false.
      return false;
    }
  }
  
  /**
   * Sets the connection default properties to driver defaults.
   * @throws ErrorException 
   */
  private void setDefaultProperties() throws ErrorException
  {
    PropertyUtilities.setCatalogSupport(this, true);
    PropertyUtilities.setSchemaSupport(this, true);
    try
    {
      setProperty(101, new Variant(0, "PrestoJDBC"));
      setProperty(41, new Variant(0, "PRESTO"));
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
    } catch(Exception e) {
      throw PRDriver.s_PRMessages
        .createGeneralException(PRMessageKey.CONN_DEFAULT_PROP_ERR.name(), e);
    }
  }

  
  /**
   * Simple check to verify whether a setting is supported or not.
   * @param setting
   * @return True for valid, false for invalid.
   */
  private boolean settingIsSupported(String setting)
  {
    LogUtilities.logFunctionEntrance(getConnectionLog());
    if (!setting.equalsIgnoreCase(PRConnectionKey.HOST_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.PORT_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.USER_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.AUTH_TYPE_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.CATALOG_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.PASSWORD_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.SCHEMA_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.TIME_ZONE_ID_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.KERBEROS_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.SSL_ENABLE_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.SSL_TRUSTSTORE_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.SSL_TRUSTSTORE_PWD_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.ALLOW_SELF_SIGNED_CERTS_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.ALLOW_HOSTNAME_CN_MISMATCH)
      && !setting.equalsIgnoreCase(PRConnectionKey.CONNECTION_TEST_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.SERVER_VERSION_KEY)
      && !setting.equalsIgnoreCase(PRConnectionKey.SERVER_DISTRO_KEY)
      && !setting.equalsIgnoreCase("DriverLocale")
      && !setting.equalsIgnoreCase("LogLevel")
      && !setting.equalsIgnoreCase("LogPath")
      && !setting.equalsIgnoreCase("LogNamespace"))
    {
      return false;
    }
    return true;
  }
}
