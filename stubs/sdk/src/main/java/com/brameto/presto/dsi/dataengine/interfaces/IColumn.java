// Stand-in for the vendor SDK (not in the repository): the metadata of a result column.
package com.brameto.presto.dsi.dataengine.interfaces;

import com.brameto.presto.dsi.dataengine.utilities.TypeMetadata;

public interface IColumn
{
    String getName();

    TypeMetadata getTypeMetadata();
}
