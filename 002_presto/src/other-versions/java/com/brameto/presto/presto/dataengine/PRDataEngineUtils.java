package com.brameto.presto.presto.dataengine;

import com.brameto.presto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.presto.dsi.exceptions.DefaultParamException;
import com.brameto.presto.dsi.exceptions.IncorrectTypeException;
import com.brameto.presto.dsi.exceptions.ParamAlreadyPushedException;
import com.brameto.presto.jdbc42.internal.apache.commons.codec.binary.Hex;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.exceptions.ErrorException;
import com.brameto.presto.support.exceptions.GeneralException;

import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static methods used by the Presto Data Engine Classes.
 */

public class PRDataEngineUtils
{
    public static final String PR_CAST_STR = "cast(";
    /**
     * The maximum character length up to which string parameters are cast
     * to CHAR(n).
     */
    public static final int PR_CHAR_MAX_SIZE = 255;
    
    // The max and min value of the tinyint type in Presto.
    public static final int PR_TINYINT_MAX_VALUE                = 127;
    public static final int PR_TINYINT_MIN_VALUE                = -128;

    // The max and min value of the smallint type in Presto.
    public static final int PR_SMALLINT_MAX_VALUE                = 32767;
    public static final int PR_SMALLINT_MIN_VALUE                = -32768;

