// Stand-in for the vendor SDK (not in the repository): the results of an execution, in order.
package com.brameto.presto.dsi.dataengine.utilities;

import com.brameto.presto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.presto.dsi.dataengine.interfaces.IRowCountResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExecutionResults
{
    private final List<ExecutionResult> m_results = new ArrayList<>();

    public ExecutionResults()
    {
    }

    public void addResultSet(IResultSet in_resultSet)
    {
        m_results.add(new ExecutionResult(in_resultSet));
    }

    public void addRowCountResult(IRowCountResult in_rowCount)
    {
        m_results.add(new ExecutionResult(in_rowCount));
    }

    public List<ExecutionResult> getResults()
    {
        return m_results;
    }

    public Iterator<ExecutionResult> getResultItr()
    {
        return m_results.iterator();
    }
}
