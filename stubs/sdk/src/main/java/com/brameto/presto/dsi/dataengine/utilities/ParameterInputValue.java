// Stand-in for the vendor SDK (not in the repository): the value of one statement parameter.
package com.brameto.presto.dsi.dataengine.utilities;

public class ParameterInputValue
{
    private final ParameterMetadata m_metadata;
    private final DataWrapper m_data;

    /**
     * Created by the host for each parameter value.
     */
    public ParameterInputValue(ParameterMetadata in_metadata, DataWrapper in_data)
    {
        m_metadata = in_metadata;
        m_data = in_data;
    }

    public ParameterMetadata getMetadata()
    {
        return m_metadata;
    }

    public DataWrapper getData()
    {
        return m_data;
    }
}
