// Stand-in for the vendor SDK (not in the repository): one result of an execution.
package com.brameto.presto.dsi.dataengine.utilities;

public class ExecutionResult
{
    private final Object m_result;

    ExecutionResult(Object in_result)
    {
        m_result = in_result;
    }

    /**
     * @return An IResultSet or an IRowCountResult.
     */
    public Object getResult()
    {
        return m_result;
    }
}
