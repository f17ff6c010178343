// Stand-in for the vendor SDK (not in the repository): hands out the loaded driver.
package com.brameto.presto.dsi.core.impl;

import com.brameto.presto.dsi.core.interfaces.IDriver;

public final class DSIDriverSingleton
{
    private static volatile IDriver s_driver;

    private DSIDriverSingleton()
    {
    }

    /**
     * @return The driver loaded last, or null before any driver was created.
     */
    public static IDriver getInstance()
    {
        return s_driver;
    }

    /**
     * Records the loaded driver; DSDriver calls this when it is constructed.
     */
    public static void setInstance(IDriver in_driver)
    {
        s_driver = in_driver;
    }
}
