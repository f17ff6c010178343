package com.brameto.presto.presto.core;

import com.brameto.presto.dsi.core.interfaces.IStatement;
import com.brameto.presto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.presto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.presto.commons.BrandingPreferences;
import com.brameto.presto.presto.dataengine.PRQueryExecutor;
import com.brameto.presto.presto.dataengine.PRResultSet;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

/**
 * The capabilities of the server, with functions to discover and test them.
 */
public class PRServerCapabilities
{
  /**
   * Versions compare as (major, minor). In the checks below, any major above this value counts as
   * newer than every minor threshold.
   */
  public static final int PR_SERVER_MAJOR_VERSION_0 = 0; // matches non-semantic server versions
  public static final int PR_SERVER_MINOR_VERSION_143 = 143; // first version that supports CAST
  public static final int PR_SERVER_MINOR_VERSION_145 = 145; // first version that supports DECIMAL/INTEGER
  public static final int PR_SERVER_MINOR_VERSION_148 = 148; // first version that supports prepare/DEALLOCATE
  public static final int PR_SERVER_MINOR_VERSION_149 = 149; // first version that supports FLOAT
  public static final int PR_SERVER_MINOR_VERSION_152 = 152; // first version that supports REAL
  public static final int PR_SERVER_MINOR_VERSION_153 = 153; // first version that supports CHAR
  public static final int PR_SERVER_MINOR_VERSION_155 = 155; // first version of starburst distro with changes of DESCRIBE OUTPUT result
  public static final int PR_SERVER_MINOR_VERSION_157 = 157; // first version of community distro to support DESCRIBE OUTPUT
  public static final int PR_SERVER_MINOR_VERSION_167 = 167;
  public static final int PR_SERVER_MINOR_VERSION_170 = 170; // version assumed for the EMR build
  public static final int PR_SERVER_MINOR_VERSION_202 = 202; // community versions below this need the row data type cast
  public static final int PR_SERVER_MINOR_VERSION_206 = 206; // first version that supports VARCHAR to CHAR coercion
  public static final int PR_SERVER_MINOR_VERSION_208 = 208;
  public static final int PR_SERVER_MAJOR_VERSION_329 = 329; // First version of foundation distro that supports hidden columns.

  /**
   * Compared with node_version ignoring case in detectServerVersion, and mapped to 0.170.
   */
  public static final String PR_SERVER_EMR_VERSION = "jenkins-bigtop.release-rpm-5.5.0-10-dirty"; // EMR build, treated as 0.170.
  /**
   * These strings are what getServerDistro returns and what setServerDistro accepts, in any case.
   */
  public static final String PR_SERVER_DISTRO_TERADATA = "teradata";    // which distribution we are using.
  public static final String PR_SERVER_DISTRO_COMMUNITY = "community";
  public static final String PR_SERVER_DISTRO_FOUNDATION = "foundation";
  public static final String PR_SERVER_DISTRO_STARBURST = "starburst";

  /**
   * Server distribution. On community, the major version is 0 and the minor version
   * carries the release number. Starburst and foundation may use a major version of
   * their own. Teradata is treated as starburst.
   *
   */
  public enum PRServerDistribution
  {
    /**
     * There is no separate member for PR_SERVER_DISTRO_TERADATA; that name maps to
     * PR_SD_STARBURST.
     */
    PR_SD_COMMUNITY, PR_SD_FOUNDATION, PR_SD_STARBURST,
  }

  private boolean m_has155tPlusDescribeOutputResult;
  private boolean m_isPrepareSupportDetected;
  private boolean m_isSupportPrepare;
  private boolean m_isSupportPreparedStatementInBody;
  private boolean m_isSupportDescribeOutput;
  private boolean m_isSupportCast;
  private boolean m_isSupportFloatType;
  private boolean m_isSupportRealType;
  private boolean m_isSupportTinyIntSmallIntType;
  private boolean m_isSupportDecimalType;
  private boolean m_isSupportIntegerType;
  private boolean m_isSupportCharType;
  private boolean m_isSupportVarcharToCharCoercion;
  private boolean m_hasHiddenColumns; // Whether server supports hidden columns.
  private int m_serverMajorVersion;
  private int m_serverMinorVersion;
  private boolean m_castRowDataType; // Whether the row data type should be casted for getColumns call.
  private PRServerDistribution m_serverDistro;

