// Stand-in for the vendor SDK (not in the repository): the driver as the host and DSIDriverSingleton see it.
package com.brameto.presto.dsi.core.interfaces;

import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.exceptions.ErrorException;

public interface IDriver
{
    IEnvironment createEnvironment() throws ErrorException;

    ILogger getDriverLog();
}
