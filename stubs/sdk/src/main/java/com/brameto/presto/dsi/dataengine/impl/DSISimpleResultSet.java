// Stand-in for the vendor SDK (not in the repository): base of a driver's forward-only result set.
package com.brameto.presto.dsi.dataengine.impl;

import com.brameto.presto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.presto.support.exceptions.ErrorException;

/**
 * Moves the cursor through the driver's doMoveToNextRow() and closes it through doCloseCursor().
 */
public abstract class DSISimpleResultSet implements IResultSet
{
    protected DSISimpleResultSet()
    {
    }

    @Override
    public boolean moveToNextRow() throws ErrorException
    {
        return doMoveToNextRow();
    }

    @Override
    public void closeCursor() throws ErrorException
    {
        doCloseCursor();
    }

    /**
     * @return False when there is no further row.
     */
    protected abstract boolean doMoveToNextRow() throws ErrorException;

    protected abstract void doCloseCursor() throws ErrorException;
}