    // The max and min value of the integer type in Presto.
    public static final int PR_INTEGER_MAX_VALUE                = 2147483647;
    public static final int PR_INTEGER_MIN_VALUE                = -2147483648;

    
    /**
     * This method constructs a comma-separated parameter list from the input
     * values of the execution contexts. This method should not return
     * strings in DSI format.
     *
     * @param in_contexts - all of the execution contexts for a
     *      query/storedProcedure.
     * @param in_settings - the settings holding the server capabilities.
     * @return The string of the parameter list.
     */
    protected static String constructParameterList(
            ExecutionContexts in_contexts, Settings in_settings)
    throws ErrorException
    {
        StringBuilder parameterList = new StringBuilder();
        
        // Parameters must be added in the correct order when constructing the
        // sql command. Therefore, add them to a map here, then iterate through
        // to make sure they are in the correct order.
        Map<Integer, ParameterInputValue> orderedParams = 
                new HashMap<Integer,ParameterInputValue>();

        // Iterate through each context.
        Iterator<ExecutionContext> contextIterator = 
                in_contexts.contextIterator();
        // Inputs from all contexts go into one map keyed by parameter number, so a number seen
        // again replaces the earlier value.
        while(contextIterator.hasNext())
        {
            ExecutionContext context = contextIterator.next();

            // Iterate through each input.
            for (int i=0; i< context.getInputs().size(); i++)
            {
                ParameterInputValue inputValue = context.getInputs().get(i);
                orderedParams.put(
                        inputValue.getMetadata().getParameterNumber(),
                        inputValue);
            }
        }

        // Values are looked up by position 1 to size, so parameter numbers must run from 1 to n
        // with no gaps. Each value after the first is preceded by a comma and a space.
        for(int i=1;i<=orderedParams.size(); i++)
        {
            if(0 != parameterList.length())
            {
                parameterList.append(", ");
            }

            ParameterInputValue inputValue = orderedParams.get(i);

            try
            {
                // Null values are written as the bare SQL null, with no cast or type, whatever the
                // client type.
                if (inputValue.getData().isNull())
                {
                    parameterList.append("null");
                }
                else
                {
                    // The data string has the form "<sql type>|<value>".
                    String inputValStr = inputValue.getData().toString();
                    // Only the first '|' separates type from value, so a value that itself
                    // contains '|' is kept whole.
                    int separatorIndex = inputValStr.indexOf("|");
                    int clientType = Integer.parseInt(
                        inputValStr.substring(0, separatorIndex));
                    String data = inputValStr.substring(
                        separatorIndex + 1);

                    switch (clientType)
                    {
                        case Types.BIGINT:
                        case Types.TINYINT:
                        case Types.INTEGER:
                        case Types.SMALLINT:
                            {
                                // With cast support the value is cast to the narrowest integral
                                // type that holds it. Without it the digits are written unquoted
                                // and untyped.
                                if (in_settings.m_serverCapabilities.
                                        isCastSupported())
                                {
                                    parameterList.append(buildParam(
                                        data,
                                        determineIntegralType(data),
                                        false,
                                        in_settings.m_serverCapabilities.
                                            isCastSupported()));
                                }
                                else
                                {
                                    parameterList.append(data);
                                }
                            }
                        break;
                        case Types.VARBINARY:
                        {
                            // Built from the raw bytes, not from the data string. For example,
                            // bytes 0x0A and 0xFF become X'0aff'.
                            byte[] binaryData =
                                inputValue.getData().getVarBinary();
                            // the bytes as they are, in a hexadecimal literal
                            parameterList.append(
                                "X'" + Hex.encodeHexString(binaryData) + "'");
                        }
                        break;
                        case Types.LONGNVARCHAR:
                        case Types.NCHAR:
                        case Types.NVARCHAR:
                        case Types.VARCHAR:
                        case Types.LONGVARCHAR:
                        case Types.CHAR:
                        {
                                // The CHAR length is taken before quotes are doubled, so it is the
                                // length of the value itself: it's gives cast('it''s' as CHAR(4)).
                                int valueSize = data.length();
                                // Doubling each single quote keeps the whole value inside one SQL
                                // string literal.
                                String strValue =  
                                    data.replaceAll("'","''");
                                
                                // String values up to the char max size are
                                // cast to CHAR(n) when the server supports
                                // cast; longer values are sent as plain
                                // quoted literals.
                                if (PR_CHAR_MAX_SIZE >= valueSize && 
                                        in_settings.m_serverCapabilities.
                                        isCastSupported())
                                {
                                    parameterList.append(buildParam(
                                        strValue,
                                        "CHAR(" + valueSize + ")",
                                        true,
                                        in_settings.m_serverCapabilities.
                                            isCastSupported()));
                                }
                                else
                                {
                                    parameterList.append(
                                            "'" + strValue + "'");
                                }
                            
                        }
                        break;
                        case Types.DECIMAL:
                        case Types.NUMERIC:
                        {
                            // Precision counts every character except the period, and scale counts
                            // the characters after it. 123.45 gives DECIMAL(5,2); 100 gives
                            // DECIMAL(3,0).
                            int periodIndex = data.indexOf(".");
                            int precision = data.length();
                            int scale = 0;
                            
                            // calculating the precision and scale
                            if (-1 != periodIndex)
                            {
                                scale = data.substring(periodIndex + 1).length();
                                precision = precision - 1;
                            }
                            
                            if (in_settings.m_serverCapabilities.
                                    isCastSupported())
                            {
                                parameterList.append(buildParam(
                                    data.replaceAll("'", "''"),
                                    "DECIMAL(" + precision + "," + scale + ")",
                                    false,
                                    in_settings.m_serverCapabilities.
                                        isCastSupported()));
                            }
                            else
                            {
                                // Without cast support this becomes a literal such as DECIMAL
                                // '123.45', carrying no precision or scale.
                                parameterList.append(buildParam(
                                    data.replaceAll("'", "''"),
                                    "DECIMAL",
                                    false,
                                    in_settings.m_serverCapabilities.
                                        isCastSupported()));
                            }
                        }
                        break;
                        case Types.DOUBLE:
                        {
                            // Unquoted under cast, as in cast(1.5 as DOUBLE); without cast it
                            // becomes DOUBLE '1.5'.
                            parameterList.append(buildParam(
                                data.replaceAll("'", "''"),
                                "DOUBLE",
                                false,
                                in_settings.m_serverCapabilities.
                                    isCastSupported()));
                        }
                        break;
                        case Types.BOOLEAN:
                            {
                            parameterList.append(buildParam(
                                data.replaceAll("'", "''"),
                                "BOOLEAN",
                                true,
                                in_settings.m_serverCapabilities.
                                    isCastSupported()));
                            }
                        break;
                        case Types.DATE:
                            {
                            parameterList.append(buildParam(
                                data.replaceAll("'", "''"),
                                "DATE",
                                true,
                                in_settings.m_serverCapabilities.
                                    isCastSupported()));
                            }
                        break;
                        case Types.FLOAT:
                        case Types.REAL:
                        {
                            // REAL is used only when the server reports support for it; otherwise
                            // the same value is sent as FLOAT.
                            if (in_settings.m_serverCapabilities.
                                    isRealTypeSupported())
                            {
                                parameterList.append(buildParam(
                                    data.replaceAll("'", "''"),
                                    "REAL",
                                    true,
                                    in_settings.m_serverCapabilities.
                                        isCastSupported()));
                            }
                            else
                            {
                                parameterList.append(buildParam(
                                    data.replaceAll("'", "''"),
                                    "FLOAT",
                                    true,
                                    in_settings.m_serverCapabilities.
                                        isCastSupported()));
                            }
                        }
                        break;
                        case Types.TIME:
                        {
                            parameterList.append(buildParam(
                                data.replaceAll("'", "''"),
                                "TIME",
                                true,
                                in_settings.m_serverCapabilities.
                                    isCastSupported()));
                        }
                        break;
                        case Types.TIMESTAMP:
                        {
                            parameterList.append(buildParam(
                                data.replaceAll("'", "''"),
                                "TIMESTAMP",
                                true,
                                in_settings.m_serverCapabilities.
                                    isCastSupported()));
                        }
                        break;
                        default:
                            // Any other client type is rejected, and the message names the
                            // parameter's type.
                            throw PRDriver.s_PRMessages.createGeneralException(
                                PRMessageKey.PARAMETER_TYPE_NOT_SUPPORTED_ERR.
                                    name(),
                                inputValue.getMetadata().
                                    getTypeMetadata().getTypeName());
                    }
                }
            }
            catch(ParamAlreadyPushedException e)
            {
                // Each DSI parameter exception is rewrapped as a GeneralException with error code
                // 0, keeping the original as its cause.
                throw new GeneralException(e.getLocalizedMessage(), 0, e);
            }
            catch(DefaultParamException e)
            {
                throw new GeneralException(e.getLocalizedMessage(), 0, e);
            }
            catch (IncorrectTypeException e)
            {
                throw new GeneralException(e.getLocalizedMessage(), 0, e);
            }
        }
        return parameterList.toString();
    }
    
