package com.brameto.presto.presto.core;

import com.brameto.presto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.presto.dsi.core.interfaces.IStatement;
import com.brameto.presto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.presto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.presto.dsi.core.utilities.PropertyUtilities;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.dsi.exceptions.BadAuthException;
import com.brameto.presto.dsi.exceptions.UtilsException;
import com.brameto.presto.jdbc.common.ProductInfoHandler;
import com.brameto.presto.jdbc.core.LoginTimeoutConnection;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;
import com.brameto.presto.presto.client.PRClientUtil;
import com.brameto.presto.presto.dataengine.PRQueryExecutor;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.DiagState;
import com.brameto.presto.support.exceptions.ErrorException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 *  Presto Connection class.
 */
public class PRConnection extends LoginTimeoutConnection{
    // The user used if no UID connection property was given or it is empty
    private static final String PR_DEFAULT_USER = "PrestoJDBC_Driver";
    // Default Kerberos service name
    private static final String PR_DEFAULT_KRB_SERVICE_NAME = "HTTP";

    private Map<String,String> m_storedPrepared;
    private Map<String,String> m_storedSession;
    // The created prepared statement counter
    private long m_preparedStatementCounter;
    private Settings m_settings;
    private String m_currentRole;

    /**
    * <p>
    * If the setter APIs for transactions aren't being called, the
    * transaction is being driven by the driver itself which means
    * that we need to trigger new transactions on our own and keep
    * them alive (so no commits/rollbacks can be explicitly issued).
    * </p>
    * <p>
    * These two variables are necessary for differentiating between
    * those conditions.
    * </p>
    */
    boolean m_isTransactionStartedByAPI;
    boolean m_isTransactionEndedByAPI;

    private ProductInfoHandler m_productInfoHandler;

    /**
     * Creates a new PRConnection that is initially not connected.
     */
    protected PRConnection(
        PREnvironment environment
        ) throws ErrorException{
        super(environment);

        LogUtilities.logFunctionEntrance(getConnectionLog(), environment);
        m_storedPrepared = new HashMap<String,String>();
        m_storedSession = new HashMap<String,String>();
        m_settings = new Settings();
        m_productInfoHandler = 
            new ProductInfoHandler(
                "SimbaPrestoJDBCDriver.lic",
                "Simba Presto JDBC Driver",
                "1.0.22.1032",
                PRDriver.class);
        m_currentRole = "";
        m_preparedStatementCounter = -1;
        m_isTransactionStartedByAPI = false;
        m_isTransactionEndedByAPI = false;

        setDefaultProperties();
    }

    /**
     * This is an internal method to add a newly created prepared statement to its cache
     *
     * @param in_name IN :The name of the prepared statement
     * @param in_sqlQuery IN : The SQL query used to create the prepared statement
     *
     * @throws ErrorException If a prepared statement with the same name already exists
     */
    public synchronized void addPreparedStatement(
        String in_name, 
        String in_sqlQuery
        ) throws ErrorException{
        if (m_storedPrepared.containsKey(in_name)) {
            throw PRDriver.s_PRMessages.createGeneralException(
                PRMessageKey.PREPARED_STATEMENT_ALREADY_EXISTS_ERR.name(),
                in_name);
        }
        m_storedPrepared.put(in_name, in_sqlQuery);
    }

    /**
     * This is an internal method to add a session property
     *
     * @param in_key The session property key to store
     * @param in_value The session property value to store
     */
    public synchronized void addSessionProperty(String in_key, String in_value){
        m_storedSession.put(in_key, in_value);
    }
    
    /**
     * Begins a transaction by sending a START TRANSACTION query with the isolation
     * level of the connection and its read only / read write mode.
     * @throws ErrorException If there is an error
     */
    @Override
    public void beginTransaction() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        
        synchronized(this) {
            m_isTransactionStartedByAPI = true;
        }

        StringBuilder query = new StringBuilder("START TRANSACTION") ;
        query.append(" ISOLATION LEVEL ");
        
        // Transaction isolation property
        Variant property = getProperty(26);
        long isolationLevel;
        try {
            isolationLevel = property.getLong();
        }
        catch (Exception error) {
            isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
        }
        
