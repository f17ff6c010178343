// Stand-in for the vendor SDK (not in the repository): whether a result column can be written.
package com.brameto.presto.dsi.dataengine.utilities;

public enum Updatable
{
    READ_ONLY
}
