/*
 * Holds the SHOW statements that metadata sources run and the column positions they read from the
 * returned rows.
 */
package com.brameto.presto.presto.dataengine.metadata;

/**
 * Constants used with metadata queries/sources
 */
public class MetadataUtils
{

	/* Presto SHOW Commands */
    public static final String PRESTO_CATALOGSCHEMA_ONLY = "SHOW SCHEMAS";
    public static final String PRESTO_TABLES = "SHOW TABLES";
    public static final String PRESTO_FUNCTIONS = "SHOW FUNCTIONS";
    public static final String PRESTO_COLUMNS = "SHOW COLUMNS";
    public static final String PRESTO_CATALOG_ONLY = "SHOW CATALOGS";
    
    /* Column indexes in metadata results */
    public static final int PR_CATALOG_NAME_COLUMN = 0;
    /**
     * Positions are zero-based, so a SHOW CATALOGS row is read at index 0.
     */
    public static final int PR_SCHEMA_NAME_COLUMN = 1;
    public static final int PR_TABLE_NAME_COLUMN = 2;
    public static final int PR_TABLE_TYPE_COLUMN = 3;

}