    /**
     * Builds a parameter string using the data provided. 
     * 
     * @param data
     *            The data that is used to build the parameter string 
     * @param dataType
     *            The data type that the data belongs to
     * @param hasQuote
     *            This flag is used to specify whether the data string should 
     *            have quotes around the data string
     * @param isCastSupport
     *            Whether the server supports cast; if not, the data is
     *            written as a typed literal
     * 
     * @return The string that is built based on the parameters. It should not 
     *         be in DSI format's string.
     */
    @SuppressWarnings("unused")
    protected static String buildParam(
            String data, String dataType, boolean hasQuote, boolean isCastSupport)
    {
        String paramStr = "";
        // With cast support the result is cast('x' as DATE) when quoted or cast(5 as TINYINT) when
        // not. Without it the form is always <type> '<data>', such as DOUBLE '1.5', so hasQuote
        // then has no effect.
        if (isCastSupport)
        {
        	if (hasQuote)
            {
                paramStr = "cast('" + data + "' as " + dataType + ")";
            }
            else
            {
                paramStr = "cast(" + data + " as " + dataType + ")";
            }
        }
        else
        {
        	paramStr = dataType + " '" + data + "'";
        }
        
        return paramStr;
    }
    
    /** Determines the type name that should be used for the data passed in.
     * 
     * @param data
     *              The string representation of an integral value
     *              
     * @return The smallest integral type name that holds the data. It 
     *         should not be in DSI format.
     */
    protected static String determineIntegralType(String data)
    {
        String typeName = "";
        // Long.parseLong throws NumberFormatException for text that is not a whole number or lies
        // beyond the long range.
        long longData = Long.parseLong(data);
 
        // The narrowest range that holds the value wins. For example, 100 gives TINYINT, 200 gives
        // SMALLINT, 40000 gives INTEGER and 3000000000 gives BIGINT.
        if (PR_TINYINT_MAX_VALUE >= longData && 
        		PR_TINYINT_MIN_VALUE <= longData)
        {
            typeName = "TINYINT";
        }
        else if (PR_SMALLINT_MAX_VALUE >= longData &&
        		PR_SMALLINT_MIN_VALUE  <= longData)
        {
            typeName = "SMALLINT";
        }
        else if (PR_INTEGER_MAX_VALUE >= longData && 
        		PR_INTEGER_MIN_VALUE <= longData)
        {
            typeName = "INTEGER";
        }
        else
        {
            typeName = "BIGINT";
        }
        return typeName;
    }
  
    
}
