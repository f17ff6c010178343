package com.brameto.presto.presto.core;

import com.brameto.presto.jdbc.common.CommonCoreUtils;

import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Provides some utility functions for the Presto Connection.
 */
public class PRCoreUtils extends CommonCoreUtils
{
    private static final String HOST_DELIMITER = "//";


    private static final String PORT_DELIMITER = ":";
    private static final String CATALOG_SCHEMA_DELIMITER = "/";

    /**
     * Parses the SubName field of the Connection string given by the user and
     * populates the propertyMap from the given connection string.
     *
     * @param subname    The SubName part of connection string.
     * @param properties The properties Map object.
     * @return boolean Returns true if the Sub Name is parsed successfully.
     */
    public static boolean parseSubName(final String subname, Properties properties)
    {
        // The check runs before trim, so leading whitespace fails the parse. Example:
        // "//h:8080/hive/default;UID=a" gives Host=h, Port=8080, Catalog=hive, Schema=default,
        // UID=a.
        if ((null != subname) &&
                (0 != subname.length()) &&
                subname.startsWith(HOST_DELIMITER))
        {
            String subNameTemp = subname.trim();

            //To support case insensitive properties.
            TreeMap<String, String> propertyMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

            // assigning subNameTemp to the substring after HOST_DELIMITER
            subNameTemp = subNameTemp.substring(HOST_DELIMITER.length());
            // "//" alone has no endpoint and fails.
            if (0 == subNameTemp.length())
                return false;

            // The first token is the endpoint; all later tokens are key=value pairs.
            String[] nameValuePairs = subNameTemp.split(";");
            // the first nameValuePair would contain the HOST and PORT
            for (int i = 0; i < nameValuePairs.length; i++)
            {
                if (i == 0)
                {
                    final String[] endPointFields = {PRConnectionKey.HOST_KEY, PRConnectionKey.PORT_KEY, PRConnectionKey.CATALOG_KEY, PRConnectionKey.SCHEMA_KEY};
                    String endPointToken = nameValuePairs[0];
                    String host = null;
                    String port = null;
                    String catalog = null;
                    String schema = null;

                    int portIndex = endPointToken.indexOf(PORT_DELIMITER);
                    // A port is required, so "//h" alone fails.
                    if (portIndex == -1)
                    {
                        return false;
                    }
                    int catalogIndex = endPointToken.indexOf(CATALOG_SCHEMA_DELIMITER);
                    int schemaIndex = -1;
                    if (catalogIndex != -1)
                    {
                        schemaIndex = endPointToken.indexOf(CATALOG_SCHEMA_DELIMITER, catalogIndex + 1);
                    }

                    host = endPointToken.substring(0, portIndex);
                    propertyMap.put(endPointFields[0], host);

                    if (-1 != catalogIndex)
                    {
                        if (-1 != schemaIndex)
                        {
                            // The port text is not checked here; "h:/c/s" gives an empty port.
                            port = endPointToken.substring(portIndex + 1, catalogIndex);
                            propertyMap.put(endPointFields[1], port);
                            catalog = endPointToken.substring(catalogIndex + 1, schemaIndex);
                            propertyMap.put(endPointFields[2], catalog);
                            // Everything after the second slash goes to the schema, e.g.
                            // "h:1/c/s/x" gives schema "s/x".
                            schema = endPointToken.substring(schemaIndex + 1, endPointToken.length());
                            propertyMap.put(endPointFields[3], schema);
                        }
                        else
                        {
                            port = endPointToken.substring(portIndex + 1, catalogIndex);
                            propertyMap.put(endPointFields[1], port);
                            catalog = endPointToken.substring(catalogIndex + 1, endPointToken.length());
                            propertyMap.put(endPointFields[2], catalog);
                        }
                    }
                    else
                    {
                        port = endPointToken.substring(portIndex + 1, endPointToken.length());
                        propertyMap.put(endPointFields[1], port);
                    }
                }
                else
                {
                    // Limit 2 keeps "=" inside values, so "PWD=a=b" gives "a=b". A key without "="
                    // maps to "".
                    String[] pair = nameValuePairs[i].split("=", 2);
                    if (2 > pair.length)
                    {
                        propertyMap.put(pair[0], "");
                    }
                    else
                    {
                        propertyMap.put(pair[0], pair[1]);
                    }
                }
            }

            // Merging the properties already set into the propertyMap
            for (Enumeration<?> props =properties.keys(); props.hasMoreElements();)
            {
                String key = (String)props.nextElement();
                // The map is case-insensitive, so "uid" from the properties does not override
                // "UID" from the URL.
                if(!propertyMap.containsKey(key))
                {
                    // Property from URL takes preference over those from connection properties or in-memory properties.
                    // also properties are case insensitive
                    propertyMap.put(key, properties.getProperty(key));
                }
            }

            // properties is replaced by the merged map, and each key keeps the spelling it was
            // first inserted with, URL first.
            properties.clear();
            properties.putAll(propertyMap);

            return true;
        }

        return false;
    }
}
