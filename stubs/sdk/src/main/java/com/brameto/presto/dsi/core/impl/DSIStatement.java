// Stand-in for the vendor SDK (not in the repository): base of a driver's statement.
package com.brameto.presto.dsi.core.impl;

import com.brameto.presto.dsi.core.interfaces.IConnection;
import com.brameto.presto.dsi.core.interfaces.IStatement;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.IWarningListener;

/**
 * A statement of a connection; the host may give it a warning listener.
 */
public abstract class DSIStatement implements IStatement
{
    private final IConnection m_connection;
    private volatile IWarningListener m_warningListener;

    protected DSIStatement(IConnection in_connection)
    {
        m_connection = in_connection;
    }

    /**
     * @return The parent connection's log.
     */
    @Override
    public ILogger getLog()
    {
        return m_connection.getConnectionLog();
    }

    public IConnection getParentConnection()
    {
        return m_connection;
    }

    /**
     * @return The listener the host set, or null.
     */
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    /**
     * Sets the listener that receives this statement's warnings; called by the host.
     */
    public void setWarningListener(IWarningListener in_listener)
    {
        m_warningListener = in_listener;
    }
}
