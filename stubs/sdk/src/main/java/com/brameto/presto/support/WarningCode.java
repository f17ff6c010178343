// Stand-in for the vendor SDK (not in the repository): the kind of a posted warning.
package com.brameto.presto.support;

public enum WarningCode
{
    GENERAL_WARNING
}
