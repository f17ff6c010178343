// Stand-in for the vendor SDK (not in the repository): a statement, which creates data engines.
package com.brameto.presto.dsi.core.interfaces;

import com.brameto.presto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.exceptions.ErrorException;

public interface IStatement
{
    void close();

    IDataEngine createDataEngine() throws ErrorException;

    ILogger getLog();
}