  /**
   * Constructor that is protected as a PRServerCapabilities object should only ever be created by PRConnection class.
   */
  protected PRServerCapabilities()
  {
    // Default capabilities.
    m_has155tPlusDescribeOutputResult = true;
    // Stays false until detectPrepareSupport completes, so that probe runs at most once per
    // object.
    m_isPrepareSupportDetected = false;
    m_isSupportPrepare = true;
    m_isSupportPreparedStatementInBody = false;
    m_isSupportDescribeOutput = true;
    m_isSupportCast = true;
    m_isSupportFloatType = false;
    m_isSupportRealType = true;
    m_isSupportTinyIntSmallIntType = true;
    m_isSupportDecimalType = true;
    m_isSupportIntegerType = true;
    m_isSupportCharType = true;
    m_hasHiddenColumns = false;
    m_castRowDataType = false;

    m_serverDistro = PRServerDistribution.PR_SD_COMMUNITY;
    // These versions apply when detection fails and none is set. The result is 0.208 on
    // PR_SD_STARBURST if the vendor name matches PR_SERVER_DISTRO_TERADATA, otherwise 0.206 on
    // PR_SD_COMMUNITY.
    m_serverMajorVersion = 0;
    // Set to latest version as default so it will work if auto detection fails and user doesn't specify version.
    if (BrandingPreferences.defaultVendorName.equalsIgnoreCase(PRServerCapabilities.PR_SERVER_DISTRO_TERADATA))
    {
      m_serverMinorVersion = PR_SERVER_MINOR_VERSION_208;
      m_serverDistro = PRServerDistribution.PR_SD_STARBURST;
    }
    else
    {
      m_serverMinorVersion = PR_SERVER_MINOR_VERSION_206;
      m_serverDistro = PRServerDistribution.PR_SD_COMMUNITY;
    }
  }

  /**
   * Determines whether or not DESCRIBE OUTPUT is supported by the server.
   *
   * Attempts to run a DESCRIBE OUTPUT query and catch the response.
   *
   * @param   conn      Presto connection whose capabilities should be checked.
   * @throws ErrorException 
   */
  public void detectDescribeOutputSupport(PRConnection conn) throws ErrorException
  {
    LogUtilities.logFunctionEntrance(conn.getConnectionLog());

    try
    {
      // Prepare a prepared statement to use in the DESCRIBE OUTPUT query
      conn.addPreparedStatement("PREPARE_TEST_STMT_NAME", "PREPARE PREPARE_TEST_STMT_NAME FROM SELECT 1");

      // Use the statement created to run the test DESCRIBE OUTPUT query
      IStatement statement = conn.createStatement();
      // DESCRIBE OUTPUT must name the statement registered just above.
      IQueryExecutor queryExecutor = new PRQueryExecutor(
          (PRStatement)statement, "DESCRIBE OUTPUT PREPARE_TEST_STMT_NAME", true);

      // Any error from executing the query is examined below
      queryExecutor.execute(null,null);

      // Reached only if execute did not throw.
      m_isSupportDescribeOutput = true;
    }
    catch (Exception e)
    {
      // If describe output query fails with a Simba Query Failed Error, that means the server doesn't support describe output.
      // It's not a fatal error.
      if(e instanceof ErrorException &&
         ((ErrorException)e).getMessageKeyOrText().equals(PRMessageKey.QUERY_FAIL_ERROR.name()))
      {
        // QUERY_FAIL_ERROR means the server rejected the query, so the feature is marked
        // unsupported and connecting continues.
        m_isSupportDescribeOutput = false;
        LogUtilities.logDebug("DESCRIBE OUTPUT query failed", conn.getConnectionLog());
      }
      // If describe output query fails with a Simba Invalid Authentication Error, that means the driver can't authenticate with
      // the credentials provided. This is a fatal error.
      else if(e instanceof ErrorException &&
              ((ErrorException)e).getMessageKeyOrText().equals(PRMessageKey.INVALID_AUTHENTICATION_ERR.name()))
      {
        // Authentication failure is rethrown. Any other exception is dropped, and
        // m_isSupportDescribeOutput keeps its earlier value.
        throw (ErrorException)e;
      }
    }
  }

