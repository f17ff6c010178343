// Stand-in for the vendor SDK (not in the repository): base of a driver's connection that connects within a
// login timeout; connect() is the host's entry point.
package com.brameto.presto.jdbc.core;

import com.brameto.presto.dsi.core.impl.DSIConnection;
import com.brameto.presto.dsi.core.interfaces.IEnvironment;
import com.brameto.presto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.presto.dsi.exceptions.BadAuthException;
import com.brameto.presto.support.exceptions.ErrorException;

public abstract class LoginTimeoutConnection extends DSIConnection
{
    protected LoginTimeoutConnection(IEnvironment in_environment)
    {
        super(in_environment);
    }

    /**
     * Connects with the given settings; called by the host.
     *
     * @param in_settings The connection settings.
     * @param in_loginTimeoutSeconds The login timeout in seconds; 0 for none.
     */
    public void connect(ConnSettingRequestMap in_settings, int in_loginTimeoutSeconds)
        throws ErrorException, BadAuthException
    {
        establishConnection(in_settings, in_loginTimeoutSeconds);
    }

    /**
     * Connects with the given settings, within the login timeout.
     */
    protected abstract void establishConnection(ConnSettingRequestMap in_settings, int in_loginTimeoutSeconds)
        throws ErrorException, BadAuthException;
}
