/*
 * Returns column metadata by querying information_schema.columns in each selected catalog and
 * turning each row into the standard column-metadata fields. The constructor resolves the catalogs
 * and builds one UNION ALL query with a branch per catalog, each branch carrying its own schema,
 * table and column LIKE filters, then runs it. On every call, getMetadata first loads the row's
 * type name from result column 7 into out_data. The type-derived fields map that name to a
 * java.sql.Types code and compute their value from it, while plain fields copy result columns by
 * fixed position.
 */
package com.brameto.presto.presto.dataengine.metadata;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.presto.dsi.exceptions.IncorrectTypeException;
import com.brameto.presto.presto.PRUtils;
import com.brameto.presto.presto.Presto;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Map;

/**
 * ColumnsMetadataSource fetches all the columns in Presto for {@link IConnection#fetchColumns(String, String, String, 
 * String, boolean)}.
 */
public class PRColumnsMetadataSource extends PRQueryMetadataSource
{
    /**
     * Type code of the current row's column. getSqlType sets it from the type name on every
     * getMetadata call.
     */
    private int m_sqlType;

    // The Settings
    private Settings m_settings;

    private final int SQL_NO_NULLS      = 0;   // Definitely not nullable
    private final int SQL_NULLABLE      = 1;   // Definitely nullable
    private final int SQL_NULLABLE_UNKNOWN = 2; // Nullable status not known

    /**
     * in_filterFields maps tags to LIKE patterns, and a missing tag means no filter. For table and
     * column, an empty pattern also means no filter, but an empty schema pattern ends construction
     * without running a query.
     */
    public PRColumnsMetadataSource(final PRStatement in_statement, String in_escapeChar, String in_identifierQuoteChar, 
        boolean in_isCatalogOptional, boolean in_filterAsIdentifier, final Map<MetadataSourceColumnTag, String> in_filterFields)
        throws ErrorException
    {
        super(in_statement);

        LogUtilities.logFunctionEntrance(in_statement.getLog(), in_statement, in_filterFields);
        
        // Retrieve any settings from the statement
        m_settings = in_statement.getSettings();
        
        // If the server has hidden columns, select the columns explicitly from information_schema
        String query;
        // The explicit list fixes result positions 0 to 9 as catalog, schema, table, column,
        // ordinal position, default, is_nullable, data type, comment and extra info. These are the
        // indices getMetadata reads.
        if (m_settings.m_serverCapabilities.hasHiddenColumns())
        {
            query = "SELECT table_catalog, table_schema, table_name, column_name, ordinal_position,"
                + " column_default, is_nullable, data_type, comment, extra_info FROM ";
        }
        else
        {
            query = "SELECT * FROM ";
        }
        // Each catalog's branch of the UNION ALL selects the same columns
        final String select = query;

        // Absent tags give null here, but a tag can also be present with an empty string. The
        // filters below treat these two cases differently.
        String schemaName     = in_filterFields.get(MetadataSourceColumnTag.SCHEMA_NAME);
        String tableName      = in_filterFields.get(MetadataSourceColumnTag.TABLE_NAME);
        String columnName     = in_filterFields.get(MetadataSourceColumnTag.COLUMN_NAME);
        String catalogName    = in_filterFields.get(MetadataSourceColumnTag.CATALOG_NAME);

        ArrayList<String> catalogs = new ArrayList<String>();

        // When the catalog is not optional, a catalog must come either from the filter or from the
        // connection's current catalog. For example, a null filter together with an empty
        // connection catalog raises CATALOG_NOT_SET before any query runs.
        if (!in_isCatalogOptional &&
            (null == catalogName || true == catalogName.isEmpty()) &&
            in_statement.getAPI().getCatalog().isEmpty())
        {
            throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.CATALOG_NOT_SET.name());
        }

        // catalogs is handed to getCatalogs and then iterated, so it serves as that call's output
        // list.
        getCatalogs(in_statement, catalogName, in_isCatalogOptional, catalogs);

        if (catalogs.isEmpty() && in_isCatalogOptional)
        {
            // Early exit with an empty result set
            m_result = null;
            return;
        }