  /**
   * Determines whether or not prepare is supported by the server.
   *
   * @param   conn      Presto connection whose capabilities should be checked.
   * @throws ErrorException 
   */
  public synchronized void detectPrepareSupport(PRConnection conn) throws ErrorException
  {
    // The method is synchronized, and the once-only flag check below depends on that for
    // concurrent callers.
    LogUtilities.logFunctionEntrance(conn.getConnectionLog());

    // Detection only needs to run once. If already ran, return.
    if (!m_isPrepareSupportDetected)
    {
      String sSQL = "PREPARE preparetest FROM SELECT 1";
      IDataEngine dataEngine = conn.createStatement().createDataEngine();
      dataEngine.setDirectExecute();
      IQueryExecutor queryExecutor = dataEngine.prepare(sSQL);
      try
      {
        // It's ok to send null column bindings and param bindings since the prepare is a directly execute query
        queryExecutor.execute(null, null);

        // Removes the statement created just above. This line is not reached if that PREPARE
        // throws.
        dataEngine.prepare("DEALLOCATE PREPARE preparetest").execute(null, null);

        m_isSupportPrepare = true;
      }
      catch (Exception e)
      {
        // If prepare query fails with a Simba Query Failed Error, that means the server doesn't support prepare and describe output.
        // It's not a fatal error.
        if(e instanceof ErrorException &&
           ((ErrorException)e).getMessageKeyOrText().equals(PRMessageKey.QUERY_FAIL_ERROR.name()))
        {
          // A failed PREPARE also rules out DESCRIBE OUTPUT, so that probe is skipped below.
          m_isSupportPrepare = false;
          m_isSupportDescribeOutput = false;
          LogUtilities.logDebug("Able to connect to server, retreived error in response", conn.getConnectionLog());
        }
        // If prepare query fails with a Simba Invalid Authentication Error, that means the driver can't authenticate with
        // the credentials provided. This is a fatal error.
        else if(e instanceof ErrorException &&
                ((ErrorException)e).getMessageKeyOrText().equals(PRMessageKey.INVALID_AUTHENTICATION_ERR.name()))
        {
          // Rethrown before the detected flag is set, so a later call probes again. Other
          // exceptions fall through with m_isSupportPrepare unchanged.
          throw (ErrorException)e;
        }
      }

      // Check DESCRIBE part only if PREPARE returns with success
      if (m_isSupportPrepare)
      {
        // An error thrown here also leaves m_isPrepareSupportDetected false.
        detectDescribeOutputSupport(conn);
      }
      // Set only when no exception escaped. A QUERY_FAIL_ERROR outcome is still final.
      m_isPrepareSupportDetected = true;
    }
  }

