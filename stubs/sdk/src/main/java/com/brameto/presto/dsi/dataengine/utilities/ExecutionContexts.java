// Stand-in for the vendor SDK (not in the repository): the parameter metadata and the parameter value sets of
// an execution.
package com.brameto.presto.dsi.dataengine.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One execution context per set of parameter values.
 */
public class ExecutionContexts
{
    private final ArrayList<ParameterMetadata> m_metadata;
    private final List<ExecutionContext> m_contexts = new ArrayList<>();

    /**
     * @param in_metadata The metadata of the parameters.
     * @param in_values The parameter values, one list per execution.
     */
    public ExecutionContexts(ArrayList<ParameterMetadata> in_metadata, ArrayList<ArrayList<ParameterInputValue>> in_values)
    {
        m_metadata = in_metadata;
        for (ArrayList<ParameterInputValue> inputs : in_values)
        {
            m_contexts.add(new ExecutionContext(inputs));
        }
    }

    public Iterator<ExecutionContext> contextIterator()
    {
        return m_contexts.iterator();
    }

    public ArrayList<ParameterMetadata> getMetadata()
    {
        return m_metadata;
    }
}
