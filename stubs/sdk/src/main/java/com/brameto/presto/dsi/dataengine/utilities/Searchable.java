// Stand-in for the vendor SDK (not in the repository): how a type can be used in WHERE; the ordinal is the
// JDBC value (typePredNone 0, typePredChar 1, typePredBasic 2, typeSearchable 3).
package com.brameto.presto.dsi.dataengine.utilities;

public enum Searchable
{
    NONE,
    CHAR,
    PREDICATE_BASIC,
    SEARCHABLE
}
