// Stand-in for the vendor SDK (not in the repository): helpers that read and write well-known connection
// properties.
package com.brameto.presto.dsi.core.utilities;

import com.brameto.presto.dsi.core.interfaces.IConnection;

public final class PropertyUtilities
{
    /** Connection property: "Y" when the connection is read-only. */
    private static final int KEY_READ_ONLY = 40;

    /** Connection property of the stand-in's choosing: "Y" when catalogs are supported. */
    private static final int KEY_CATALOG_SUPPORT = 2001;

    /** Connection property of the stand-in's choosing: "Y" when schemas are supported. */
    private static final int KEY_SCHEMA_SUPPORT = 2002;

    private PropertyUtilities()
    {
    }

    /**
     * @return True when the connection's read-only property holds "Y".
     */
    public static boolean isReadOnly(IConnection in_connection)
    {
        Variant readOnly = in_connection.getProperty(KEY_READ_ONLY);
        return null != readOnly && "Y".equalsIgnoreCase(readOnly.getString());
    }

    public static void setCatalogSupport(IConnection in_connection, boolean in_isSupported)
    {
        in_connection.setProperty(KEY_CATALOG_SUPPORT, new Variant(0, in_isSupported ? "Y" : "N"));
    }

    public static void setSchemaSupport(IConnection in_connection, boolean in_isSupported)
    {
        in_connection.setProperty(KEY_SCHEMA_SUPPORT, new Variant(0, in_isSupported ? "Y" : "N"));
    }
}
