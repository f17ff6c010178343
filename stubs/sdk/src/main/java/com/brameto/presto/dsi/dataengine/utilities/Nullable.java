// Stand-in for the vendor SDK (not in the repository): whether a column or parameter takes NULL; the ordinal
// is the JDBC value (columnNoNulls 0, columnNullable 1).
package com.brameto.presto.dsi.dataengine.utilities;

public enum Nullable
{
    NO_NULLS,
    NULLABLE
}
