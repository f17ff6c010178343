// Stand-in for the vendor SDK (not in the repository): base of a driver's connection: its properties, client
// info, transaction listener and the helpers that read connection settings.
package com.brameto.presto.dsi.core.impl;

import com.brameto.presto.dsi.core.interfaces.IConnection;
import com.brameto.presto.dsi.core.interfaces.IEnvironment;
import com.brameto.presto.dsi.core.interfaces.ITransactionStateListener;
import com.brameto.presto.dsi.core.utilities.ClientInfoData;
import com.brameto.presto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.presto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.presto.dsi.core.utilities.PropertyMap;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.dsi.exceptions.UtilsException;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;
import com.brameto.presto.support.exceptions.ClientInfoException;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.Map;
import java.util.TreeMap;

public abstract class DSIConnection implements IConnection
{
    private static final int SDK_COMPONENT_ID = 105;

    /** Connection property: the current catalog. */
    private static final int KEY_CATALOG = 22;

    /** Connection property: the current schema. */
    private static final int KEY_SCHEMA = 1008;

    /** Longest value of the standard client info properties. */
    private static final int CLIENT_INFO_MAX_LENGTH = 255;

    /** Listener used until the host registers one: it does nothing. */
    private static final ITransactionStateListener NO_LISTENER = new ITransactionStateListener()
    {
        @Override
        public void notifyBeginTransaction()
        {
        }

        @Override
        public void notifyCommit()
        {
        }

        @Override
        public void notifyRollback()
        {
        }
    };

    /** Client info properties by name, names compared without regard to case. */
    protected Map<String, ClientInfoData> m_clientInfoProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** The connection properties; the same store as getProperty(int)/setProperty(int, Variant). */
    protected PropertyMap m_connectionProperties = new PropertyMap();

    /** Told of transactions begun or ended by the server; never null. */
    protected ITransactionStateListener m_transactionListener = NO_LISTENER;

    private final IEnvironment m_environment;

    protected DSIConnection(IEnvironment in_environment)
    {
        m_environment = in_environment;
        m_connectionProperties.setProperty(KEY_CATALOG, new Variant(0, ""));
        m_connectionProperties.setProperty(KEY_SCHEMA, new Variant(0, ""));
        addClientInfo("APPLICATIONNAME", "The name of the application using the connection");
        addClientInfo("CLIENTUSER", "The name of the user the application works for");
        addClientInfo("CLIENTHOSTNAME", "The host name of the computer the application runs on");
    }

    @Override
    public Variant getProperty(int in_key)
    {
        return m_connectionProperties.getProperty(in_key);
    }

    @Override
    public void setProperty(int in_key, Variant in_value)
    {
        m_connectionProperties.setProperty(in_key, in_value);
    }

    /**
     * Sets the listener told of transactions begun or ended by the server; called by the host. Null
     * restores the listener that does nothing.
     */
    public void setTransactionListener(ITransactionStateListener in_listener)
    {
        m_transactionListener = (null == in_listener) ? NO_LISTENER : in_listener;
    }

    /**
     * Sets the value of a known client info property.
     *
     * @throws ClientInfoException For an unknown property or a value longer than its maximum length.
     */
    public void setClientInfoProperty(String in_key, String in_value) throws ClientInfoException
    {
        ClientInfoData data = m_clientInfoProperties.get(in_key);
        if (null == data)
        {
            throw new ClientInfoException(SDK_COMPONENT_ID, CommonJDBCMessageKey.CLIENT_INFO_UNKNOWN.name(), in_key);
        }
        if (null != in_value && data.getMaxLength() < in_value.length())
        {
            throw new ClientInfoException(
                SDK_COMPONENT_ID,
                CommonJDBCMessageKey.CLIENT_INFO_TOO_LONG.name(),
                in_key,
                String.valueOf(data.getMaxLength()));
        }
        data.setValue(in_value);
    }

    /**
     * Sets the property named by the data to the data's value.
     */
    public void setClientInfoProperty(ClientInfoData in_data) throws ErrorException
    {
        setClientInfoProperty(in_data.getName(), in_data.getValue());
    }

    /**
     * @return The value of the client info property, or null for an unknown property.
     */
    public String getClientInfo(String in_key) throws ErrorException
    {
        ClientInfoData data = m_clientInfoProperties.get(in_key);
        return (null == data) ? null : data.getValue();
    }

    /**
     * @return The setting under the key.
     * @throws UtilsException If the settings lack it.
     */
    protected Variant getRequiredSetting(String in_key, ConnSettingRequestMap in_settings) throws UtilsException
    {
        Variant value = in_settings.getProperty(in_key);
        if (null == value)
        {
            throw new UtilsException(
                SDK_COMPONENT_ID, CommonJDBCMessageKey.CONN_MISSING_REQUIRED_SETTING.name(), in_key);
        }
        return value;
    }

    /**
     * @return The setting under the key, or null if the settings lack it.
     */
    protected Variant getOptionalSetting(String in_key, ConnSettingRequestMap in_settings)
    {
        return in_settings.getProperty(in_key);
    }

    /**
     * Records the key in the response as a missing required setting if the request lacks it.
     */
    protected void verifyRequiredSetting(
        String in_key,
        ConnSettingRequestMap in_request,
        ConnSettingResponseMap out_response)
    {
        if (null == in_request.getProperty(in_key))
        {
            out_response.addMissingSetting(in_key, true);
        }
    }

    /**
     * Records the key in the response as a missing optional setting if the request lacks it.
     */
    protected void verifyOptionalSetting(
        String in_key,
        ConnSettingRequestMap in_request,
        ConnSettingResponseMap out_response)
    {
        if (null == in_request.getProperty(in_key))
        {
            out_response.addMissingSetting(in_key, false);
        }
    }

    /**
     * Resets the connection's state to that of a new connection.
     */
    protected abstract void doReset() throws ErrorException;

    private void addClientInfo(String in_name, String in_description)
    {
        m_clientInfoProperties.put(in_name, new ClientInfoData(in_name, CLIENT_INFO_MAX_LENGTH, null, in_description));
    }
}
