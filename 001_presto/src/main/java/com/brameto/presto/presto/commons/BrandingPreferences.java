/*
 * Holds the branding constants (version parts, vendor and product names, license file name) that
 * the driver copies into its own constants and default properties.
 */
package com.brameto.presto.presto.commons;

public class BrandingPreferences
{
  //Default version numbers
  public static final int defaultDriverMajorVersion = 1;
  /**
   * The driver pads these parts to 2, 2, 2 and 4 digits, so 1, 1, 9, 1009 becomes 01.01.09.1009.
   */
  public static final int defaultDriverMinorVersion = 1;
  public static final int defaultDriverHotFixVersion = 9;
  public static final int defaultDriverBuildNumber = 1009;

  /**
   * Server capabilities compare this name with "teradata", ignoring case; it does not match, so
   * defaults stay community at minor version 206.
   */
  public static final String defaultVendorName = "Simba";

  public static final String defaultDriverName = "PrestoJDBC";
  public static final String defaultDatabaseName = "PRESTO";
  public static final String defaultDriverLicenseFileName = "SimbaPrestoJDBCDriver.lic";
  public static final String defaultDriverProductName = "Simba Presto JDBC Driver";

  public static final String defaultProductVersion = "1.1";

  public static final boolean allowMetadataFromMultipleCatalogs = true;
}
