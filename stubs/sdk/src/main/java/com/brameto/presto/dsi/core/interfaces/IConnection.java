// Stand-in for the vendor SDK (not in the repository): a connection as statements, property helpers and the
// host see it.
package com.brameto.presto.dsi.core.interfaces;

import com.brameto.presto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.presto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.exceptions.ErrorException;

public interface IConnection
{
    void beginTransaction() throws ErrorException;

    void close();

    void commit() throws ErrorException;

    IStatement createStatement() throws ErrorException;

    void disconnect();

    ILogger getConnectionLog();

    /**
     * @return The connection property under the key, or null.
     */
    Variant getProperty(int in_key);

    void rollback() throws ErrorException;

    void setProperty(int in_key, Variant in_value);

    /**
     * @return The settings the request lacks.
     */
    ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap in_settings) throws ErrorException;
}