  /**
   * Detects the server version. If detection fails, the current version is kept.
   *
   * @return  true if the server version was detected.
   * @param   conn      Presto connection from which the server version should be detected.
   * @throws ErrorException 
   */
  public boolean detectServerVersion(PRConnection conn) throws ErrorException
  {
    LogUtilities.logFunctionEntrance(conn.getConnectionLog());

    PRResultSet results = null;
    PRQueryExecutor queryExecutor = null;

    DataWrapper columnValue = new DataWrapper();

    // get server version information
    String currentServerVerStr = "select node_version from system.runtime.nodes where coordinator=true";

    // Use the statement created to test the connection
    IStatement statement = conn.createStatement();
    // The coordinator=true filter picks the coordinator's version, and only the first returned row
    // is read.
    queryExecutor = new PRQueryExecutor((PRStatement)statement,
        currentServerVerStr, true);

    // Run the query
    queryExecutor.execute(null,null);
    results = (PRResultSet)queryExecutor.getResults().getResults().get(0).getResult();

    // Get server version
    boolean serverVersionDetected = results.moveToNextRow();
    // If there is no row, stored version and distro stay unchanged and false is returned.
    if(serverVersionDetected)
    {
      results.getData(0, 0, -1, columnValue);
      // Only failures while reading and parsing the value are wrapped as SERVER_VERSION_PARSE_ERR;
      // errors from the query above propagate as thrown. Fields assigned before a failure keep
      // their new values.
      try
      {
        String serverVerStr = columnValue.getVarChar();
        LogUtilities.logDebug("Received server version value: " + serverVerStr, conn.getConnectionLog());
        if (serverVerStr.equalsIgnoreCase(PR_SERVER_EMR_VERSION))
        {
          m_serverMajorVersion = PR_SERVER_MAJOR_VERSION_0;
          m_serverMinorVersion = PR_SERVER_MINOR_VERSION_170;
        }
        else
        {
          // example value: "0.143-t.1.0", server version 143, starburst distro due to the 't' after '-'.
          // example value: "0.170-SNAPSHOT", server version 170, community distro due to no 't' after '-'
          // example value: "146"
          // example value: "256-e.1", server version 256, starburst distro due to the 'e' after '-'.
          int end = serverVerStr.indexOf("-");
          String versionNumbers;
          // The numbers are the text before the first '-'. "0.170-SNAPSHOT" gives "0.170", and
          // "146" is used whole.
          if (-1 == end)
          {
            versionNumbers = serverVerStr;
          }
          else
          {
            // The end < length - 1 test keeps a trailing '-' from indexing past the string.
            // "0.143-t.1.0" and "256-e.1" set PR_SD_STARBURST; "0.170-SNAPSHOT" does not.
            versionNumbers = serverVerStr.substring(0, end);
            // any value that matches so far could've been jibberish, make sure after '-' is 't' or 'e' for starburst
            if ((end < serverVerStr.length() - 1)
                && (('t' == serverVerStr.charAt(end + 1))
                    || ('e' == serverVerStr.charAt(end + 1))))
            {
              m_serverDistro = PRServerDistribution.PR_SD_STARBURST;
            }
          }

          // split takes a regex, hence the escaped dot. "0.143" gives [0, 143]. "." gives an empty
          // array, which matches neither branch, so the version is left as it was.
          String[] versions = versionNumbers.split("\\.");
          int newMajorVersion;
          int newMinorVersion;

          if (2 <= versions.length)
          {
            // Parts after the second are ignored. A non-numeric part throws NumberFormatException,
            // which is reported as SERVER_VERSION_PARSE_ERR.
            newMajorVersion = Integer.parseInt(versions[0]);
            newMinorVersion = Integer.parseInt(versions[1]);
            if ((PR_SERVER_MAJOR_VERSION_0 <= newMajorVersion) && (PR_SERVER_MAJOR_VERSION_0 <= newMinorVersion))
            {
              m_serverMajorVersion = newMajorVersion;
              m_serverMinorVersion = newMinorVersion;
            }
          }
          else if (versions.length == 1)
          {
            newMajorVersion = Integer.parseInt(versions[0]);
            if (PR_SERVER_MAJOR_VERSION_0 <= newMajorVersion)
            {
              m_serverMajorVersion = newMajorVersion;
            }
            // A single number is a major version, so "256" becomes 256.0.
            m_serverMinorVersion = 0;
          }

          // A major version greater than the minor version means foundation, unless already starburst.
          if (m_serverMajorVersion > m_serverMinorVersion && m_serverDistro != PRServerDistribution.PR_SD_STARBURST)
          {
            // "146" ends as 146.0 and becomes PR_SD_FOUNDATION, while "256-e.1" stays
            // PR_SD_STARBURST. The distro is never set back to PR_SD_COMMUNITY here, so an earlier
            // value survives.
            m_serverDistro = PRServerDistribution.PR_SD_FOUNDATION;
          }

          LogUtilities.logDebug("Received server distribution: " + m_serverDistro, conn.getConnectionLog());
        }

      }
      catch(Exception es)
      {
        throw PRDriver.s_PRMessages.createGeneralException(
            PRMessageKey.SERVER_VERSION_PARSE_ERR.name(),
            es.getMessage());
      }
    }
    else
    {
      // server version not found
      LogUtilities.logInfo("Server version detection failed.",
          conn.getConnectionLog());
      return false;
    }

    return true;
  }
  /**
   * Get the server distro.
   *
   * @return  server distro.
   */
  public String getServerDistro()
  {
    switch (m_serverDistro)
    {
      case PR_SD_FOUNDATION:
        return PR_SERVER_DISTRO_FOUNDATION;
      case PR_SD_COMMUNITY:
        return PR_SERVER_DISTRO_COMMUNITY;
      case PR_SD_STARBURST:
        return PR_SERVER_DISTRO_STARBURST;
    }

    // Not reached while m_serverDistro holds one of the three enum values.
    return null;
  }

