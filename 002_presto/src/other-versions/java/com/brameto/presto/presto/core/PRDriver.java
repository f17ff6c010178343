package com.brameto.presto.presto.core;

import com.brameto.presto.dsi.core.impl.DSILogger;
import com.brameto.presto.dsi.core.interfaces.IEnvironment;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.jdbc.core.DSDriver;
import com.brameto.presto.presto.commons.SettingsKeys;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.exceptions.ErrorException;
import com.brameto.presto.support.exceptions.ExceptionBuilder;
import com.brameto.presto.support.exceptions.ExceptionUtilities;

import java.text.MessageFormat;

/**
 * The entry point for the Presto driver.
 */
public class PRDriver extends DSDriver
{
	/**
	 * The driver name.
	 */
	public static final String DRIVER_NAME = "PrestoJDBC";

	/**
	 * The driver major version. This is the default value.<br>
	 * See BrandingPreferences.
	 */
	public static final int DRIVER_MAJOR_VERSION = 1;

	/**
	 * The driver minor version. This is the default value.<br>
	 * See BrandingPreferences.
	 */
	public static final int DRIVER_MINOR_VERSION = 0;

	/**
	 * The driver hot fix version. This is the default value.<br>
	 * See BrandingPreferences.
	 */
	public static final int DRIVER_HOT_FIX_VERSION = 22;

	/**
	 * The driver build number. This is the default value.<br>
	 * See BrandingPreferences.
	 */
	public static final int DRIVER_BUILD_NUMBER = 1032;

	/**
	 * The driver license file name.
	 */
	public static final String DRIVER_LICENSE_FILE_NAME = "SimbaPrestoJDBCDriver.lic";

	/**
	 * The driver product name used during license validation.
	 */
	public static final String DRIVER_LICENSE_PRODUCT_NAME = "Simba Presto JDBC Driver";

    /**
     * The driver version.
     */
    public static final String DRIVER_VERSION =
        DRIVER_MAJOR_VERSION +
        "." +
        DRIVER_MINOR_VERSION +
        "." +
        DRIVER_HOT_FIX_VERSION +
        "." +
        DRIVER_BUILD_NUMBER;

	/**
	 * The vendor name.
	 */
	public static final String VENDOR_NAME = "Simba";

	/*
	 * Log Name of Driver
	 */
	private static final String LOG_NAME = "PrestoJDBC_Driver";

	/**
	 * The resource file name.
	 */
	public static final String RESOURCE_NAME = "messages";

	/**
	 * The Messages Builder Factory for PRESTO messages.
	 */
	public static final ExceptionBuilder s_PRMessages = new ExceptionBuilder(SettingsKeys.ERROR);

	/**
	 * Created on first use by getDriverLog and dropped by unload.
	 */
	private DSILogger m_log;

	/**
	 * Default constructor.
	 *
	 * @throws ErrorException if there is an error being thrown during message source registration
	 *                        or during the default properties setting.
	 */
	public PRDriver() throws ErrorException
	{
		super("Presto");
		setDefaultProperties();

		// Register driver for retrieving driver resources
		StringBuilder resourcePackage = new StringBuilder(ExceptionUtilities.getPackageName(getClass()));
        // The message bundle is this class's package plus ".messages", registered under
        // SettingsKeys.ERROR (101).
        resourcePackage.append(".");
        resourcePackage.append(RESOURCE_NAME);
		m_msgSrc.registerMessages( resourcePackage.toString(), SettingsKeys.ERROR ,"Presto");

		// Use Simba as default vendor
		m_msgSrc.setVendorName(VENDOR_NAME);
	}

	/**
	 * Create an environment.
	 *
	 * @return The environment for the PRESTO driver.
	 *
	 * @throws ErrorException if there is an error being thrown during creating the environment.
	 */
	public IEnvironment createEnvironment() throws ErrorException
	{
		return new PREnvironment(this);
	}

	/**
	 * @returns The log associated with this driver.
	 */
	public DSILogger getDriverLog()
	{
		// After unload, the next call creates a fresh logger.
		if(null == m_log)
		{
			m_log = new DSILogger(LOG_NAME);
		}
		return m_log;
	}

	/**
	 * Releases the driver log.
	 */
	public void unload()
	{
		m_log = null;
	}

	/**
	 * Sets the default properties for PRESTO.
	 *
	 * @throws ErrorException if there is an error being thrown during setting the default properties.
	 */
	private void setDefaultProperties() throws ErrorException
	{
		// Any failure, Error included, is replaced by DRIVER_DEFAULT_PROP_ERR without its cause.
		try
		{
			// Setting the component name for the log.
			setProperty(3, new Variant(0, DRIVER_NAME));
			// Setting the driver version
			String driverVersion = MessageFormat.format("{0,number,00}.{1,number,00}.{2,number,00}.{3,number,0000}", DRIVER_MAJOR_VERSION,
                DRIVER_MINOR_VERSION, DRIVER_HOT_FIX_VERSION, DRIVER_BUILD_NUMBER);
			// The pattern zero-pads each part, so 1, 0, 22, 1032 give "01.00.22.1032", while
			// DRIVER_VERSION reads "1.0.22.1032".
			setProperty(5, new Variant(0, driverVersion));
			// Setting the DSI version
			setProperty(1000, new Variant(5, Short.valueOf((short) 1)));
			// Setting the thread safe capability
			setProperty(10, new Variant(6, Integer.valueOf(1)));
			// Setting the default initial log level.
			setProperty(22, new Variant(3, Long.valueOf(0L)));
		}
		catch(Throwable e)
		{
			// If we do fail, throw an ErrorException with the default property error message.
			throw s_PRMessages.createGeneralException(PRMessageKey.DRIVER_DEFAULT_PROP_ERR.name());
		}
	}
}
