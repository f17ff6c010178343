package com.brameto.presto.commons;

/**
 *
 * Contains Settings to be used in other classes in the driver
 */
public class SettingsKeys
{
    /** error */
    public static final int ERROR = 101;

    /** Component Name */
    public static final String COMPONENT_NAME = "PrestoJDBCDriver";
    /** Catalog */
    public static final String CATALOG = "presto";
    /** Subprotocol Name */
    public static final String SUBPROTOCAL_NAME = "presto";
};