  /**
   * Get the server version.
   *
   * @return  server version.
   */
  public String getServerVersion()
  {
    // Output parses back through setServerVersion. Foundation 350.0 gives "350" and 350.1 gives
    // "350.1". Community, or any distro whose major is not above its minor, prints both parts,
    // e.g. "0.206".
    if (m_serverMajorVersion > m_serverMinorVersion &&
        (m_serverDistro.equals(PRServerDistribution.PR_SD_FOUNDATION) ||
         m_serverDistro.equals(PRServerDistribution.PR_SD_STARBURST)))
    {
      if (PR_SERVER_MAJOR_VERSION_0 != m_serverMinorVersion)
      {
        return String.valueOf(m_serverMajorVersion) + "." + String.valueOf(m_serverMinorVersion);
      }
      return String.valueOf(m_serverMajorVersion);
    }

    // community (major version 0)
    return String.valueOf(m_serverMajorVersion)+ "." + String.valueOf(m_serverMinorVersion);
  }

  /**
   * Gets the whether CAST is supported.
   *
   * @return True if CAST is supported.
   */
  public boolean isCastSupported()
  {
    return m_isSupportCast;
  }

  /**
   * Gets the boolean value that indicates whether CHAR is supported.
   *
   * @return True if CHAR is supported.
   */
  public boolean isCharTypeSupported()
  {
    return m_isSupportCharType;
  }

  /**
   * Gets the boolean value that indicates whether DECIMAL is supported.
   *
   * @return True if DECIMAL is supported.
   */
  public boolean isDecimalTypeSupported()
  {
    return m_isSupportDecimalType;
  }

  /**
   * Gets the boolean value that indicates whether DESCRIBE OUTPUT is supported.
   *
   * @return True if describe output is supported.
   */
  public boolean isDescribeOutputSupported()
  {
    return m_isSupportDescribeOutput;
  }

  /**
   * Gets the boolean value that indicates whether DESCRIBE OUTPUT results have new arguments
   *
   * @return True if describe output results have new arguments.
   */
  public boolean has155tPlusDescribeOutputResult()
  {
    return m_has155tPlusDescribeOutputResult;
  }

  /**
   * Gets the boolean value that indicates whether FLOAT is supported.
   *
   * @return True if FLOAT is supported.
   */
  public boolean isFloatTypeSupported()
  {
    return m_isSupportFloatType;
  }

  /**
   * Gets the boolean value that indicates whether INTEGER is supported.
   *
   * @return True if INTEGER is supported.
   */
  public boolean isIntegerTypeSupported()
  {
    return m_isSupportIntegerType;
  }

  /**
   * Gets the boolean value that indicates whether PREPARE is supported.
   *
   * @return True if prepare is supported.
   */
  public boolean isPrepareSupported()
  {
    return m_isSupportPrepare;
  }

