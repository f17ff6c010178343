package com.brameto.presto.presto.dataengine.metadata;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.presto.dsi.exceptions.IncorrectTypeException;
import com.brameto.presto.presto.PRUtils;
import com.brameto.presto.presto.Presto;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.Map;

/**
 * Extraction of columns metadata from Presto
 */
public class PRColumnsMetadataSource extends PRQueryMetadataSource
{
    /** 
     * Nullability values reported for the NULLABLE column
     */
	private final int SQL_NO_NULLS = 0;
	private final int SQL_NULLABLE = 1;
	private final int SQL_NULLABLE_UNKNOWN = 2;

	/** SQL type of the current row's column, read from the data type column */
	private int m_sqlType; 

	
	/**
	 * Creates a new PRColumnsMetadataSource, responsible for retrieving column metadata
	 * 
	 * @param statement The parent statement responsible for this result set
	 * @param escapeChar Escape character to use in search pattern.
	 * @param identifierQuoteChar Quote character of the identifiers.
	 * @param filterAsIdentifier Whether to match the search patterns as identifiers
	 * @param searchPatterns Mapping of catalog, schema, and table identifier search patterns
	 * @throws ErrorException
	 */
	public PRColumnsMetadataSource(PRStatement statement, String escapeChar, String identifierQuoteChar, boolean filterAsIdentifier, Map<MetadataSourceColumnTag, String> searchPatterns) 
			throws ErrorException 
	{
		super(statement);

    	LogUtilities.logFunctionEntrance(statement.getLog(), statement, searchPatterns);
        String catalog, schema, table, column;
        String query = "SELECT * FROM ";
        String conditionString = "";

		schema = searchPatterns.get(MetadataSourceColumnTag.SCHEMA_NAME);
		table = searchPatterns.get(MetadataSourceColumnTag.TABLE_NAME);
		column = searchPatterns.get(MetadataSourceColumnTag.COLUMN_NAME);
		catalog = searchPatterns.get(MetadataSourceColumnTag.CATALOG_NAME);
		
		// look from information schema		
		if ( (catalog == null) || catalog.equals("") )
		{
			query = query +"\"information_schema\".\"columns\"";
		}
		
		else 
		{
			// Double embedded quotes so the catalog stays a single quoted identifier
			query = query + "\"" + catalog.replace("\"", "\"\"") + "\".\"information_schema\".\"columns\""; 
		}
		
        if ((null != schema) && !schema.equals(""))
        {
            conditionString = addRestrictionToWhereClause(conditionString, "table_schema", schema, escapeChar);
        }

        if ((null != table) && !table.equals(""))
        {
        	if (!conditionString.isEmpty())
            {
        		conditionString = conditionString + " AND ";
            }
            
            conditionString =
                addRestrictionToWhereClause(conditionString, "table_name", 
                table, escapeChar);
        }
        
        if ((null != column) && !column.equals(""))
        {
        	if (!conditionString.isEmpty())
            {
        		conditionString = conditionString + " AND ";
            }
            
            conditionString =
                addRestrictionToWhereClause(conditionString, "column_name", 
                column, escapeChar);
        }

        if (!conditionString.isEmpty())
        {
        	query = query + " WHERE ";
        }
        
        executeQuery(query+conditionString);
		
	}


