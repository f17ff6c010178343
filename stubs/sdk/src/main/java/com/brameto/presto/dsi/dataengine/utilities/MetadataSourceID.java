// Stand-in for the vendor SDK (not in the repository): the kinds of metadata a data engine serves.
package com.brameto.presto.dsi.dataengine.utilities;

public enum MetadataSourceID
{
    TYPE_INFO,
    CATALOG_ONLY,
    CATALOG_SCHEMA_ONLY,
    COLUMNS,
    TABLES,
    TABLETYPE_ONLY,
    FUNCTIONS_JDBC4
}
