// Stand-in for the vendor SDK (not in the repository): a client info property could not be set.
package com.brameto.presto.support.exceptions;

public class ClientInfoException extends ErrorException
{
    public ClientInfoException(int in_componentId, String in_messageKey, String... in_params)
    {
        super(DiagState.DIAG_GENERAL_ERROR, in_componentId, in_messageKey, in_params, null);
    }
}
