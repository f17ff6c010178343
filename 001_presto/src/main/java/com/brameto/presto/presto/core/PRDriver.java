package com.brameto.presto.presto.core;

import com.brameto.presto.dsi.core.impl.DSILogger;
import com.brameto.presto.dsi.core.interfaces.IEnvironment;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.jdbc.core.DSDriver;
import com.brameto.presto.presto.Presto;
import com.brameto.presto.presto.commons.BrandingPreferences;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.exceptions.ErrorException;
import com.brameto.presto.support.exceptions.ExceptionBuilder;
import com.brameto.presto.support.exceptions.ExceptionUtilities;

import java.text.MessageFormat;

/**
 * Implementation of a Presto driver.
 *
 */
public class PRDriver extends DSDriver
{
  public final static String DRIVER_NAME = "PrestoJDBC";

  /**
   * These mirror BrandingPreferences. DRIVER_VERSION below repeats them as a literal, so change
   * both together.
   */
  public static final int DRIVER_MAJOR_VERSION = BrandingPreferences.defaultDriverMajorVersion;
  public static final int DRIVER_MINOR_VERSION = BrandingPreferences.defaultDriverMinorVersion;
  public static final int DRIVER_HOT_FIX_VERSION = BrandingPreferences.defaultDriverHotFixVersion;
  public static final int DRIVER_BUILD_NUMBER = BrandingPreferences.defaultDriverBuildNumber;

  public static final String DRIVER_LICENSE_FILE_NAME = BrandingPreferences.defaultDriverLicenseFileName;
  public static final String DRIVER_LICENSE_PRODUCT_NAME = BrandingPreferences.defaultDriverProductName;

  /**
   * The version of the Presto driver. Contains a major, minor, hotfix,
   * and a build number; in that order.
   */
  public static final String DRIVER_VERSION = "1.1.9.1009";

  public static final String VENDOR_NAME = BrandingPreferences.defaultVendorName;

  /** Name for loggers shared by objects contained in the driver. */
  private static final String LOG_NAME = "PrestoJDBC_Driver";

  /** Name of the resource bundle containing localized messages. */
  public static final String RESOURCE_NAME = "messages";

  /** A builder for creating Presto exceptions. */
  public static final ExceptionBuilder s_PRMessages;

  /**
   * Initializes the Presto message builder.
   */
  static
  {
    // Static, so every driver instance and PRServerCapabilities share one builder keyed to
    // Presto.PR_ERROR.
    s_PRMessages = new ExceptionBuilder(Presto.PR_ERROR);
  }

  private DSILogger m_log;

  /**
   * Initializes a new instance of the Presto driver.
   * @throws ErrorException 
   */
  public PRDriver() throws ErrorException
  {
    super("Presto");

    setDefaultProperties();

    // Registers the Presto-specific drivers resources.
    StringBuilder resourceName = new StringBuilder(
        ExceptionUtilities.getPackageName(this.getClass()));
    // The bundle name is the package name from ExceptionUtilities.getPackageName followed by
    // ".messages".
    resourceName.append(".");
    resourceName.append(RESOURCE_NAME);
    m_msgSrc.registerMessages(resourceName.toString(),
        Presto.PR_ERROR, "Presto");

    // The vendor name usually shows up in error messages.
    m_msgSrc.setVendorName(BrandingPreferences.defaultVendorName);
  }

  /**
   * Creates and initializes a Presto environment object.
   *
   * @return A Presto environment object.
   * @throws ErrorException 
   */
  @Override
  public IEnvironment createEnvironment() throws ErrorException
  {
    return new PREnvironment(this);
  }

  //-------------------------------------------------------------------------
  // IDriver methods
  //-------------------------------------------------------------------------

  /**
   * Returns the log.
   * <p>
   * The log for the Presto driver is shared by several objects contained in
   * the driver.
   *
   * @return The Presto driver log.
   */
  @Override
  public DSILogger getDriverLog()
  {
    // Created lazily, and created again after unload() has cleared it.
    if(null == m_log)
    {
      m_log = new DSILogger(LOG_NAME);
    }
    return m_log;
  }

  /**
   * Unloads the driver.
   */
  public void unload()
  {
    // This only drops the reference. The next getDriverLog() call builds a new logger.
    m_log = null;
  }

  //-------------------------------------------------------------------------
  // Default Properties
  //-------------------------------------------------------------------------

  /**
   * Sets the default properties of the Presto driver.
   * @throws ErrorException
   */
  private void setDefaultProperties() throws ErrorException
  {
    try
    {
      // Driver name
      setProperty(3, new Variant(
          0, DRIVER_NAME));
      // Zero-padded form of the version numbers: 1, 1, 9 and 1009 give "01.01.09.1009", unlike the
      // unpadded DRIVER_VERSION literal.
      String driverVersion = MessageFormat.format(
          "{0,number,00}.{1,number,00}.{2,number,00}.{3,number,0000}",
          DRIVER_MAJOR_VERSION,
          DRIVER_MINOR_VERSION,
          DRIVER_HOT_FIX_VERSION,
          DRIVER_BUILD_NUMBER);
      // Driver version
      setProperty(5, new Variant(
          0, driverVersion));

      setProperty(1000, new Variant(
          5, Short.valueOf((short)1)));

      setProperty(10, new Variant(
          6, Integer.valueOf(1)));

      setProperty(22, new Variant(
          3, Long.valueOf(0)));

    } catch(Throwable e)
    {
      // Any Throwable, including Errors, is reported as DRIVER_DEFAULT_PROP_ERR, and the
      // constructor passes it on.
      throw s_PRMessages.createGeneralException(
          PRMessageKey.DRIVER_DEFAULT_PROP_ERR.name());
    }
  }
}
