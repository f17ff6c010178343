// Stand-in for the vendor SDK (not in the repository): the direction of a statement parameter.
package com.brameto.presto.dsi.dataengine.utilities;

public enum ParameterType
{
    INPUT
}
