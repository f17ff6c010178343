// Stand-in for the vendor SDK (not in the repository): a statement failed while executing.
package com.brameto.presto.dsi.exceptions;

import com.brameto.presto.support.exceptions.DiagState;
import com.brameto.presto.support.exceptions.ErrorException;

public class ExecutingException extends ErrorException
{
    public ExecutingException(int in_componentId, String in_messageKey, String... in_params)
    {
        super(DiagState.DIAG_GENERAL_ERROR, in_componentId, in_messageKey, in_params, null);
    }
}
