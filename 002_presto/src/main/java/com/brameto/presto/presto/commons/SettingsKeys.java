package com.brameto.presto.presto.commons;

/**
 * Collects a bunch of constants used in several different places.
 */
public class SettingsKeys
{
    /**
     * The component ID used for error messages.
     */
    public static final int ERROR = 101;

    /**
     * The name of the component to be used for logging.
     */
    public static final String COMPONENT_NAME = "PrestoJDBCDriver";

    /**
     * Catalog that we are using.
     */
    public static final String CATALOG = "presto";

    /**
     * The subprotocal name for Presto.
     */
    public static final String SUBPROTOCAL_NAME = "presto";

}
