package com.brameto.presto.presto.dataengine.metadata;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.dsi.exceptions.IncorrectTypeException;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Map;

/**
 * An implementation of IMetadataSource for listing Tables in the Presto server.
 */
public class PRTablesMetadataSource extends PRQueryMetadataSource {

    /**
     * Prepare a metadata source for listing tables in a Presto Server
     * @param in_parentStatement The statement that is using the metadata source
     * @param in_escapeChar Escape character used in the search patterns
     * @param in_identifierQuoteChar Quote string of the identifiers.
     * @param in_filterAsIdentifier flag to choose between the identifier filter and the pattern filter.
     * @param in_fromServer whether the catalogs are retrieved from the server.
     * @param in_queryParams parameters containing Catalog, Schema, Table names.
     * @throws ErrorException
     */
    public PRTablesMetadataSource(PRStatement in_parentStatement, String in_escapeChar, String in_identifierQuoteChar, boolean in_filterAsIdentifier, boolean in_fromServer,
                                  Map<MetadataSourceColumnTag, String> in_queryParams) throws ErrorException
    {
        super(in_parentStatement);
        LogUtilities.logFunctionEntrance(in_parentStatement.getLog(), in_parentStatement, in_queryParams);
        String query = "SELECT * FROM ";

        String schemaName = in_queryParams.get(MetadataSourceColumnTag.SCHEMA_NAME);
        String tableName = in_queryParams.get(MetadataSourceColumnTag.TABLE_NAME);

        String catalogName = in_queryParams.get(MetadataSourceColumnTag.CATALOG_NAME);

        ArrayList<String> catalogs = new ArrayList<String>();
        // Without a server lookup, a catalog must come from the parameters or the statement.
        // Otherwise there is no catalog to query.
        if (!in_fromServer && (null == catalogName || catalogName.isEmpty()) &&
            in_parentStatement.getAPI().getCatalog().isEmpty())
        {
            throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.CATALOG_NOT_SET.name());
        }
        getCatalogs(in_parentStatement, catalogName, in_fromServer, catalogs);

        // m_result stays null so moveToNextRow reports no rows. This also happens when an empty
        // catalog name is passed with in_fromServer.
        if (catalogs.isEmpty() && in_fromServer)
        {
            // Given catalog does not exist in the server.  Let the fetch
            // method of this metadata source return no rows.
            m_result = null;
            return;
        }