  /**
   * Gets the boolean value that indicates whether parameter markers in body of
   * prepared statement queries are supported.
   *
   * @return True if supported.
   */
  public boolean isPreparedStatementInBodySupported()
  {
    return m_isSupportPreparedStatementInBody;
  }

  /**
   * Gets the boolean value that indicates whether REAL is supported.
   *
   * @return True if REAL is supported.
   */
  public boolean isRealTypeSupported()
  {
    return m_isSupportRealType;
  }

  /**
   * Gets the boolean value that indicates whether TINYINT and SMALLINT are supported.
   *
   * @return True if TINYINT and SMALLINT are supported.
   */
  public boolean isTinyIntSmallIntTypeSupported()
  {
    return m_isSupportTinyIntSmallIntType;
  }

  /**
   * Gets the boolean value that indicates whether VARCHAR and CHAR coercion is supported.
   *
   * @return True if varchar and char comparisons are supported.
   */
  public boolean isVarcharToCharCoercionSupported()
  {
    return m_isSupportVarcharToCharCoercion;
  }

  /**
   * Returns whether server supports hidden columns.
   *
   * @return True if server supports hidden columns.
   */
  public boolean hasHiddenColumns()
  {
    return m_hasHiddenColumns;
  }

  /**
   * Returns whether getColumns call should cast the row data type.
   *
   * @return  True if getColumns should cast the row data type.
   */
  public boolean castRowDataType()
  {
    return m_castRowDataType;
  }

