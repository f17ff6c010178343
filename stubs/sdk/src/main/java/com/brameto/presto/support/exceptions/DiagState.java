// Stand-in for the vendor SDK (not in the repository): the diagnostic state an ErrorException carries.
package com.brameto.presto.support.exceptions;

public enum DiagState
{
    /** Any error without a more specific state. */
    DIAG_GENERAL_ERROR,

    /** An operation timed out. */
    DIAG_TIMEOUT_EXPIRED,

    /** The login timeout expired while connecting. */
    DIAG_CONN_TIMEOUT_EXPIRED
}
