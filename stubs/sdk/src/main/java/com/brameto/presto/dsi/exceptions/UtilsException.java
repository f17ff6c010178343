// Stand-in for the vendor SDK (not in the repository): a connection setting helper failed, e.g. a required setting is missing.
package com.brameto.presto.dsi.exceptions;

import com.brameto.presto.support.exceptions.DiagState;
import com.brameto.presto.support.exceptions.ErrorException;

public class UtilsException extends ErrorException
{
    public UtilsException(int in_componentId, String in_messageKey, String... in_params)
    {
        super(DiagState.DIAG_GENERAL_ERROR, in_componentId, in_messageKey, in_params, null);
    }
}