  /**
   * Set the capabilities booleans.
   *
   * Must have server distro and version number set first via any of the following:
   *     detectServerVersion()
   *     -- or --
   *     setServerDistro()
   *     setServerVersion()
   *
   */
  public void setCapabilities()
  {
    // ***********************************************************************
    // For community and foundation editions, prepare and deallocate was introduced in PR_SERVER_MINOR_VERSION_148.
    // Starburst edition always supports prepare and deallocate.
    // Also, starburst edition supports prepared statement in body since version 0.152
    if ((m_serverDistro.equals(PRServerDistribution.PR_SD_STARBURST)) || (PR_SERVER_MAJOR_VERSION_0 < m_serverMajorVersion) || (PR_SERVER_MINOR_VERSION_148 <= m_serverMinorVersion))
    {
      // Any major above 0 passes checks of this form, so PR_SD_FOUNDATION 350.0 gets prepare,
      // CAST, CHAR and DECIMAL. This overwrites the prepare and DESCRIBE OUTPUT flags, so calling
      // it after detectPrepareSupport replaces probed results with version-based ones.
      m_isSupportPrepare = true;
    }
    else
    {
      m_isSupportPrepare = false;
    }

    if ((m_serverDistro.equals(PRServerDistribution.PR_SD_STARBURST)) &&
        ((PR_SERVER_MAJOR_VERSION_0 < m_serverMajorVersion) || (PR_SERVER_MINOR_VERSION_152 <= m_serverMinorVersion)))
    {
      // Unlike the other checks, this one requires PR_SD_STARBURST, so on any other distro it is
      // always false.
      m_isSupportPreparedStatementInBody = true;
    }
    else
    {
      m_isSupportPreparedStatementInBody = false;
    }

    // ***********************************************************************
    // For community and foundation editions, DESCRIBE OUTPUT was introduced in PR_SERVER_MINOR_VERSION_157.
    // Starburst edition always supports it.
    if ((m_serverDistro.equals(PRServerDistribution.PR_SD_STARBURST)) || (PR_SERVER_MAJOR_VERSION_0 < m_serverMajorVersion) || (PR_SERVER_MINOR_VERSION_157 <= m_serverMinorVersion))
    {
      m_isSupportDescribeOutput = true;
    }
    else
    {
      m_isSupportDescribeOutput = false;
    }

    // ***********************************************************************
    // CAST support check.
    // For community and foundation editions, CAST was introduced in PR_SERVER_MINOR_VERSION_143.
    // For starburst edition, CAST was introduced in PR_SERVER_MINOR_VERSION_148.
    if ((PR_SERVER_MAJOR_VERSION_0 >= m_serverMajorVersion) &&
        (m_serverDistro.equals(PRServerDistribution.PR_SD_STARBURST) ?
          (PR_SERVER_MINOR_VERSION_148 > m_serverMinorVersion) :
          (PR_SERVER_MINOR_VERSION_143 > m_serverMinorVersion)))
    {
      // Example: community 0.146 lacks CAST, and PR_SD_STARBURST 0.146 also lacks it because its
      // threshold is 148.
      m_isSupportCast = false;
    }
    else
    {
      m_isSupportCast = true;
    }

    // ***********************************************************************
    // VARCHAR and CHAR COERCION support check.
    // VARCHAR to CHAR coercion was introduced in PR_SERVER_MINOR_VERSION_206.
    if ((PR_SERVER_MAJOR_VERSION_0 >= m_serverMajorVersion) &&
        (PR_SERVER_MINOR_VERSION_206 > m_serverMinorVersion))
    {
      m_isSupportVarcharToCharCoercion = false;
    }
    else
    {
      m_isSupportVarcharToCharCoercion = true;
    }

    // ***********************************************************************
    // FLOAT support check.
    // For community and foundation editions, FLOAT was introduced in PR_SERVER_MINOR_VERSION_149.
    // For starburst edition, FLOAT was introduced in PR_SERVER_MINOR_VERSION_148.
    // FLOAT is not supported starting PR_SERVER_MINOR_VERSION_152.
    int minimumVersion = (m_serverDistro.equals(PRServerDistribution.PR_SD_STARBURST) ? 
                PR_SERVER_MINOR_VERSION_148 : 
                PR_SERVER_MINOR_VERSION_149);
    // This check requires a major of exactly 0, so FLOAT holds only for 0.148 to 0.151 on
    // PR_SD_STARBURST and 0.149 to 0.151 otherwise. Any major above 0 turns it off.
    if ((PR_SERVER_MAJOR_VERSION_0 == m_serverMajorVersion) &&
        ((minimumVersion <= m_serverMinorVersion) && (PR_SERVER_MINOR_VERSION_152 > m_serverMinorVersion)))
    {
      m_isSupportFloatType = true;
    }
    else
    {
      m_isSupportFloatType = false;
    }

    // ***********************************************************************
    // REAL support check.
    // REAL was introduced starting at PR_SERVER_MINOR_VERSION_152.
    if ((PR_SERVER_MAJOR_VERSION_0 >= m_serverMajorVersion) &&
        (PR_SERVER_MINOR_VERSION_152 > m_serverMinorVersion))
    {
      m_isSupportRealType = false;
    }
    else
    {
      m_isSupportRealType = true;
    }

    // ***********************************************************************
    // TINYINT and SMALLINT support check.
    // TINYINT and SMALLINT were introduced for both community and starburst edition starting at PR_SERVER_MINOR_VERSION_148.
    if ((PR_SERVER_MAJOR_VERSION_0 >= m_serverMajorVersion) &&
        (PR_SERVER_MINOR_VERSION_148 > m_serverMinorVersion))
    {
      m_isSupportTinyIntSmallIntType = false;
    }
    else
    {
      m_isSupportTinyIntSmallIntType = true;
    }

    // ***********************************************************************
    // INTEGER and DECIMAL support check.
    // INTEGER and DECIMAL were introduced for both community and starburst edition starting at PR_SERVER_MINOR_VERSION_145.
    if ((PR_SERVER_MAJOR_VERSION_0 >= m_serverMajorVersion) &&
        (PR_SERVER_MINOR_VERSION_145 > m_serverMinorVersion))
    {
      m_isSupportDecimalType = false;
      m_isSupportIntegerType = false;
    }
    else
    {
      m_isSupportDecimalType = true;
      m_isSupportIntegerType = true;
    }

    // ***********************************************************************
    // CHAR support check.
    // For community and foundation editions, CHAR was introduced in PR_SERVER_MINOR_VERSION_153.
    // For starburst edition, CHAR was introduced in PR_SERVER_MINOR_VERSION_148.
    if ((PR_SERVER_MAJOR_VERSION_0 >= m_serverMajorVersion) &&
        (m_serverDistro.equals(PRServerDistribution.PR_SD_STARBURST) ? 
          (PR_SERVER_MINOR_VERSION_148 > m_serverMinorVersion) :
          (PR_SERVER_MINOR_VERSION_153 > m_serverMinorVersion)))
    {
      m_isSupportCharType = false;
    }
    else
    {
      m_isSupportCharType = true;
    }

    // ***********************************************************************
    // DESCRIBE OUTPUT has different return values in community and foundation editions.
    if ((PR_SERVER_MAJOR_VERSION_0 >= m_serverMajorVersion) &&
            ((m_serverDistro.equals(PRServerDistribution.PR_SD_STARBURST) ?
                    (PR_SERVER_MINOR_VERSION_155 > m_serverMinorVersion) :
                    (PR_SERVER_MINOR_VERSION_157 > m_serverMinorVersion))))
    {
      // Community 0.156 gets the older result shape, while PR_SD_STARBURST 0.155 gets the newer
      // one.
      m_has155tPlusDescribeOutputResult = false;
    }
    else
    {
      m_has155tPlusDescribeOutputResult = true;
    }

    // ***********************************************************************
    // Foundation edition supports hidden columns starting with version 329
    if (m_serverDistro.equals(PRServerDistribution.PR_SD_FOUNDATION) &&
        (PR_SERVER_MAJOR_VERSION_329 <= m_serverMajorVersion))
    {
      // Only ever set to true. A later call with an older version or another distro leaves it set.
      m_hasHiddenColumns = true;
    }

    // For getColumns call, community distribution before version 202 needs the row data type cast.
    if (m_serverDistro.equals(PRServerDistribution.PR_SD_COMMUNITY) &&
        m_serverMinorVersion < PR_SERVER_MINOR_VERSION_202)
    {
      // This looks at the minor alone and, like the hidden-columns flag, is never reset to false.
      m_castRowDataType = true;
    }
  }