	/**
	 * Returns the Metadata for the given column
	 */
    @SuppressWarnings("unused")
	@Override
	public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxLength, DataWrapper dataWrapper)
		throws ErrorException
	{
		LogUtilities.logFunctionEntrance(m_statement.getLog(), 
				columnTag, 
				offset, 
				maxLength);
		boolean result = false;
		
		// Column 7 of information_schema.columns holds the data type name
		m_sqlType = getSqlType(7, dataWrapper);
		
		switch(columnTag)
		{
			case CATALOG_NAME:
			{
				result = m_result.getData(
						MetadataUtils.PR_CATALOG_NAME_COLUMN, 
						0, -1, dataWrapper);
				break;
			}
			case SCHEMA_NAME:
			{
				result = m_result.getData(
						MetadataUtils.PR_SCHEMA_NAME_COLUMN, 0, -1, dataWrapper);
				break;
			}
			case TABLE_NAME:
			{
				result = m_result.getData(
						MetadataUtils.PR_TABLE_NAME_COLUMN, 0, -1, dataWrapper);
				break;
			}
			case COLUMN_NAME:
			{
				result = m_result.getData(
						3, 0, -1, dataWrapper);
				break;
			}
			case DATA_TYPE:
			{
				try
				{
					int columnDataType = Presto.getType(dataWrapper.getVarChar());
					switch (columnDataType)
					{
	    			case java.sql.Types.DECIMAL:
	    	    	{
	    	    		dataWrapper.setSmallInt(java.sql.Types.DECIMAL);
	    	    		break;
	    	    	}
	    			case java.sql.Types.FLOAT:
	    	    	{
	    	    		dataWrapper.setSmallInt(java.sql.Types.FLOAT);
	    	    		break;
	    	    	}
	    			case java.sql.Types.REAL:
	    	    	{
	    	    		dataWrapper.setSmallInt(java.sql.Types.REAL);
	    	    		break;
	    	    	}
		    		case java.sql.Types.DOUBLE:
		    		{
		    			dataWrapper.setSmallInt(java.sql.Types.DOUBLE);
		    			break;
		    		}
		    		case java.sql.Types.CHAR:
		    		{
		    			dataWrapper.setSmallInt(java.sql.Types.CHAR);
		    			break;
		    		}
		    		case java.sql.Types.VARCHAR:
		    		{
		    			dataWrapper.setSmallInt(java.sql.Types.VARCHAR);
		    			break;
		    		}
		    		case java.sql.Types.DATE:
		    		{
		    			dataWrapper.setSmallInt(java.sql.Types.DATE);
		    			break;
		    		}
		    		case java.sql.Types.TIMESTAMP:
		    		{
		    			dataWrapper.setSmallInt(java.sql.Types.TIMESTAMP);
		    			break;
	    			}
		    		case java.sql.Types.TIME:
		    		{
		    			dataWrapper.setSmallInt(java.sql.Types.TIME);
		    			break;
		    		}
		    		case java.sql.Types.BIGINT:
		    		{
		    			dataWrapper.setSmallInt(java.sql.Types.BIGINT);
		    			break;
		    		}
		    		case java.sql.Types.INTEGER:
		    		{
		    			dataWrapper.setSmallInt(java.sql.Types.INTEGER);
		    			break;
		    		}
					case java.sql.Types.SMALLINT:
					{
						dataWrapper.setSmallInt(java.sql.Types.SMALLINT);
						break;
					}
					case java.sql.Types.BOOLEAN:
					{
						dataWrapper.setSmallInt(java.sql.Types.BOOLEAN);
						break;
					}
					case java.sql.Types.TINYINT:
					{
						dataWrapper.setSmallInt(java.sql.Types.TINYINT);
						break;
					}
					case java.sql.Types.VARBINARY:
					{
						dataWrapper.setSmallInt(java.sql.Types.VARBINARY);
						break;
					}
					} 
				}
				catch (IncorrectTypeException e)
				{
					throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(), new String[] {"Incorrect data type"});
				}
				break;
			}
			case DATA_TYPE_NAME:
			{
				result = m_result.getData(
						7, 0, -1, dataWrapper);
				break;
			}
			case COLUMN_SIZE:
			{
				try 
				{
					int type = Presto.getType(dataWrapper.getVarChar());  
					switch (type)
					{
					case java.sql.Types.DECIMAL:
					{
						dataWrapper.setInteger(
								PRUtils.extractDecimalPrecision(dataWrapper.getVarChar()));
						break;
					}
					case java.sql.Types.FLOAT:
					{
						dataWrapper.setInteger(15);
						break;
					}
					case java.sql.Types.REAL:
					{
						dataWrapper.setInteger(7);
						break;
					}
					case java.sql.Types.DOUBLE:
					{
						dataWrapper.setInteger(15);
						break;
					}
					case java.sql.Types.VARCHAR:
					case java.sql.Types.CHAR:
					{
						int maxColumnSize = Presto.VARCHAR_LENGTH;
						if (PRUtils.isCharType(type))
						{
							maxColumnSize = Presto.CHAR_LENGTH;
						}
						
						// If our metadata specifies a column size, we will use it
				    	int size = PRUtils.extractCharTypeMaxSize(getStringValue(7, dataWrapper));
						if (Presto.PR_UNKNOWN_LENGTH != size)
						{
							maxColumnSize = size;
						}
						
						dataWrapper.setInteger(maxColumnSize);
						break;
					}
					case java.sql.Types.DATE:
					{
						dataWrapper.setInteger(10);
						break;
					}
					case java.sql.Types.TIMESTAMP:
					{
						dataWrapper.setInteger(Presto.TIMESTAMP_LENGTH);
						break;
					}
					case java.sql.Types.TIME:
					{
						dataWrapper.setInteger(Presto.TIME_LENGTH);
						break;
					}
					case java.sql.Types.BIGINT:
					{
						dataWrapper.setInteger(19);
						break;
					}
					case java.sql.Types.INTEGER:
					{
						dataWrapper.setInteger(10);
						break;
					}
					case java.sql.Types.SMALLINT:
					{
						dataWrapper.setInteger(5);
						break;
					}
					case java.sql.Types.BOOLEAN:
					{
						dataWrapper.setInteger(1);
						break;
					}
					case java.sql.Types.TINYINT:
					{
						dataWrapper.setInteger(3);
						break;
					}
					case java.sql.Types.VARBINARY:
					{
						dataWrapper.setInteger(Presto.BINARY_LENGTH);
						break;
					}
					} 
				}
				catch (IncorrectTypeException e)
				{
					throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(), new String[] {"Incorrect data type"});
				}
				break;
			}
			case BUFFER_LENGTH:
			{
				try 
				{
					int type = Presto.getType(dataWrapper.getVarChar());  
					switch (type)
					{
					case java.sql.Types.DECIMAL:
					{
						dataWrapper.setInteger(38);
						break;
					}
					case java.sql.Types.FLOAT:
					{
						dataWrapper.setSmallInt(TypeUtilities.getSizeInBytes(java.sql.Types.FLOAT));
						break;
					}
					case java.sql.Types.REAL:
					{
						dataWrapper.setSmallInt(TypeUtilities.getSizeInBytes(java.sql.Types.REAL));
						break;
					}
					case java.sql.Types.DOUBLE:
					{
						dataWrapper.setInteger(TypeUtilities.getSizeInBytes(java.sql.Types.DOUBLE));
						break;
					}
					case java.sql.Types.VARCHAR:
					case java.sql.Types.CHAR:
					{
						int maxColumnSize = Presto.VARCHAR_LENGTH;
						if (PRUtils.isCharType(type))
						{
							maxColumnSize = Presto.CHAR_LENGTH;
						}
						
						// If our metadata specifies a column size, we will use it
				    	int size = PRUtils.extractCharTypeMaxSize(getStringValue(7, dataWrapper));
						if (Presto.PR_UNKNOWN_LENGTH != size)
						{
							maxColumnSize = size;
						}

						dataWrapper.setInteger(maxColumnSize);
						break;
					}
					case java.sql.Types.DATE:
					{
						dataWrapper.setInteger(TypeUtilities.getSizeInBytes(java.sql.Types.DATE));
						break;
					}
					case java.sql.Types.TIMESTAMP:
					{
						dataWrapper.setInteger(TypeUtilities.getSizeInBytes(java.sql.Types.TIMESTAMP));
						break;
					}
					case java.sql.Types.TIME:
					{
						dataWrapper.setInteger(TypeUtilities.getSizeInBytes(java.sql.Types.TIME));
						break;
					}
					case java.sql.Types.BIGINT:
					{
						dataWrapper.setInteger(TypeUtilities.getSizeInBytes(java.sql.Types.BIGINT));
						break;
					}
					case java.sql.Types.INTEGER:
					{
						dataWrapper.setSmallInt(TypeUtilities.getSizeInBytes(java.sql.Types.INTEGER));
						break;
					}
					case java.sql.Types.SMALLINT:
					{
						dataWrapper.setSmallInt(TypeUtilities.getSizeInBytes(java.sql.Types.SMALLINT));
						break;
					}
					case java.sql.Types.BOOLEAN:
					{
						dataWrapper.setInteger(TypeUtilities.getSizeInBytes(java.sql.Types.BOOLEAN));
						break;
					}
					case java.sql.Types.TINYINT:
					{
						dataWrapper.setSmallInt(TypeUtilities.getSizeInBytes(java.sql.Types.TINYINT));
						break;
					}
					case java.sql.Types.VARBINARY:
					{
						dataWrapper.setInteger(Presto.BINARY_LENGTH);
						break;
					}
					} 
				}
				catch (IncorrectTypeException e)
				{
					throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(), new String[] {"Incorrect data type"});
				}
				break;
			}
			case DECIMAL_DIGITS:
			{
				try
				{
					if (TypeUtilities.isIntegerType(Presto.getType(dataWrapper.getVarChar())))
					{
						dataWrapper.setInteger(0);
					}
					else if (TypeUtilities.isExactNumericType(Presto.getType(dataWrapper.getVarChar())))
					{
						dataWrapper.setInteger(
								PRUtils.extractDecimalScale(dataWrapper.getVarChar()));
					}
					else
					{
						dataWrapper.setNull(java.sql.Types.SMALLINT);
					}
				}
				catch (IncorrectTypeException e)
				{
					throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(), new String[] {"Incorrect data type"});
				}
				break;
			}
			case NUM_PREC_RADIX:
			{
				try
				{
					if (TypeUtilities.isNumberType(Presto.getType(dataWrapper.getVarChar())))
						dataWrapper.setSmallInt(10);
					else
					{
						// non-numeric columns have no radix
						dataWrapper.setNull(java.sql.Types.SMALLINT);
					}
				}
				catch (IncorrectTypeException e)
				{
					throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(), new String[] {"Incorrect data type"});
				}
				break;
			}
			case NULLABLE:
			{
				m_result.getData(
						6, 0, -1, dataWrapper);
				try {
					dataWrapper.setSmallInt(nullable(dataWrapper.getVarChar()));
				} catch (IncorrectTypeException e) {
					throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(), new String[] {"Incorrect data type"});
				}
				break;
			}
			case REMARKS:
			{
				result = m_result.getData(
						8, 0, -1, dataWrapper);
				break;
			}
			case COLUMN_DEF:
			{
				result = m_result.getData(
						5, 0, -1, dataWrapper);
				break;
			}
			case SQL_DATA_TYPE:
			{
				dataWrapper.setNull(java.sql.Types.SMALLINT);
				break;
			}
			case SQL_DATETIME_SUB:
			{
				dataWrapper.setNull(java.sql.Types.SMALLINT);
				break;
			}
			case CHAR_OCTET_LENGTH:
			{
				try
				{
					int type = Presto.getType(dataWrapper.getVarChar());
					// If not char or binary type, set to null
					
					if (PRUtils.isCharType(type))
					{
						dataWrapper.setInteger(Presto.CHAR_LENGTH);
					}
					
					else if (PRUtils.isVarcharType(type)) 
					{
						dataWrapper.setInteger(Presto.VARCHAR_LENGTH);
					}
					
					else if (TypeUtilities.isBinaryType(type))
					{
						dataWrapper.setInteger(Presto.BINARY_LENGTH);
					}
					else
					{
						dataWrapper.setNull(java.sql.Types.SMALLINT);
					}

				}
				catch (IncorrectTypeException e)
				{
					throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(), new String[] {"Incorrect data type"});
				}
				
				break;
			}
			case ORDINAL_POSITION:
			{
				m_result.getData(4, 0, -1, dataWrapper);
				try {
					dataWrapper.setInteger(dataWrapper.getBigIntAsLong());
				} catch (IncorrectTypeException e) {
					throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_INCORRECT_TYPE.name(), new String[] {"Incorrect data type"});
				}
				break;
			}
			case IS_NULLABLE:
			{
				result = m_result.getData(
						6, 0, -1, dataWrapper);
				break;
			}
			case USER_DATA_TYPE:
			{
				dataWrapper.setSmallInt(0);

				break;
			}
			case IS_AUTOINCREMENT:
			{
				// Autoincrement not supported : Return Null
				dataWrapper.setNull(java.sql.Types.SMALLINT);
				break;
			}
			case IS_GENERATEDCOLUMN:
			{
				// Generated column not supported : Return Null
				dataWrapper.setNull(java.sql.Types.SMALLINT);
				break;
			}
			default:
				throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[] {columnTag.toString()});
		}
		return result;
	}


	/**
	 * Get the SQL type of the given column
	 * 
	 * @param columnIndex column to get SQL type of
	 * @param dataWrapper
	 * @return
	 * @throws ErrorException
	 */
	public int getSqlType(int columnIndex, DataWrapper dataWrapper) throws ErrorException{
		m_result.getData(columnIndex, 0, -1, dataWrapper);
		m_sqlType = Presto.getType(dataWrapper.getObject().toString());
		return m_sqlType;
	}

	/**
	 * Converts a YES/NO nullability string into the nullability value for metadata
	 * 
	 * @param val Value to check
	 * @return int to use for metadata
	 */
	private int nullable(String val) 
	{
		if(val.equals("YES"))
			return SQL_NULLABLE;
		else if(val.equals("NO"))
			return SQL_NO_NULLS;
		
		return SQL_NULLABLE_UNKNOWN;
	}
	
	
}