        // first decides whether a branch starts the query or is joined with UNION ALL followed by
        // a repeat of the same select list.
        boolean first = true;

        for (String catalog : catalogs)
        {
            // The WHERE clause is rebuilt for each catalog, so every branch of the union carries
            // the same filters.
            String whereClause = "";

            if (first)
            {
                first = false;
                // Double quotes inside a catalog name are doubled so it stays one quoted
                // identifier, e.g. my"cat becomes "my""cat".
                query += "\"" + catalog.replace("\"", "\"\"") + "\".";
            }
            else if (!first)
            {
                // For catalogs hive and tpch with no filters and no hidden columns, the query
                // becomes SELECT * FROM "hive"."information_schema"."columns" UNION ALL SELECT *
                // FROM "tpch"."information_schema"."columns".
                query += " UNION ALL " + select;
                query += "\"" + catalog.replace("\"", "\"\"") + "\".";
            }

            query += "\"information_schema\".\"columns\"";

            // This tests whether the key is present, not whether its value is set. A present but
            // empty schema pattern returns below with m_result set to null.
            if (in_filterFields.containsKey(MetadataSourceColumnTag.SCHEMA_NAME))
            {
                // If schemaName is empty, then return an empty result
                if (true == schemaName.isEmpty())
                {
                    m_result = null;
                    return;
                }
                // Single quotes are doubled to keep the pattern inside the SQL string literal,
                // e.g. o'k becomes 'o''k'. Characters such as % and _ pass through unchanged, so
                // they act as LIKE wildcards. addEscapeKeyword receives the clause built so far,
                // the raw pattern and the escape character.
                whereClause += "table_schema LIKE '" + schemaName.replace("'", "''") +"'";
                whereClause = addEscapeKeyword(whereClause, schemaName, in_escapeChar);
            }

            if (null != tableName && tableName.equals(""))
            {
                // An empty tableName adds no filter
                ;
            }
            else if (null != tableName)
            {
                // AND is added only when an earlier filter exists. For example, a table pattern t%
                // on its own yields table_name LIKE 't%' with no leading AND.
                if (!whereClause.isEmpty())
                {
                    whereClause += " AND ";
                }
                whereClause += "table_name LIKE '" + tableName.replace("'", "''") + "'";
                whereClause = addEscapeKeyword(whereClause, tableName, in_escapeChar);
            }

            if (null != columnName && columnName.equals(""))
            {
                // An empty columnName adds no filter
                ;
            }
            else if (null != columnName)
            {
                if (!whereClause.isEmpty())
                {
                    whereClause += " AND ";
                }
                // Filters are appended in a fixed order. With schema, table and column all set,
                // the branch reads table_schema LIKE ... AND table_name LIKE ... AND column_name
                // LIKE ...
                whereClause += "column_name LIKE '" + columnName.replace("'", "''") + "'";
                whereClause = addEscapeKeyword(whereClause, columnName, in_escapeChar);
            }
            
            // WHERE is written only when at least one filter was added. The clause follows this
            // branch's FROM and comes before any later UNION ALL.
            if (!whereClause.isEmpty())
            {
                query += " WHERE ";
            }
            query += whereClause;
        }
        LogUtilities.logDebug(query, in_statement.getLog());
        // One query covers every catalog, so the rows of all catalogs arrive in a single result.
        executeQuery(query);
    }

    /**
     * Each call fills out_data with one field, chosen by in_columnTag, for the current result row.
     */
    @Override
    public boolean getMetadata(final MetadataSourceColumnTag in_columnTag, final long in_colIndex, final long in_maxByteLen,
        DataWrapper out_data) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), in_columnTag, in_colIndex, in_maxByteLen);

        // Loads the data type name (column 7) into out_data
        m_sqlType = getSqlType(7, out_data);
        boolean isColumnCut = false;

        // Cases that call m_result.getData replace the type name in out_data. The type-derived
        // cases read it back with getVarChar before writing their own value over it.
        switch (in_columnTag)
        {
            case CATALOG_NAME:
                // Plain columns are read whole, with offset 0 and length -1, from fixed positions
                // 0 to 3. in_colIndex and in_maxByteLen are not applied here.
                isColumnCut = m_result.getData(0, 0, -1, out_data);
                break;
            case SCHEMA_NAME:
                isColumnCut = m_result.getData(1, 0, -1, out_data);
                break;
            case TABLE_NAME:
                isColumnCut = m_result.getData(2, 0, -1, out_data);
                break;
            case COLUMN_NAME:
                isColumnCut = m_result.getData(3, 0, -1, out_data);
                break;
            case DATA_TYPE:
                try
                {
                    // Presto.getType maps the type name to a java.sql.Types code, and each listed
                    // code is written back unchanged as a small integer. For example, a name
                    // mapped to Types.INTEGER yields 4.
                    int columnDataType = Presto.getType(out_data.getVarChar(),
                        m_statement.getLog());

                    switch (columnDataType)
                    {
                        case Types.ARRAY:
                            out_data.setSmallInt(Types.ARRAY);
                            break;
                        case Types.BIGINT:
                            out_data.setSmallInt(Types.BIGINT);
                            break;
                        case Types.BOOLEAN:
                            out_data.setSmallInt(Types.BOOLEAN);
                            break;
                        case Types.CHAR:
                            out_data.setSmallInt(Types.CHAR);
                            break;
                        case Types.DATE:
                            out_data.setSmallInt(Types.DATE);
                            break;
                        case Types.DECIMAL:
                            out_data.setSmallInt(Types.DECIMAL);
                            break;
                        case Types.DOUBLE:
                            out_data.setSmallInt(Types.DOUBLE);
                            break;
                        case Types.FLOAT:
                            out_data.setSmallInt(Types.FLOAT);
                            break;
                        case Types.INTEGER:
                            out_data.setSmallInt(Types.INTEGER);
                            break;
                        case Types.JAVA_OBJECT:
                            out_data.setSmallInt(Types.JAVA_OBJECT);
                            break;
                        case Types.REAL:
                            out_data.setSmallInt(Types.REAL);
                            break;
                        case Types.SMALLINT:
                            out_data.setSmallInt(Types.SMALLINT);
                            break;
                        case Types.TIME:
                            out_data.setSmallInt(Types.TIME);
                            break;
                        case Types.TIMESTAMP:
                            out_data.setSmallInt(Types.TIMESTAMP);
                            break;
                        case Types.TINYINT:
                            out_data.setSmallInt(Types.TINYINT);
                            break;
                        case Types.VARBINARY:
                            out_data.setSmallInt(Types.VARBINARY);
                            break;
                        case Types.VARCHAR:
                            out_data.setSmallInt(Types.VARCHAR);
                            break;
                    }
                }
                catch (IncorrectTypeException e)
                {
                    // An IncorrectTypeException from reading the name as VARCHAR becomes a
                    // METADATA_INCORRECT_TYPE error. The other type-derived cases below handle it
                    // the same way.
                    throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(),
                        "Incorrect data type");
                }
                break;
            case DATA_TYPE_NAME:
                // Returns the raw type name text rather than a mapped code.
                isColumnCut = m_result.getData(7, 0, -1, out_data);
                break; 
            case COLUMN_SIZE:
                try
                {
                    int columnDataType = Presto.getType(out_data.getVarChar(),
                        m_statement.getLog());

                    // Fixed sizes count the decimal digits of the largest value of the type:
                    // 9223372036854775807 has 19, 2147483647 has 10, 32767 has 5 and 127 has 3.
                    // REAL and DOUBLE use 7 and 15 significant digits, and DATE uses the 10
                    // characters of yyyy-mm-dd.
                    switch (columnDataType)
                    {
                        case Types.ARRAY:
                            out_data.setInteger(Presto.COMPLEX_LENGTH);
                            break;
                        case Types.BIGINT:
                            out_data.setInteger(19);
                            break;
                        case Types.BOOLEAN:
                            out_data.setInteger(1);
                            break;
                        case Types.CHAR:
                        case Types.VARCHAR:
                            // Starts from the VARCHAR default and switches to the CHAR default
                            // when the code is a char type. A size declared in the type name then
                            // overrides both. A result of -1 from extractCharTypeMaxSize means no
                            // size was found, so the default stays.
                            int iCharLength = Presto.VARCHAR_LENGTH;
                            
                            // Check if it is a char type
                            if (PRUtils.isCharType(columnDataType))
                            {
                                // Default length for char columns
                                iCharLength = Presto.CHAR_LENGTH;
                            }
                            
                            // Get the length if it is available
                            int iMaxAvailableLength = PRUtils.extractCharTypeMaxSize(getStringValue(7, out_data));

                            // If the column length is available, print that instead
                            if (-1 != iMaxAvailableLength)
                            {
                                iCharLength = iMaxAvailableLength;
                            }
                            out_data.setInteger(iCharLength);
                            break;
                        case Types.DATE:
                            out_data.setInteger(10);
                            break;
                        case Types.DECIMAL:
                            // Precision is parsed from the type name that out_data still holds.
                            int decimalPrecision = PRUtils.extractDecimalPrecision(out_data.getVarChar());

                            out_data.setInteger(decimalPrecision);
                            break;
                        case Types.DOUBLE:
                            out_data.setInteger(15);
                            break;
                        case Types.FLOAT:
                            out_data.setInteger(15);
                            break;
                        case Types.INTEGER:
                            out_data.setInteger(10);
                            break;
                        case Types.JAVA_OBJECT:
                            out_data.setInteger(Presto.COMPLEX_LENGTH);
                            break;
                        case Types.REAL:
                            out_data.setInteger(7);
                            break;
                        case Types.SMALLINT:
                            out_data.setInteger(5);
                            break;
                        case Types.TIME:
                            // Check if the column has a precision parameter
                            out_data.setInteger(PRUtils.extractTimeLength(out_data.getVarChar()));
                            break;
                        case Types.TIMESTAMP:
                            // Check if the column has a precision parameter
                            out_data.setInteger(PRUtils.extractTimeLength(out_data.getVarChar()));
                            break;
                        case Types.TINYINT:
                            out_data.setInteger(3);
                            break;
                        case Types.VARBINARY:
                            out_data.setInteger(Presto.BINARY_LENGTH);
                            break;
                    }
                }
                catch (IncorrectTypeException e)
                {
                    throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(),
                        "Incorrect data type");
                }
                break;
            case BUFFER_LENGTH:
                try
                {
                    int columnDataType = Presto.getType(out_data.getVarChar(),
                        m_statement.getLog());

                    // Most types report the byte size that TypeUtilities.getSizeInBytes gives for
                    // their code. CHAR and VARCHAR repeat the length logic of COLUMN_SIZE, and
                    // VARBINARY uses Presto.BINARY_LENGTH.
                    switch (columnDataType)
                    {
                        case Types.ARRAY:
                            out_data.setInteger(TypeUtilities.getSizeInBytes(Types.ARRAY));
                            break;
                        case Types.BIGINT:
                            out_data.setInteger(TypeUtilities.getSizeInBytes(Types.BIGINT));
                            break;
                        case Types.BOOLEAN:
                            out_data.setInteger(TypeUtilities.getSizeInBytes(Types.BOOLEAN));
                            break;
                        case Types.CHAR:
                        case Types.VARCHAR:
                            int iCharLength = Presto.VARCHAR_LENGTH;
                            
                            // Check if it is a char type
                            if (PRUtils.isCharType(columnDataType))
                            {
                                // Default length for char columns
                                iCharLength = Presto.CHAR_LENGTH;
                            }
                            
                            // Get the length if it is available
                            int iMaxAvailableLength = PRUtils.extractCharTypeMaxSize(getStringValue(7, out_data));

                            // If the column length is available, print that instead
                            if (-1 != iMaxAvailableLength)
                            {
                                iCharLength = iMaxAvailableLength;
                            }
                            
                            out_data.setInteger(iCharLength);
                            break; 
                        case Types.DATE:
                            out_data.setInteger(TypeUtilities.getSizeInBytes(Types.DATE));
                            break;
                        case Types.DECIMAL:
                            out_data.setInteger(38);
                            break;
                        case Types.DOUBLE:
                            out_data.setInteger(TypeUtilities.getSizeInBytes(Types.DOUBLE));
                            break;
                        case Types.FLOAT:
                            out_data.setSmallInt(TypeUtilities.getSizeInBytes(Types.FLOAT));
                            break;
                        case Types.INTEGER:
                            out_data.setSmallInt(TypeUtilities.getSizeInBytes(Types.INTEGER));
                            break;
                        case Types.JAVA_OBJECT:
                            out_data.setInteger(TypeUtilities.getSizeInBytes(Types.JAVA_OBJECT));
                            break;
                        case Types.REAL:
                            out_data.setSmallInt(TypeUtilities.getSizeInBytes(Types.REAL));
                            break;
                        case Types.SMALLINT:
                            out_data.setSmallInt(TypeUtilities.getSizeInBytes(Types.SMALLINT));
                            break;
                        case Types.TIME:
                            out_data.setInteger(TypeUtilities.getSizeInBytes(Types.TIME));
                            break;
                        case Types.TIMESTAMP:
                            out_data.setInteger(TypeUtilities.getSizeInBytes(Types.TIMESTAMP));
                            break;
                        case Types.TINYINT:
                            out_data.setSmallInt(TypeUtilities.getSizeInBytes(Types.TINYINT));
                            break;
                        case Types.VARBINARY:
                            out_data.setInteger(Presto.BINARY_LENGTH);
                            break;
                    }
                }
                catch (IncorrectTypeException e)
                {
                    throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(),
                        "Incorrect data type");
                }
                break;
            case DECIMAL_DIGITS:
                try
                {
                    // Getting the type of a column
                    if (TypeUtilities.isIntegerType(Presto.getType(out_data.getVarChar(),
                        m_statement.getLog())))
                    {
                        out_data.setInteger(0);
                    }
                    else if (TypeUtilities.isExactNumericType(Presto.getType(out_data.getVarChar(),
                        m_statement.getLog())))
                    {
                        // For exact numeric types, the scale parsed from the type name is
                        // reported.
                        int precision = PRUtils.extractDecimalScale(out_data.getVarChar());
                        out_data.setInteger(precision);
                    }
                    else if (TypeUtilities.isTimeType(Presto.getType(out_data.getVarChar(),
                        m_statement.getLog())))
                    {
                        // A null result from extractTimePrecision means no precision was found in
                        // the name, so the field is set to NULL instead of a number.
                        Short precision = PRUtils.extractTimePrecision(out_data.getVarChar());
                        
                        if (null != precision)
                        {
                            out_data.setInteger(precision.shortValue());
                        }
                        else
                        {
                            out_data.setNull(Types.SMALLINT);
                        }
                    }
                    else
                    {
                        // If there is no precision set to NULL
                        out_data.setNull(Types.SMALLINT);
                    }
                }
                catch (IncorrectTypeException e)
                {
                    throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(),
                        "Incorrect data type");
                }
                break;
            case NUM_PREC_RADIX:
                try
                {
                    // Getting the type of a column
                    if (TypeUtilities.isNumberType(Presto.getType(out_data.getVarChar(),
                        m_statement.getLog())))
                    {
                        // Number types report radix 10. The break inside try leaves the whole
                        // switch, so this case does not run on into NULLABLE.
                        out_data.setSmallInt(10);
                        break;
                    }
                    else
                    {
                        // Non-numeric columns have no radix
                        out_data.setNull(Types.SMALLINT);
                        break;
                    }
                }
                catch (IncorrectTypeException e)
                {
                    throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(),
                        "Incorrect data type");
                }   
            case NULLABLE:
                // Reads the is_nullable text from column 6 and converts it with nullable(). For
                // example, YES gives 1, NO gives 0 and any other text gives 2.
                m_result.getData(6, 0, -1, out_data);
                try
                {                    
                    out_data.setSmallInt(nullable(out_data.getVarChar()));
                }
                catch (IncorrectTypeException e)
                {
                    throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(),
                        "Incorrect data type");
                }
                break;
            case REMARKS:
                isColumnCut = m_result.getData(8, 0, -1, out_data);
                break;
            case COLUMN_DEF:
                isColumnCut = m_result.getData(5, 0, -1, out_data);
                break;
            // SQL_DATA_TYPE and SQL_DATETIME_SUB are always NULL.
            case SQL_DATA_TYPE:
                out_data.setNull(Types.SMALLINT);
                break;
            case SQL_DATETIME_SUB:
                out_data.setNull(Types.SMALLINT);
                break;                    
            case CHAR_OCTET_LENGTH:
                try
                {
                    int columnDataType = Presto.getType(out_data.getVarChar(),
                        m_statement.getLog());
                    
                    // Char, varchar and binary types each report their default Presto length;
                    // every other type gets NULL.
                    if (PRUtils.isCharType(columnDataType))
                    {
                        out_data.setInteger(Presto.CHAR_LENGTH);
                    }
                    else if (PRUtils.isVarcharType(columnDataType))
                    {
                        out_data.setInteger(Presto.VARCHAR_LENGTH);
                    }
                    else if (TypeUtilities.isBinaryType(columnDataType))
                    {
                        out_data.setInteger(Presto.BINARY_LENGTH);
                    }
                    else
                    {
                        out_data.setNull(Types.SMALLINT);
                    }
                }
                catch (IncorrectTypeException e)
                {
                    throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(),
                        "Incorrect data type");
                }
                break;
            case ORDINAL_POSITION:
                // The ordinal position is read from column 4 as a BIGINT and written back through
                // setInteger.
                m_result.getData(4, 0, -1, out_data);
                try
                {
                    out_data.setInteger(out_data.getBigIntAsLong().longValue());
                }
                catch (IncorrectTypeException e)
                {
                    throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(),
                        "Incorrect data type");
                }
                break;
            case IS_NULLABLE:
                // Returns the is_nullable text as stored, unlike NULLABLE, which maps it to a
                // code.
                isColumnCut = m_result.getData(6, 0, -1, out_data);
                break;
            case USER_DATA_TYPE:
                // USER_DATA_TYPE is always 0.
                out_data.setSmallInt(0);
                break;
            case IS_AUTOINCREMENT:
                // Not reported, always null
                out_data.setNull(Types.SMALLINT);
                break;
            case IS_GENERATEDCOLUMN:
                // Not reported, always null
                out_data.setNull(Types.SMALLINT);
                break;
            default:
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(),
                    in_columnTag.toString());
        }
        // Only the plain column reads set isColumnCut. Computed values, and the reads behind
        // NULLABLE and ORDINAL_POSITION, return false.
        return isColumnCut;
    }

    /**
     * Returns the SQL type for a column.
     * @param in_colNum The index of the column we are retrieving the type name from.
     * @param out_data The DataWrapper to obtain the type from Presto.
     * @return The column type.
     * @throws ErrorException if an invalid column number was passed in.
     */
    public int getSqlType(int in_colNum, DataWrapper out_data) throws ErrorException
    {
        // Reads the whole value of column in_colNum into out_data and leaves it there for the
        // caller. The mapped code is also stored in m_sqlType.
        m_result.getData(in_colNum, 0, -1, out_data);
        m_sqlType =  Presto.getType(out_data.getObject().toString(),
                m_statement.getLog());

        return m_sqlType;
    }

    /**
    * Returns if a column is nullable.
    * @param typeName the nullable value
    * @return int the column nullability
    */
    private int nullable(String typeName)
    {
      // Comparison is exact and case-sensitive, so yes, no or an empty string all fall through to
      // SQL_NULLABLE_UNKNOWN.
      if (typeName.equals("YES"))
      {
          return SQL_NULLABLE;
      }
      else if (typeName.equals("NO"))
      {
          return SQL_NO_NULLS;
      }
      else // Otherwise return the nullable unknown
      {
          return SQL_NULLABLE_UNKNOWN;
      }
    }
}