  /**
   * Set the server distribution type.
   *
   * @param   distro Distribution server is running (teradata, starburst, community...)
   */
  public void setServerDistro(String distro)
  {
    // Matching ignores case and surrounding spaces, and an unrecognised name leaves the distro
    // unchanged. A null distro throws NullPointerException.
    if (distro.trim().equalsIgnoreCase(PR_SERVER_DISTRO_TERADATA.toUpperCase()))
    {
      m_serverDistro = PRServerDistribution.PR_SD_STARBURST;
    }
    else if (distro.trim().equalsIgnoreCase(PR_SERVER_DISTRO_COMMUNITY.toUpperCase()))
    {
      m_serverDistro = PRServerDistribution.PR_SD_COMMUNITY;
    }
    else if (distro.trim().equalsIgnoreCase(PR_SERVER_DISTRO_FOUNDATION.toUpperCase()))
    {
      m_serverDistro = PRServerDistribution.PR_SD_FOUNDATION;
    }
    else if (distro.trim().equalsIgnoreCase(PR_SERVER_DISTRO_STARBURST.toUpperCase()))
    {
      m_serverDistro = PRServerDistribution.PR_SD_STARBURST;
    }
  }

  /**
   * Set the server version.
   *
   * @param   version Server version
   */
  public void setServerVersion(String version)
  {
    // Splits at the first dot only. "0.206" gives 0 and 206, and "350" gives 350 and 0. "0.206.1"
    // makes parseInt throw NumberFormatException on "206.1" after the major has already been
    // stored.
    int end = version.indexOf(".");
    if(end == -1)
    {
      m_serverMajorVersion = Integer.parseInt(version);
      m_serverMinorVersion = 0;
    }
    else
    {
      m_serverMajorVersion = Integer.parseInt(version.substring(0, end));
      m_serverMinorVersion = Integer.parseInt(version.substring(end + 1));
    }
  }
}