        if (Connection.TRANSACTION_READ_UNCOMMITTED == isolationLevel) {
            query.append("READ UNCOMMITTED");
        }
        else if (Connection.TRANSACTION_READ_COMMITTED == isolationLevel) {
            query.append("READ COMMITTED");
        }
        else if (Connection.TRANSACTION_REPEATABLE_READ == isolationLevel) {
            query.append("REPEATABLE READ");
        }
        else if (Connection.TRANSACTION_SERIALIZABLE == isolationLevel) {
            query.append("SERIALIZABLE");
        }
        else {
            query.append("READ UNCOMMITTED");
        }
        
        if (PropertyUtilities.isReadOnly(this)) {
            query.append(", READ ONLY");
        } else {
            query.append(", READ WRITE");
        }

        try {
            executeTransactionQuery(query.toString());
        }
        catch (ErrorException error) {
            synchronized(this) {
                m_isTransactionStartedByAPI = false;
            }
            throw error;
        }
    }

    /**
     * Closes this connection. (for PRConnection it actually does nothing except logging)
     */
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    /**
     * Commits the current transaction by sending a COMMIT query.
     * @throws ErrorException If an there is an error
     *
     */
    @Override
    public void commit() throws ErrorException{
        LogUtilities.logFunctionEntrance(getConnectionLog());

        synchronized(this) {
            m_isTransactionEndedByAPI = true;
        }

        try {
            executeTransactionQuery("COMMIT");
        }
        catch (ErrorException error) {
            synchronized(this) {
                m_isTransactionEndedByAPI = false;
            }
            throw error;
        }
    }

    /**
     * Creates an IStatement object that can be used to send SQL statements to the database.
     *
     * @return IStatement : The created IStatement.
     * @throws ErrorException If an there is an error
     *
     */
    @Override
    public IStatement createStatement() throws ErrorException{
        LogUtilities.logFunctionEntrance(getConnectionLog());
        return new PRStatement(this);
    }

    /**
     * This is an internal method remove a prepared statement from its cache
     *
     * @param in_name IN :The name of the prepared statement
     */
    public synchronized void deallocatePreparedStatement(String in_name) {
        m_storedPrepared.remove(in_name);
    }

    /**
    * Disconnects this Connection. for Presto it actually does nothing except logging
    */
    @Override
    public void disconnect(){
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    /**
     * Establishes a connection to the presto server with the given connection settings.
     * At first validates the connection settings specified by the user and if
     * the connection test is enabled detects the server version and distro,
     * then sets the server capabilities.
     *
     * @param in_connectionSettings IN : The connection settings.
     * @param in_loginTimeout IN : The login timeout in seconds.
     *
     * @throws ErrorException if there is an error
     * @throws BadAuthException if authentication failed
     */
    @Override
    public void establishConnection(ConnSettingRequestMap in_connectionSettings, int in_loginTimeout)
        throws ErrorException, BadAuthException{
        // Internal Variable
        Iterator<String> iterator;

        LogUtilities.logFunctionEntrance(getConnectionLog(), in_connectionSettings);

        iterator = in_connectionSettings.getKeysIterator();
        while (iterator.hasNext()) {
            String key = iterator.next();

             if (!settingIsSupported(key))
             {
                throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                    key + " is not recognized");
             }
        }

        m_settings.m_authType = "No Authentication";
        m_settings.m_connectionTest = true;
        m_settings.m_connectionSuccess = false;
        m_settings.m_serverCapabilities = new PRServerCapabilities();
        m_settings.m_transactionID = "NONE";

        try {
            m_productInfoHandler.validateLicense();
        }
        catch (Exception e) {
           throw PRDriver.s_PRMessages.createGeneralException(
                PRMessageKey.LICENSE_VALIDATION_ERROR.name(), e);
        }

        //Parse the Required Settings
        try{
            m_settings.m_host = getRequiredSetting("Host", in_connectionSettings).getString();
            m_settings.m_port = getRequiredSetting("Port", in_connectionSettings).getInt();
            m_settings.m_source = "jdbc";
        }catch(UtilsException e){
            throw PRDriver.s_PRMessages.createGeneralException(
                PRMessageKey.INVALID_CONNECTION_KEY_ERR.name(), e);
        }

        Variant value = null;

        //Validate the AuthenticationType setting
        value = getOptionalSetting(
            "AuthenticationType", in_connectionSettings);
        if(null != value){
            String auths = value.getString();
            if (auths.equalsIgnoreCase("Kerberos Authentication")){
                m_settings.m_authType = "Kerberos Authentication";
            }
            else if(auths.equalsIgnoreCase("LDAP Authentication")){
                m_settings.m_authType = "LDAP Authentication";
            }
            else if(auths.equalsIgnoreCase("No Authentication")){
                m_settings.m_authType = "No Authentication";
            }
            else{
                throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                    "AuthenticationType value " + "is not recognized");
            }
        }
        else{//if AuthenticationType == null; check if EnableKerberos exists
            value = getOptionalSetting("EnableKerberos", in_connectionSettings);
            if(null != value){
                if(Boolean.parseBoolean(value.getString())){
                    m_settings.m_authType = "Kerberos Authentication";
                }
            }
        }


        value = getOptionalSetting("Catalog", in_connectionSettings);
        if(null != value)
        {
            try{
                // Catalog name property
                m_connectionProperties.setProperty(22, value);
            }
            catch(Exception e){
                //do nothing
            }
        }

        value = getOptionalSetting(
            "Schema", in_connectionSettings);
        if(null != value)
        {
            try{
                // Schema name property
                m_connectionProperties.setProperty(1008, value);
            }
            catch(Exception e){
                //do nothing
            }
        }

        value = getOptionalSetting(
            "TimeZoneID", in_connectionSettings);
        if (null != value) {
            try{
                m_settings.m_timeZoneId = value.getString().trim();
                LogUtilities.logInfo("Timezone retrieved from connection string: "
                        + m_settings.m_timeZoneId, getConnectionLog());
            }
            catch (Exception e){
                //do nothing
            }
        }

        //Fall back to the JVM timezone if none was given
        if(null == m_settings.m_timeZoneId || m_settings.m_timeZoneId.isEmpty()) {
            m_settings.m_timeZoneId = 
                TimeZone.getDefault().getID();
            LogUtilities.logInfo("System timezone retrieved from JVM: "
                    + m_settings.m_timeZoneId, getConnectionLog());
        }

        value = getOptionalSetting("SSL", in_connectionSettings);
        if(null != value){
            try{
                if(1 < value.getInt()){
                    throw PRDriver.s_PRMessages.createGeneralException(
                        PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                        "SSL value is not 1 or 0");
                }else{
                    m_settings.m_enableSSL = 1 == value.getInt() ? true : false;
                }
            }catch (ErrorException error) {
                throw error;
            }catch (Exception e){
                throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                    "SSL value is not recognized");
            }
            if(("LDAP Authentication" == m_settings.m_authType ||
               "Kerberos Authentication" == m_settings.m_authType)
               && !m_settings.m_enableSSL){
               throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                    "SSL value is not valid for given AuthenticationType");
            }
        }

        //For LDAP the UID and PWD are required
        if("LDAP Authentication" == m_settings.m_authType){
            value = getRequiredSetting("UID", in_connectionSettings);
            m_settings.m_user= value.getString();

            value = getRequiredSetting("PWD", in_connectionSettings);
            m_settings.m_password= value.getString();
            //LDAP should have SSL ALWAYS!
            m_settings.m_enableSSL = true;
        }else{
            //otherwise UID is optional
            value = getOptionalSetting("UID", in_connectionSettings);
            if(null != value && ! value.getString().isEmpty()){
                m_settings.m_user = value.getString();
            }
            else{
                //set to default user name here if not present or is empty
                m_settings.m_user = PR_DEFAULT_USER;
            }
        }

        if("Kerberos Authentication" == m_settings.m_authType){
            //Force(!) SSL to always be enabled with KRB
            m_settings.m_enableSSL = true;
            value = getOptionalSetting("DisableKerberosReverseDNS", in_connectionSettings);
            if(null != value){
                try{
                    m_settings.m_disableKerberosRDNS = 1 == value.getInt() ? true : false;
                }catch(Exception e){
                    //do nothing
                }
            }

            value = getOptionalSetting("KrbServiceName", in_connectionSettings);
            if(null != value){
                m_settings.m_kerberosServiceName = value.getString();
            }
            else{
                m_settings.m_kerberosServiceName = PR_DEFAULT_KRB_SERVICE_NAME;
            }
        }

        if(m_settings.m_enableSSL){
            value = getOptionalSetting("SSLTrustStorePath", in_connectionSettings);
            if(null != value){
                m_settings.m_sslTrustStorePath = value.getString();
            }

            value = getOptionalSetting("SSLTrustStorePwd", in_connectionSettings);
            if(null != value){
                m_settings.m_sslTrustStorePwd = value.getString();
            }

            value = getOptionalSetting("AllowHostNameCNMismatch", in_connectionSettings);
            if(null != value){
                try{
                    m_settings.m_allowHostNameCNMismatch = 1 == value.getInt() ? true : false;
                }catch(Exception e){
                    //do nothing
                }
            }

            value = getOptionalSetting("AllowSelfSignedServerCert", in_connectionSettings);
            if(null != value){
                try{
                    m_settings.m_allowSelfSigned = 1 == value.getInt() ? true : false;
                }catch(Exception e){
                    //do nothing
                }
            }
        }

        //Parse optional ConnectionTest
        value = getOptionalSetting("ConnectionTest", in_connectionSettings);
        if(null != value){
            int testInt;
            try{
                testInt=value.getInt();
            }catch(Exception e){
                throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                     "ConnectionTest value is not recognized");
            }
            if(1 < testInt ){
                 throw PRDriver.s_PRMessages.createGeneralException(
                     PRMessageKey.CONN_STRING_INVALID_ERR.name(),
                     "ConnectionTest value is not 1 or 0");
            }else{
                m_settings.m_connectionTest = 1 == testInt ? true : false;
            }
        }

        m_settings.m_loginTimeout = 0;

        if (m_settings.m_connectionTest) {
            try {
                // The login timeout is only applied during the connection test, in milliseconds
                m_settings.m_loginTimeout = in_loginTimeout*1000;
                if(m_settings.m_serverCapabilities.detectServerVersion(this))
                {
                    LogUtilities.logInfo("Server version detected: "
                            + m_settings.m_serverCapabilities.getServerVersion(),
                            getConnectionLog());
                    LogUtilities.logInfo("Server distribution detected: "
                            + m_settings.m_serverCapabilities.getServerDistro(),
                            getConnectionLog());
                }

            } catch (ErrorException error) {
                if (error.getDiagState().equals(DiagState.DIAG_TIMEOUT_EXPIRED)) {
                    throw new ErrorException(DiagState.DIAG_CONN_TIMEOUT_EXPIRED,
                            105, CommonJDBCMessageKey.CONN_LOGINTIMEOUT_ERR.name(), error.getCause());
                } else {
                    // A failed connection test query is suppressed,
                    // any other error is passed on to the user
                    if (error.getMessageKeyOrText().equals(PRMessageKey.QUERY_FAIL_ERROR.name())) {
                        // do nothing
                    } else {
                        throw error;
                    }
                }
            } finally {
                m_settings.m_loginTimeout = 0;
            }
        }

        value = getOptionalSetting("ServerVersion", in_connectionSettings);
        if(null != value){
            try{
                m_settings.m_serverCapabilities.setServerVersion(value.getString());
            }catch(Exception e){
                //do nothing
            }
        }

        value = getOptionalSetting("ServerDistro", in_connectionSettings);
        if(null != value){
            m_settings.m_serverCapabilities.setServerDistro(value.getString());
        }
        
        String dbmsName = "PRESTO";
        value = getOptionalSetting("DbmsName", in_connectionSettings);
        if(null != value){
            try{
                dbmsName = value.getString().trim();
                LogUtilities.logInfo("Database name retrieved from connection string: "
                        + dbmsName, getConnectionLog());
            }catch(Exception e){
                //do nothing
            }
        }

        //set the dbms ver to the server version and the dbms name
        try {
            //set dbms ver
            setProperty(42,
                            new Variant(0,
                            m_settings.m_serverCapabilities.getServerVersion()));
            //set dbms name
            setProperty(41,
                            new Variant(0,
                            dbmsName));
        } catch (Exception e) {
           throw PRDriver.s_PRMessages.createGeneralException(
                PRMessageKey.CONN_DEFAULT_PROP_ERR.name(), e);
        }
        m_settings.m_serverCapabilities.setCapabilities();
        LogUtilities.logInfo("Server version set to: "
                + m_settings.m_serverCapabilities.getServerVersion(),
                getConnectionLog());
        LogUtilities.logInfo("Server distribution set to: "
                + m_settings.m_serverCapabilities.getServerDistro(),
                getConnectionLog());

        if(m_settings.m_connectionTest){
            PRClientUtil.logServerResponse("Success", this, m_settings, getConnectionLog());
        }
    }

    /**
     * Returns the ILogger to be used for this PR Connection.
     *
     * @return The connection ILogger.
     */
    @Override
    public ILogger getConnectionLog(){
        return DSIDriverSingleton.getInstance().getDriverLog();
    }

    /**
     * Return the role that should be used.
     *
     * @return String : Current role that is being used.
     *
     */
    public synchronized String getCurrentRole(){
        return m_currentRole;
    }

    /**
     * This is an internal method to obtain a unique name for prepared statement.
     *
     * @return The unique counter
     */
    public synchronized long getPreparedStatementCounter(){
        return ++m_preparedStatementCounter;
    }

    /**
     * This is an internal method to retrieve the prepared statement value by its name
     *
     * @param in_preparedStatementKey The name of the prepared statement
     * @return The prepared statement SQL query
     * @throws ErrorException If there is no prepared statement with that name
     */
    public synchronized String getPreparedStatementValue(String in_preparedStatementKey) throws ErrorException{
        String sqlQuery = m_storedPrepared.get(in_preparedStatementKey);
        if (sqlQuery == null) {
            throw PRDriver.s_PRMessages.createGeneralException(
                PRMessageKey.PREPARED_STATEMENT_NOT_FOUND_ERR.name(),
                in_preparedStatementKey);
        }
        return sqlQuery;
    }

    /**
     * This is an internal method to get the session properties map (name/value)
     *
     * @return The map of all session properties
     */
    public synchronized Map<String,String> getSessionPropertiesMap(){
        return m_storedSession;
    }

    /**
     * 
     * @return The settings object for this connection
     */
    public Settings getSettings() {
        return m_settings;
    }

    /**
     * This method calls the notifyCommit/notifyRollback on the base-class
     * if they weren't explicitly invoked by the client and resets all
     * internal variables related to the transaction. This is always needed
     * as the PR connection can start a transaction on its own and needs to
     * end it in those cases where setters (commit, rollback, begin) weren't
     * used.
     *
     * @param in_commit commit (true) or rollback (false) the transaction
     *
     * @throws ErrorException If there is an error
     */
    public synchronized void notifyEndTransaction(boolean in_commit) throws ErrorException{
        LogUtilities.logFunctionEntrance(getConnectionLog());

        m_settings.m_transactionID = "NONE";

        if (!m_isTransactionEndedByAPI) {
            if (in_commit) {
                m_transactionListener.notifyCommit();
            }
            else {
                m_transactionListener.notifyRollback();
            }
        }

        m_isTransactionEndedByAPI = false;
    }

    /**
     * This method calls the notifyBeginTransaction on the base-class
     * if it is not explicitly invoked by the client. This is always 
     * needed as the PR connection can start a transaction on its own 
     * and needs to end it in those cases where setters (commit, rollback, begin) 
     * weren't used.
     * @throws ErrorException
     */
    public synchronized void notifyStartTransaction() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());

        if (!m_isTransactionStartedByAPI) {
            m_transactionListener.notifyBeginTransaction();
        }
    }

    /**
     * This is an internal method remove the session property from the store
     *
     * @param in_key The name of the session property to remove
     */
    public synchronized void removeSessionProperty(String in_key){
        m_storedSession.remove(in_key);
    }

    /**
     * Undoes all updates made in the current transaction by sending a ROLLBACK query.
     * @throws ErrorException If an there is an error
     *
     */
    @Override
    public void rollback() throws ErrorException{
        LogUtilities.logFunctionEntrance(getConnectionLog());

        synchronized(this) {
            m_isTransactionEndedByAPI = true;
        }

        try {
            executeTransactionQuery("ROLLBACK");
        }
        catch (ErrorException error) {
            synchronized(this) {
                m_isTransactionEndedByAPI = false;
            }
            throw error;
        }
    }

    /**
     * Verifies the connection settings in the request map against the settings
     * needed for the requested authentication type.
     * @param in_connectionSettings The input connection settings.
     *
     * @return The outcome of verifying the connection settings the user requested.
     * @throws BadAuthException
     * @throws ErrorException
     */
    @Override
    public ConnSettingResponseMap updateConnectionSettings(
        ConnSettingRequestMap in_connectionSettings
        ) throws BadAuthException, ErrorException{
        boolean enableSsl = false;
        String authType = "No Authentication";

        LogUtilities.logFunctionEntrance(getConnectionLog());

        ConnSettingResponseMap response = new ConnSettingResponseMap();
        // Verify the required setting keys and values
        verifyRequiredSetting("Host", in_connectionSettings, response);
        verifyRequiredSetting("Port", in_connectionSettings, response);

        // Verify the optional setting keys and values
        verifyOptionalSetting("Catalog", in_connectionSettings, response);
        verifyOptionalSetting("Schema", in_connectionSettings, response);
        verifyOptionalSetting("TimeZoneID", in_connectionSettings, response);
        verifyOptionalSetting("AuthenticationType", in_connectionSettings, response);
        verifyOptionalSetting("EnableKerberos", in_connectionSettings, response);
        verifyOptionalSetting("SSL",in_connectionSettings,response);
        verifyOptionalSetting("ConnectionTest",in_connectionSettings, response);
        verifyOptionalSetting("ServerVersion", in_connectionSettings, response);
        verifyOptionalSetting("ServerDistro", in_connectionSettings, response);

        Variant authTypeValue;
        Variant enableKrbValue;
        authTypeValue = getOptionalSetting("AuthenticationType", in_connectionSettings);
        enableKrbValue = getOptionalSetting("EnableKerberos", in_connectionSettings);

        if(null != authTypeValue){
            String auths = authTypeValue.getString();
            if(auths.equalsIgnoreCase("LDAP Authentication")){
                authType = "LDAP Authentication";
            }
            else if(auths.equalsIgnoreCase("Kerberos Authentication")){
                authType = "Kerberos Authentication";
            }
        }
        else if(null != enableKrbValue){
            if(Boolean.parseBoolean(enableKrbValue.getString())){
                authType = "Kerberos Authentication";
            }
        }

        if("LDAP Authentication" == authType){
            verifyRequiredSetting("UID", in_connectionSettings, response);
            verifyRequiredSetting("PWD", in_connectionSettings, response);
            enableSsl = true;
        }else{
            verifyOptionalSetting("UID", in_connectionSettings, response);
        }

        if("Kerberos Authentication" == authType){
            enableSsl = true;
            verifyOptionalSetting("DisableKerberosReverseDNS",in_connectionSettings,response);
            verifyOptionalSetting("KrbServiceName", in_connectionSettings, response);
        }

        if("No Authentication" == authType){
            enableSsl=parseSSLConnectionSetting( in_connectionSettings);
        }

        if(enableSsl){
            verifyOptionalSetting("SSLTrustStorePath", in_connectionSettings, response);
            verifyOptionalSetting("SSLTrustStorePwd", in_connectionSettings, response);
            verifyOptionalSetting("AllowHostNameCNMismatch", in_connectionSettings, response);
            verifyOptionalSetting("AllowSelfSignedServerCert", in_connectionSettings, response);
        }

        return response;
    }

    /**
     * Set the value for the name of the currently set role.
     *
     * @param in_role IN : Current role that is being used.
     *
     */
    public synchronized void updateCurrentRole(String in_role){
        m_currentRole = in_role;
    }

    /**
     * Reset actions upon the Connection object; nothing needs to be reset.
     *
     * @throws ErrorException
     */
    @Override
    protected void doReset() throws ErrorException{
    }

    /**
     * Executes the given transaction query (START TRANSACTION, COMMIT, ROLLBACK)
     * on a new statement of this connection.
     * @throws ErrorException
     */
    private void executeTransactionQuery(String in_query) throws ErrorException {
        PRStatement statement;

        LogUtilities.logFunctionEntrance(getConnectionLog());
        // Send the query
        statement = (PRStatement) createStatement();
        new PRQueryExecutor(statement, in_query, true).execute(null, null);
    }
    
    /**
     * A helper function that parses the SSL connection setting during a connection reset.
     * This is only interesting when AuthType is None so we try the value, return it if 
     * valid, default to false otherwise.
     */
    private boolean parseSSLConnectionSetting(ConnSettingRequestMap in_connectionSettings){
        Variant value = getOptionalSetting("SSL", in_connectionSettings);
        if(null != value){
            try{
               return 1 == value.getInt() ? true : false;
            }catch(Exception e){
               LogUtilities.logInfo(
                    "SSL connection property value was invalid. Defaulting to SSL disabled.",
                    getConnectionLog());
               return false;
            }
        }
        return false;
    }
    /*
     * Set the connection properties to their default values
     */
    private void setDefaultProperties() throws ErrorException{
        PropertyUtilities.setCatalogSupport(this, true);
        PropertyUtilities.setSchemaSupport(this, true);

        try{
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
            // Default transaction isolation: read uncommitted
            setProperty(26, new Variant(3, Long.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED)));
        }
        catch (Exception e){
            throw PRDriver.s_PRMessages.createGeneralException(
                PRMessageKey.CONN_DEFAULT_PROP_ERR.name(), e);
        }
    }

    /**
     * Checks if the given key is part of the supported connection settings.
     *
     * @param in_key The key to verify.
     *
     * @return true if the connection string is supported, false otherwise
     */
    private boolean settingIsSupported(String in_key){
        LogUtilities.logFunctionEntrance(getConnectionLog());

        if((!in_key.equalsIgnoreCase("Host"))                      &&
           (!in_key.equalsIgnoreCase("Port"))                      &&
           (!in_key.equalsIgnoreCase("UID"))                       &&
           (!in_key.equalsIgnoreCase("AuthenticationType"))        &&
           (!in_key.equalsIgnoreCase("Catalog"))                   &&
           (!in_key.equalsIgnoreCase("PWD"))                       &&
           (!in_key.equalsIgnoreCase("Schema"))                    &&
           (!in_key.equalsIgnoreCase("TimeZoneID"))                &&
           (!in_key.equalsIgnoreCase("EnableKerberos"))            &&
           (!in_key.equalsIgnoreCase("DisableKerberosReverseDNS")) &&
           (!in_key.equalsIgnoreCase("KrbServiceName"))            &&
           (!in_key.equalsIgnoreCase("SSL"))                       &&
           (!in_key.equalsIgnoreCase("SSLTrustStorePath"))         &&
           (!in_key.equalsIgnoreCase("SSLTrustStorePwd"))          &&
           (!in_key.equalsIgnoreCase("AllowSelfSignedServerCert")) &&
           (!in_key.equalsIgnoreCase("AllowHostNameCNMismatch"))   &&
           (!in_key.equalsIgnoreCase("ConnectionTest"))            &&
           (!in_key.equalsIgnoreCase("ServerVersion"))             &&
           (!in_key.equalsIgnoreCase("ServerDistro"))              &&
           (!in_key.equalsIgnoreCase("DbmsName"))                  &&
           (!in_key.equalsIgnoreCase("DriverLocale"))              &&
           (!in_key.equalsIgnoreCase("LogLevel"))                  &&
           (!in_key.equalsIgnoreCase("LogPath"))                   &&
           (!in_key.equalsIgnoreCase("LogNamespace"))              ){
                return false;
        }else{
            return true;
        }
    }
}
