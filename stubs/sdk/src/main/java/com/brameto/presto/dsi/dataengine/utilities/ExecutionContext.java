// Stand-in for the vendor SDK (not in the repository): the parameter values of one execution.
package com.brameto.presto.dsi.dataengine.utilities;

import java.util.List;

public class ExecutionContext
{
    private final List<ParameterInputValue> m_inputs;

    ExecutionContext(List<ParameterInputValue> in_inputs)
    {
        m_inputs = in_inputs;
    }

    public List<ParameterInputValue> getInputs()
    {
        return m_inputs;
    }
}
