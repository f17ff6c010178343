package com.brameto.presto.core;

import com.brameto.jdbc.common.CommonCoreUtils;

import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

public class PRCoreUtils extends CommonCoreUtils
{
  /**
   * The host delimiter used to parse the sub-name of the presto connection URL.
   */
  private static final String HOST_DELIMITER = "//";

  /**
   * The port delimiter used to parse the sub-name of the presto connection URL.
   */
  private static final String PORT_DELIMITER = ":";

  /**
   * The catalog/schema delimiter used to parse the sub-name of the presto connection URL.
   */
  private static final String CATALOG_SCHEMA_DELIMITER = "/";

  /**
   * <p>Parses the given connection subname using the format:
   *    <br><blockquote><pre>
   *
   *                  //{host}:{port}/{catalog}/{schema}
   *
   *    </pre></blockquote>
   *    
   *    into the specified properties. In addition, other properties may
   *    be specified, and optional datasource/connection properties.
   * @param subName the connection URL sub-name
   * @param properties the properties to set
   * @return true if parsing succeeded; false otherwise.
   */
  public static boolean parseSubName(String subName, Properties properties)
  {
    // Only a sub-name starting with "//" is parsed; anything else returns false and leaves the
    // properties untouched.
    if(subName != null && subName.length() != 0 && subName.startsWith(HOST_DELIMITER))
    {
      String parameters = subName.trim().substring(HOST_DELIMITER.length());
      if (0 == parameters.length())
      {
        return false;
      }
      // Case-insensitive keys let "host=..." and an existing "Host" entry count as the same key,
      // so URL values replace the caller's values regardless of case.
      TreeMap<String, String> parsedProperties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
      String connectionParameters[] = parameters.split(";");

      for(int i = 0; i < connectionParameters.length; ++i)
      {
        if(i == 0)
        {
          String[] keys = new String[] {PRConnectionKey.HOST_KEY, 
                                        PRConnectionKey.PORT_KEY,
                                        PRConnectionKey.CATALOG_KEY,
                                        PRConnectionKey.SCHEMA_KEY};

          String hostAndPorts = connectionParameters[0];
          Integer portDelimiterIndex = hostAndPorts.indexOf(PORT_DELIMITER);
          if(portDelimiterIndex == -1)
          {
            return false;
          }
           
          Integer catalogDelimiterIndex = -1;
          Integer schemaDelimiterEndIndex = -1;
          
          // Example: "localhost:8080/hive/default" gives Host "localhost", Port "8080", Catalog
          // "hive" and Schema "default"; "localhost:8080" gives Host and Port only.
          catalogDelimiterIndex = hostAndPorts.indexOf(CATALOG_SCHEMA_DELIMITER);
          if (-1 != catalogDelimiterIndex)
          {
            schemaDelimiterEndIndex = hostAndPorts.indexOf(CATALOG_SCHEMA_DELIMITER, catalogDelimiterIndex + 1);
          }
          
          // The host ends at the first ':', so the port is mandatory.
          String host = hostAndPorts.substring(0, portDelimiterIndex);
            
          parsedProperties.put(keys[0], host);
          if (-1 != catalogDelimiterIndex) 
          {
            if (-1 != schemaDelimiterEndIndex) 
            {
              String port = hostAndPorts.substring(portDelimiterIndex + 1, catalogDelimiterIndex);
              parsedProperties.put(keys[1], port);
              
              String catalog = hostAndPorts.substring(catalogDelimiterIndex + 1, schemaDelimiterEndIndex);
              parsedProperties.put(keys[2], catalog);
              
              // The schema takes everything after the second '/', including any further '/'.
              String schema = hostAndPorts.substring(schemaDelimiterEndIndex + 1, hostAndPorts.length());
              parsedProperties.put(keys[3], schema);
            } else {
              String port = hostAndPorts.substring(portDelimiterIndex + 1, catalogDelimiterIndex);
              parsedProperties.put(keys[1], port);
              
              String catalog = hostAndPorts.substring(catalogDelimiterIndex + 1, hostAndPorts.length());
              parsedProperties.put(keys[2], catalog);
            }
          } else {
            String port = hostAndPorts.substring(portDelimiterIndex + 1, hostAndPorts.length());
            parsedProperties.put(keys[1], port);
          }
        } else {
          // Split only at the first '=' so values may contain '='.
          String[] tokens = connectionParameters[i].split("=", 2); 
          // If no value or invalid value is given for a key, then just created it empty. 
          if(tokens.length < 2)
          {
            // A segment without '=' is kept as a key with an empty value.
            parsedProperties.put(tokens[0], "");
          } else {
            parsedProperties.put(tokens[0], tokens[1]);
          }
        }
      }

      // Existing properties are copied only when the URL did not set the same key, so the URL wins
      // on conflicts.
      Enumeration<Object> originalPropertyKeys = properties.keys();
      while(originalPropertyKeys.hasMoreElements())
      {
        String key = (String)originalPropertyKeys.nextElement();
        if(!parsedProperties.containsKey(key))
        {
          parsedProperties.put(key, properties.getProperty(key));
        }
      }

      // The caller's Properties object is rewritten in place rather than returned as a new object.
      properties.clear();
      properties.putAll(parsedProperties);

      return true;
    }
    return false;
  }
}
