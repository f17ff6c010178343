/*
 * Collects fixed version numbers and naming strings as static constants for other classes to read.
 */
package com.brameto.presto.commons;

/**
 * Any Branding Related Preferences to Be placed here.
 */
public class BrandingPreferences
{
    public static final int defaultDriverMajorVersion = 1;
    public static final int defaultDriverMinorVersion = 0;
    public static final int defaultDriverHotFixVersion = 17;
    public static final int defaultDriverBuildNumber = 1026;

    public static final String defaultVendorName = "Simba";
    public static final String defaultDriverName = "PrestoJDBC";
    public static final String defaultDatabaseName = "PRESTO";
    public static final String defaultDriverLicenseFileName = "SimbaPrestoJDBCDriver.lic";
    public static final String defaultDriverProductName = "Simba Presto JDBC Driver";
    /**
     * Built only from major and minor, giving "1.0"; the hotfix and build numbers are left out.
     */
    public static final String defaultProductVersion = defaultDriverMajorVersion + "." + defaultDriverMinorVersion;
}
