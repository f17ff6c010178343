// Stand-in for the vendor SDK (not in the repository): the logger interface the driver writes to.
package com.brameto.presto.support;

/**
 * A log that takes messages with the package, class and method they come from.
 */
public interface ILogger
{
    void logError(String in_package, String in_class, String in_method, String in_message);

    void logWarning(String in_package, String in_class, String in_method, String in_message);

    void logInfo(String in_package, String in_class, String in_method, String in_message);

    void logDebug(String in_package, String in_class, String in_method, String in_message);

    /** Finest level: function entrances. */
    void logTrace(String in_package, String in_class, String in_method, String in_message);

    /** @return Whether function entrances are written, so that callers build them only then. */
    boolean isTraceEnabled();
}
