// Stand-in for the vendor SDK (not in the repository): an ILogger that writes through java.util.logging.
package com.brameto.presto.dsi.core.impl;

import com.brameto.presto.support.ILogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes to the java.util.logging logger of the given name: errors at SEVERE, warnings at WARNING,
 * information at INFO, debug messages at FINE and function entrances at FINER.
 */
public class DSILogger implements ILogger
{
    private final Logger m_logger;

    public DSILogger(String in_name)
    {
        m_logger = Logger.getLogger(in_name);
    }

    @Override
    public void logError(String in_package, String in_class, String in_method, String in_message)
    {
        log(Level.SEVERE, in_package, in_class, in_method, in_message);
    }

    @Override
    public void logWarning(String in_package, String in_class, String in_method, String in_message)
    {
        log(Level.WARNING, in_package, in_class, in_method, in_message);
    }

    @Override
    public void logInfo(String in_package, String in_class, String in_method, String in_message)
    {
        log(Level.INFO, in_package, in_class, in_method, in_message);
    }

    @Override
    public void logDebug(String in_package, String in_class, String in_method, String in_message)
    {
        log(Level.FINE, in_package, in_class, in_method, in_message);
    }

    @Override
    public void logTrace(String in_package, String in_class, String in_method, String in_message)
    {
        log(Level.FINER, in_package, in_class, in_method, in_message);
    }

    @Override
    public boolean isTraceEnabled()
    {
        return m_logger.isLoggable(Level.FINER);
    }

    private void log(Level in_level, String in_package, String in_class, String in_method, String in_message)
    {
        if (m_logger.isLoggable(in_level))
        {
            String source = (null == in_package || in_package.isEmpty()) ? in_class : in_package + "." + in_class;
            m_logger.logp(in_level, source, in_method, in_message);
        }
    }
}
