// Stand-in for the vendor SDK (not in the repository): base of a driver: its properties, its message
// registration and its registration as the loaded driver.
package com.brameto.presto.jdbc.core;

import com.brameto.presto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.presto.dsi.core.interfaces.IDriver;
import com.brameto.presto.dsi.core.interfaces.IEnvironment;
import com.brameto.presto.dsi.core.utilities.PropertyMap;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.MessageSource;
import com.brameto.presto.support.exceptions.ErrorException;
import com.brameto.presto.support.exceptions.ExceptionBuilder;

public abstract class DSDriver implements IDriver
{
    /** Component id of the SDK's JDBC layer. */
    private static final int SDK_COMPONENT_ID = 105;

    /** Base name of the SDK's own message bundle. */
    private static final String SDK_MESSAGES = "com.brameto.presto.jdbc.exceptions.messages";

    /** Builds the exceptions of the SDK's JDBC layer (component 105). */
    public static final ExceptionBuilder s_CommonMessages = new ExceptionBuilder(SDK_COMPONENT_ID);

    /** Registers message bundles; the SDK's own bundle is registered here for component 105. */
    protected MessageSource m_msgSrc;

    private final PropertyMap m_driverProperties = new PropertyMap();

    /**
     * Creates the driver and makes it the one DSIDriverSingleton hands out.
     *
     * @param in_name Name of the data source the driver serves (e.g. "Presto"); the stand-in needs it for
     *        nothing.
     */
    protected DSDriver(String in_name)
    {
        m_msgSrc = new MessageSource();
        m_msgSrc.registerMessages(SDK_MESSAGES, SDK_COMPONENT_ID, "JDBC");
        DSIDriverSingleton.setInstance(this);
    }

    @Override
    public abstract IEnvironment createEnvironment() throws ErrorException;

    @Override
    public abstract ILogger getDriverLog();

    public void setProperty(int in_key, Variant in_value)
    {
        m_driverProperties.setProperty(in_key, in_value);
    }
}
