package com.brameto.presto.presto.core;

import com.brameto.presto.dsi.core.impl.DSIEnvironment;
import com.brameto.presto.dsi.core.interfaces.IConnection;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

/**
 * The environment that holds the connections. This class can only be created
 * from PRDriver.
 */
public class PREnvironment extends DSIEnvironment
{

	/**
	 * Protected, so it can only be created from this package or a subclass.
	 */
	protected PREnvironment(PRDriver driver) throws ErrorException
	{
		super(driver);
		LogUtilities.logFunctionEntrance(driver.getDriverLog(), driver);
	}

	/**
	 * Performs closes anything that needs to be closed. In this case, we
	 * don't need to close anything.
	 */
	public void close()
	{
		LogUtilities.logFunctionEntrance(getLog());
	}

	/**
	 * Create a presto connection.
	 *
	 * @return The PRESTO connection.
	 *
	 * @throws ErrorException
	 *             If there is any other error not allowed to be thrown during execution of
	 *             a public API function.
	 */
	public IConnection createConnection() throws ErrorException
	{
		LogUtilities.logFunctionEntrance(getLog());
		// Each call makes a new connection; nothing is cached here.
		return new PRConnection(this);
	}
}
