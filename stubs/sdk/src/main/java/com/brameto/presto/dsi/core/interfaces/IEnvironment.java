// Stand-in for the vendor SDK (not in the repository): the environment that creates connections.
package com.brameto.presto.dsi.core.interfaces;

import com.brameto.presto.support.exceptions.ErrorException;

public interface IEnvironment
{
    IConnection createConnection() throws ErrorException;

    void close();
}
