// Stand-in for the vendor SDK (not in the repository): a parameter's data was already pushed.
package com.brameto.presto.dsi.exceptions;

import com.brameto.presto.support.exceptions.DiagState;
import com.brameto.presto.support.exceptions.ErrorException;

public class ParamAlreadyPushedException extends ErrorException
{
    public ParamAlreadyPushedException(int in_componentId, String in_messageKey, String... in_params)
    {
        super(DiagState.DIAG_GENERAL_ERROR, in_componentId, in_messageKey, in_params, null);
    }
}
