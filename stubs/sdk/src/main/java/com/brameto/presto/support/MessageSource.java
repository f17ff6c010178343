// Stand-in for the vendor SDK (not in the repository): the registry of message bundles by component id
// (the type of DSDriver.m_msgSrc).
package com.brameto.presto.support;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers the resource bundle of a component and formats its messages.
 * <p>
 * The registry is shared by all instances, so messages are resolved when they are read: an exception
 * built before its component was registered still finds its text later. The vendor name belongs to the
 * instance through which a component was registered.
 */
public class MessageSource
{
    private static final Map<Integer, Component> s_components = new ConcurrentHashMap<>();

    private volatile String m_vendorName;

    private record Component(String resourceBase, String name, MessageSource source)
    {
    }

    /**
     * Registers the bundle of a component.
     *
     * @param in_resourceBase Base name of the resource bundle, e.g. "com.example.messages".
     * @param in_componentId Component id that exceptions and warnings name.
     * @param in_componentName Component name shown in the message prefix.
     */
    public void registerMessages(String in_resourceBase, int in_componentId, String in_componentName)
    {
        s_components.put(in_componentId, new Component(in_resourceBase, in_componentName, this));
    }

    /**
     * Sets the vendor name shown first in the prefix of the messages of the components registered here.
     */
    public void setVendorName(String in_vendorName)
    {
        m_vendorName = in_vendorName;
    }

    /**
     * Formats a message: "[vendor][component](componentId) text", the text being the bundle's pattern for
     * the key filled in by java.text.MessageFormat. Without a registered bundle or key, the key itself
     * (and the parameters) stand in for the text.
     */
    public static String formatMessage(int in_componentId, String in_messageKey, String[] in_params)
    {
        Component component = s_components.get(in_componentId);
        String pattern = (null == component) ? null : findPattern(component.resourceBase(), in_messageKey);
        Object[] params = (null == in_params) ? new Object[0] : in_params;

        String text;
        if (null != pattern)
        {
            text = new MessageFormat(pattern, Locale.getDefault()).format(params);
        }
        else
        {
            text = in_messageKey;
            if (0 < params.length)
            {
                text = text + ": " + String.join(", ", in_params);
            }
        }

        StringBuilder message = new StringBuilder();
        if (null != component)
        {
            String vendor = component.source().m_vendorName;
            if (null != vendor)
            {
                message.append('[').append(vendor).append(']');
            }
            message.append('[').append(component.name()).append(']');
        }
        message.append('(').append(in_componentId).append(") ").append(text);
        return message.toString();
    }

    private static String findPattern(String in_resourceBase, String in_messageKey)
    {
        if (null == in_messageKey)
        {
            return null;
        }
        ResourceBundle bundle = loadBundle(in_resourceBase, Thread.currentThread().getContextClassLoader());
        if (null == bundle)
        {
            bundle = loadBundle(in_resourceBase, MessageSource.class.getClassLoader());
        }
        if (null == bundle || !bundle.containsKey(in_messageKey))
        {
            return null;
        }
        return bundle.getString(in_messageKey);
    }

    private static ResourceBundle loadBundle(String in_resourceBase, ClassLoader in_loader)
    {
        if (null == in_loader)
        {
            return null;
        }
        try
        {
            return ResourceBundle.getBundle(in_resourceBase, Locale.getDefault(), in_loader);
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }
}
