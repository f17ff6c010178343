// Stand-in for the vendor SDK (not in the repository): told when the server starts or ends a transaction
// that the connection's own calls did not.
package com.brameto.presto.dsi.core.interfaces;

import com.brameto.presto.support.exceptions.ErrorException;

public interface ITransactionStateListener
{
    void notifyBeginTransaction() throws ErrorException;

    void notifyCommit() throws ErrorException;

    void notifyRollback() throws ErrorException;
}
