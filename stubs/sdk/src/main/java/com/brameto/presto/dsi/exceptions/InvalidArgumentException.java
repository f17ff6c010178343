// Stand-in for the vendor SDK (not in the repository): an argument is not valid.
package com.brameto.presto.dsi.exceptions;

import com.brameto.presto.support.exceptions.GeneralException;

public class InvalidArgumentException extends GeneralException
{
    public InvalidArgumentException(int in_componentId, String in_messageKey, String... in_params)
    {
        super(in_componentId, in_messageKey, in_params, null);
    }
}
