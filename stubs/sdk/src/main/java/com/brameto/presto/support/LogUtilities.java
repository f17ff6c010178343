// Stand-in for the vendor SDK (not in the repository): static logging helpers that name the calling class
// and method.
package com.brameto.presto.support;

import java.util.Arrays;

/**
 * Logging helpers. They take the calling class and method from the stack and never throw.
 */
public final class LogUtilities
{
    private static final StackWalker s_stackWalker = StackWalker.getInstance();

    private LogUtilities()
    {
    }

    /**
     * Logs, at the finest level, that the calling method was entered, with its arguments.
     */
    public static void logFunctionEntrance(ILogger in_log, Object... in_args)
    {
        if (null == in_log || !in_log.isTraceEnabled())
        {
            return;
        }
        StringBuilder message = new StringBuilder("Entering function");
        if (null != in_args && 0 < in_args.length)
        {
            message.append(": ");
            for (int i = 0; i < in_args.length; i++)
            {
                if (0 < i)
                {
                    message.append(", ");
                }
                Object arg = in_args[i];
                message.append(arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : String.valueOf(arg));
            }
        }
        write(in_log::logTrace, message);
    }

    public static void logInfo(String in_message, ILogger in_log)
    {
        if (null != in_log)
        {
            write(in_log::logInfo, in_message);
        }
    }

    public static void logDebug(String in_message, ILogger in_log)
    {
        if (null != in_log)
        {
            write(in_log::logDebug, in_message);
        }
    }

    public static void logError(Exception in_exception, ILogger in_log)
    {
        if (null != in_log)
        {
            write(in_log::logError, in_exception);
        }
    }

    /** One of the ILogger methods. */
    private interface Writer
    {
        void write(String in_package, String in_class, String in_method, String in_message);
    }

    /**
     * Writes the message with the calling class and method; never throws.
     */
    private static void write(Writer in_writer, Object in_message)
    {
        try
        {
            String[] caller = findCaller();
            in_writer.write(caller[0], caller[1], caller[2], String.valueOf(in_message));
        }
        catch (RuntimeException e)
        {
            // Logging never fails the caller.
        }
    }

    /**
     * @return Package, simple class name and method of the first frame outside this class.
     */
    private static String[] findCaller()
    {
        String self = LogUtilities.class.getName();
        StackWalker.StackFrame frame = s_stackWalker.walk(
            frames -> frames.filter(f -> !f.getClassName().equals(self)).findFirst().orElse(null));
        if (null == frame)
        {
            return new String[] { "", "", "" };
        }
        String className = frame.getClassName();
        int dot = className.lastIndexOf('.');
        return new String[] {
            (-1 == dot) ? "" : className.substring(0, dot),
            className.substring(dot + 1),
            frame.getMethodName() };
    }
}
