package com.brameto.presto.presto.commons;

/**
 * PRESTO Branding Preferences file
 *
 */
public class BrandingPreferences
{

	/**
	 * This should be the same value as DRIVER_MAJOR_VERSION in PRDriver
	 */
	public static final int defaultDriverMajorVersion = 1;

	/**
	 * This should be the same value as DRIVER_MINOR_VERSION in PRDriver
	 */
	public static final int defaultDriverMinorVersion = 0;

	/**
	 * This should be the same value as DRIVER_HOT_FIX_VERSION in PRDriver
	 */
	public static final int defaultDriverHotFixVersion = 22;

	/**
	 * This should be the same value as DRIVER_BUILD_NUMBER in PRDriver
	 */
	public static final int defaultDriverBuildNumber = 1032;

	/**
	 * This should be the same value as VENDOR_NAME in PRDriver
	 */
	public static final String defaultVendorName = "Simba";

	/**
	 * This should be the same value as DRIVER_NAME in PRDriver
	 */
	public static final String defaultDriverName = "PrestoJDBC";

	/**
	 * The default database name.
	 */
	public static final String defaultDatabaseName = "PRESTO";

	/**
	 * This should be the same value as DRIVER_LICENSE_FILE_NAME in PRDriver
	 */
	public static final String defaultDriverLicenseFileName = "SimbaPrestoJDBCDriver.lic";

	/**
	 * This should be the same value as DRIVER_LICENSE_PRODUCT_NAME in PRDriver
	 */
	public static final String defaultDriverProductName = "Simba Presto JDBC Driver";

	/**
	 * The default product version.
	 */
	public static final String defaultProductVersion = "1.0";
}
