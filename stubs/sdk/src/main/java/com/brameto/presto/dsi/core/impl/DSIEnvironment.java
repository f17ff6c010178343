// Stand-in for the vendor SDK (not in the repository): base of a driver's environment, which creates its
// connections.
package com.brameto.presto.dsi.core.impl;

import com.brameto.presto.dsi.core.interfaces.IDriver;
import com.brameto.presto.dsi.core.interfaces.IEnvironment;
import com.brameto.presto.support.ILogger;

public abstract class DSIEnvironment implements IEnvironment
{
    private final IDriver m_driver;

    protected DSIEnvironment(IDriver in_driver)
    {
        m_driver = in_driver;
    }

    /**
     * @return The driver's log.
     */
    public ILogger getLog()
    {
        return m_driver.getDriverLog();
    }
}
