// Stand-in for the vendor SDK (not in the repository): executes one prepared query.
package com.brameto.presto.dsi.dataengine.interfaces;

import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionResults;
import com.brameto.presto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.presto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.presto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.presto.support.IWarningListener;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

public interface IQueryExecutor
{
    void cancelExecute() throws ErrorException;

    void clearCancel();

    void clearPushedParamData() throws ErrorException;

    void close();

    /**
     * Executes the query with the parameter values of the contexts.
     */
    void execute(ExecutionContexts in_contexts, IWarningListener in_warningListener) throws ErrorException;

    void finalizePushedParamData() throws ErrorException;

    ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException;

    int getNumParams() throws ErrorException;

    ExecutionResults getResults() throws ErrorException;

    void pushParamData(int in_parameterNumber, ParameterInputValue in_value) throws ErrorException;

    void pushMappedParamTypes(Map<Integer, TypeMetadata> in_types) throws ErrorException;
}