        // i stays 1 until the first catalog is written. Later catalogs are joined with UNION ALL,
        // and each branch carries its own WHERE. Example for catalogs a and b: SELECT * FROM
        // "a"."information_schema"."tables" WHERE ... UNION ALL select * from
        // "b"."information_schema"."tables" WHERE ...
        int i = 1;
        for (String catalog : catalogs)
        {
            // Query all catalogs, or just the specified one if given.
            if(i == 1)
            {
                i = 0;
                // The catalog is a quoted identifier, so any embedded double quote is doubled.
                query = query + "\"" + escapeQuotes(catalog, '"') + "\".";
            }
            else if(i == 0)
            {
                query = query + " UNION ALL select * from ";
                query = query + "\"" + escapeQuotes(catalog, '"') + "\".";
            }
            query = query + "\"information_schema\"." + "\"tables\"";
            // Filters are rebuilt for every catalog from the same parameters, so every UNION ALL
            // branch is restricted the same way.
            String filters = "";

            // Add search patterns for the non null parameters and add escape keyword if necessary.
            if (in_queryParams.containsKey(MetadataSourceColumnTag.SCHEMA_NAME))
            {
                // The presence of the key, not its value, decides whether this restriction is
                // added. An ESCAPE clause follows only when the pattern contains the escape
                // string.
                filters = filters + "table_schema LIKE '" + escapeQuotes(schemaName, '\'') + "'";

                filters = addEscapeKeyword(filters, schemaName, in_escapeChar);
            }

            if (in_queryParams.containsKey(MetadataSourceColumnTag.TABLE_NAME))
            {
                if (!filters.isEmpty())
                {
                    filters = filters + " AND ";
                }

                filters = filters + "table_name LIKE '" + escapeQuotes(tableName, '\'') + "'";
                filters = addEscapeKeyword(filters, tableName, in_escapeChar);
            }

            //Search patterns for table types need to be included in a single pair of brackets.
            if (in_queryParams.containsKey(MetadataSourceColumnTag.TABLE_TYPE))
            {
                if (!filters.isEmpty())
                {
                    filters = filters + " AND ";
                }

                filters = filters + "(";
                // Example: "TABLE, VIEW" becomes (table_type LIKE 'BASE TABLE' OR table_type LIKE
                // 'VIEW'). Type patterns never get an ESCAPE clause.
                String[] tableTypes = in_queryParams.get(MetadataSourceColumnTag.TABLE_TYPE).split(",");

                // Uses j since i tracks the first catalog outside this loop
                for(int j = 0; j < tableTypes.length; j++)
                {
                    if (0 != j)
                    {
                        filters = filters + " OR ";
                    }

                    // Condition check here since this will be converted back from BASE TABLE to TABLE in the getMetadata function
                    if (tableTypes[j].trim().equalsIgnoreCase("TABLE"))
                    {
                        // Matching ignores case and surrounding spaces.
                        tableTypes[j] = "BASE TABLE";
                    }

                    filters = filters + "table_type LIKE '" + escapeQuotes(tableTypes[j].trim(), '\'') + "'";
                }

                filters = filters + ")";
            }

            if (!filters.isEmpty())
            {
                query = query + " WHERE " + filters;
            }
        }
        LogUtilities.logDebug(query, m_statement.getLog());
        executeQuery(query);
    }

    /**
     * @see com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource#getMetadata(MetadataSourceColumnTag, long, long, DataWrapper)
     */
    @Override
    public boolean getMetadata(MetadataSourceColumnTag in_metadataSourceColumn, long in_offset, long in_bufferLength, DataWrapper out_data) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), in_metadataSourceColumn, in_offset, in_bufferLength);
        // Columns are read by position from SELECT * on information_schema.tables: catalog,
        // schema, name and type at 0 to 3.
        switch (in_metadataSourceColumn)
        {
            case CATALOG_NAME:
            {
                return m_result.getData(0, in_offset, in_bufferLength, out_data);
            }
            case SCHEMA_NAME:
            {
                return m_result.getData(1, in_offset, in_bufferLength, out_data);
            }
            case TABLE_NAME:
            {
                return m_result.getData(2, in_offset, in_bufferLength, out_data);
            }
            case TABLE_TYPE:
            {
                // getData fills out_data first. The value is then checked and possibly rewritten
                // in place, and the flag returned by getData is kept.
                boolean hasMoreData =
                    m_result.getData(3, in_offset, in_bufferLength, out_data);

                String retVal;
                try
                {
                    retVal = out_data.getVarChar();
                }
                catch (IncorrectTypeException ite)
                {
                    throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(), new String[]{"Incorrect data type"});
                }

                // BASE TABLE is registered as TABLE
                if (null != retVal && retVal.trim().equalsIgnoreCase("BASE TABLE"))
                {
                    out_data.setVarChar("TABLE");
                }

                return hasMoreData;
            }
            case REMARKS:
            {
                // Remarks are not available, so just set the
                // DataWrapper to a null value.
                out_data.setNull(Types.NVARCHAR);
                return false;
            }
            default :
            {
                throw PRDriver.s_PRMessages.createGeneralException(
                    PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(),
                    new String[]{in_metadataSourceColumn.toString()});
            }
        }
    }

    /**
     * Strips out all of the escape characters from an input string.
     * For example for the input string
     * {@literal Abc\\DEF\%\_Sme_\Strong\XYZ}, the function will return the output string
     * {@literal Abc\DEF%_Sme_StrongXYZ}
     *
     * @param in_string String to strip of all escape characters
     * @param in_escape Escape character code
     * @return Formatted string with all the escape characters
     * removed
     */
    private String convertToNoEscapeCharacters(String in_string, String in_escape)
    {
        // Example with escape \: a\\b gives a\b and a\% gives a%. A pair of escapes yields one
        // literal escape, and a single escape is dropped.
        StringBuilder sb = new StringBuilder(in_string.length());

        int pos = 0;

        int sPos = 0;

        boolean isEscapeFound = false;
        //Loop through the string piecing together the parts.
        while (pos < in_string.length())
        {
            //If we've found an escape character.
            if (in_string.regionMatches(pos++, in_escape, 0, in_escape.length()))
            {
                //Add the substring up to the escape and set the substring position to after the escape.
                if (pos - 1 > sPos)
                {
                    sb.append(in_string.substring(sPos, pos - 1));
                }

                sPos = pos + in_escape.length() - 1;
                // If the previous character is also an escape then just add a single item
                // back to the resultString.
                if (isEscapeFound)
                {
                    sb.append(in_escape);
                    isEscapeFound = false;
                }
                else
                {
                    isEscapeFound = true;
                }
                pos = sPos;
            }
            else
            {
                // Any ordinary character resets pair tracking, so escapes separated by text are
                // each dropped.
                isEscapeFound = false;
            }
        }

        // Add the remainder of the string to the result string.
        if (pos > sPos)
        {
            sb.append(in_string.substring(sPos, pos));
        }
        return sb.toString();
    }
}
