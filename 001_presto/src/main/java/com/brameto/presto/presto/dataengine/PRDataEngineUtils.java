/*
 * Turns bound statement parameters into the comma-separated SQL literal text sent to the server,
 * ordered by parameter number. constructParameterList gathers the inputs of every execution
 * context, splits each encoded value of the form "sqlType|text", and picks a literal form per
 * type. Most types go through addLiteralToParams, which quotes or casts through buildParam
 * according to the server capability flags in Settings. Maps, rows and object arrays are rendered
 * recursively by parseMapObjectToString, with constructRowCasting deriving the row's type text and
 * getSQLType mapping a Java class to a java.sql.Types code. convertStringToSQLType goes the other
 * way, parsing text into a Java value by type name.
 */
package com.brameto.presto.presto.dataengine;

import com.brameto.presto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.presto.dsi.dataengine.utilities.TimeTz;
import com.brameto.presto.dsi.dataengine.utilities.TimestampTz;
import com.brameto.presto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.presto.dsi.exceptions.DefaultParamException;
import com.brameto.presto.dsi.exceptions.IncorrectTypeException;
import com.brameto.presto.dsi.exceptions.ParamAlreadyPushedException;
import com.brameto.presto.jdbc.dataengine.ArrayParamParser;
import com.brameto.presto.jdbc42.internal.apache.commons.codec.binary.Hex;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;
import com.brameto.presto.support.exceptions.GeneralException;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds no state besides constants, so every method depends only on its arguments and the Settings
 * capability flags passed in.
 */
public class PRDataEngineUtils {
    /**
     * Same opening text that buildParam writes at the start of a CAST expression.
     */
    public static final String PR_CAST_STR = "cast(";

    // Longest string that is still sent as a CHAR cast.
    public static final int PR_CHAR_MAX_SIZE = 255;
    /**
     * Inclusive bounds used by determineIntegralType to pick the narrowest integral cast; for
     * example, 127 stays TINYINT while 128 becomes SMALLINT.
     */
    public static final int PR_TINYINT_MAX_VALUE = 127;
    public static final int PR_TINYINT_MIN_VALUE = -128;
    public static final int PR_SMALLINT_MAX_VALUE = 32767;
    public static final int PR_SMALLINT_MIN_VALUE = -32768;
    public static final int PR_INTEGER_MAX_VALUE = 2147483647;
    public static final int PR_INTEGER_MIN_VALUE = -2147483648;

    /**
     * Builds one literal per parameter, joined with ", ", for parameters 1 to n. A NULL value
     * becomes the word null. Failures raised while reading a parameter are rethrown as
     * GeneralException.
     */
    protected static String constructParameterList(ExecutionContexts in_parameterContexts,
            Settings in_driversettings,
            ILogger in_log) throws ErrorException {
        LogUtilities.logFunctionEntrance(in_log);
        // Array elements are rendered through addLiteralToParams with the same settings and
        // logger, so they follow the same quoting and cast rules as scalar parameters.
        ArrayParamParser parser = new ArrayParamParser() {
            @Override
            public String getLiteral(Object arrayVal, short sqlType) throws ErrorException {
                return addLiteralToParams(arrayVal, sqlType, in_driversettings, in_log).toString();
            }
        };
        // StringBuilder to build a parameter list
        StringBuilder ret = new StringBuilder();

        // All contexts and their inputs are accessible with enumerators. Since
        // this engine only handles one context at a time, we use a Hash Map to
        // present the inputs in an ordered way.
        HashMap<Integer, ParameterInputValue> paramOrder = new HashMap<Integer, ParameterInputValue>();
        // Inputs from all contexts are keyed by parameter number; if two inputs share a number,
        // the one read later replaces the earlier one.
        Iterator<ExecutionContext> it = in_parameterContexts.contextIterator();

        // Iterate through all contexts
        while (it.hasNext()) {
            ExecutionContext contextWrapper = it.next();
            for (int i = 0; i < contextWrapper.getInputs().size(); i++) {
                ParameterInputValue input = contextWrapper.getInputs().get(i);
                paramOrder.put(input.getMetadata().getParameterNumber(), input);
            }
        }

        // Concatenate into the return value
        for (int i = 1; i <= paramOrder.size(); i++) {
            // The loop over i from 1 to paramOrder.size() expects parameter numbers to run 1..n
            // with no gaps, because each number is looked up directly in the map.
            if (0 != ret.length()) {
                // if there are more parameters than one, add ", " in between.
                ret.append(", ");
            }

            // Grab the input of parameter specified by i.
            ParameterInputValue inputValue = paramOrder.get(i);

            try {
                // Write the literal null for a NULL value
                if (inputValue.getData().isNull()) {
                    ret.append("null");
                } else {
                    // Get encoded input value
                    String inputValStr = inputValue.getData().toString();

                    // The text before the first '|' of the encoded value is
                    // the sqlType.
                    String sqlTypevalStr;
                    // The encoded value must contain a '|'. For "12|abc", sqlType is 12
                    // (Types.VARCHAR) and inputParam is "abc".
                    int dataTypeLocationInParamStr = inputValStr.indexOf("|");
                    int sqlType = Integer.parseInt(inputValStr.substring(0, dataTypeLocationInParamStr));
                    String inputParam = inputValStr.substring(dataTypeLocationInParamStr + 1);
                    // construct parameter literal accordingly

                    // The char representation of hexadecimal numbers is used as
                    // the encoding of binary data.
                    switch (sqlType) {
                    case Types.VARCHAR:
                    case Types.CHAR:
                    case Types.LONGNVARCHAR:
                    case Types.NCHAR:
                    case Types.NVARCHAR:
                    case Types.LONGVARCHAR:
                        // For this case, the parameter value read is a string.
                        // Use ' to quote the value and replace ' with '' if any inside the string.
                        sqlTypevalStr = inputParam;
                        // The length is taken before quotes are doubled, so the declared size
                        // counts the characters of the value itself; "it's" gives length 4 and
                        // cast('it''s' as VARCHAR(4)) when cast is supported.
                        int length = sqlTypevalStr.length();
                        sqlTypevalStr = sqlTypevalStr.replaceAll("'", "''");

                        // Every character type is handled alike here. It becomes a VARCHAR(n)
                        // literal if the server coerces varchar to char, otherwise a CHAR(n) cast
                        // when the value has at most 255 characters and cast is supported,
                        // otherwise a plain quoted string.
                        if(in_driversettings.m_serverCapabilities.isVarcharToCharCoercionSupported()) {
                            ret.append(buildParam(sqlTypevalStr, "VARCHAR(" + length + ")", true, in_driversettings.m_serverCapabilities.isCastSupported()));
                        } else if (PR_CHAR_MAX_SIZE >= length && in_driversettings.m_serverCapabilities.isCastSupported()) {
                            ret.append(buildParam(sqlTypevalStr, "CHAR(" + length + ")", true, in_driversettings.m_serverCapabilities.isCastSupported()));
                        } else {
                            ret.append("'" + sqlTypevalStr + "'");
                        }
                        break;

                    case Types.TINYINT:
                    case Types.BIGINT:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                        // Without cast support the number is written bare. Otherwise the cast type
                        // comes from the value's range, not from the declared type, so a BIGINT
                        // parameter holding 300 becomes cast(300 as SMALLINT).
                        if (!in_driversettings.m_serverCapabilities.isCastSupported()) {
                            ret.append(inputParam);
                            break;
                        }
                        // Cast to the smallest integral type that holds the value
                        ret.append(buildParam(inputParam, determineIntegralType(inputParam), false, in_driversettings.m_serverCapabilities.isCastSupported()));
                        break;

                    case Types.TIME:
                        // The millisecond field is read through a Calendar in the default time
                        // zone and appended zero-padded to three digits. With inputParam 12:30:45
                        // and 5 ms, the result is cast('12:30:45.005' as TIME).
                        Time time = inputValue.getData().getTime();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(time.getTime());
                        int millisecond = cal.get(Calendar.MILLISECOND);
                        ret.append(buildParam(inputParam + "." + String.format("%03d", millisecond), "TIME", true, in_driversettings.m_serverCapabilities.isCastSupported()));
                        break;

                    case Types.VARBINARY:
                        // Binary values use the raw bytes from the data rather than the encoded
                        // text, so they can be hex-encoded.
                        ret.append(addLiteralToParams(inputValue.getData().getVarBinary(), sqlType, in_driversettings, in_log));
                        break; 
                        
                    case Types.ARRAY:
                        // The parser writes the array using the "array" keyword and turns each
                        // element into text through the getLiteral override above.
                        ret.append(parser.arrayParamtoString(inputValue.getData().getArray(), "array"));
                        break;
                   
                    case Types.JAVA_OBJECT:
                        // A String object is read as a UUID, IPADDRESS or IPPREFIX literal. Any
                        // other object is rendered as a map, row, array or scalar.
                        Object javaObj = inputValue.getData().getObject();
                        String outVal; 
                        if (Types.VARCHAR == getSQLType(javaObj, in_log)) {
                           outVal = addLiteralToJavaObject(javaObj.toString());
                        } else {
                           String rowPrefix = "";
                           outVal = parseMapObjectToString(javaObj, rowPrefix, in_driversettings, in_log);
                        }
                        ret.append(outVal);
                        break;
                       
                    default:
                        // All other types, such as DECIMAL, BOOLEAN, DATE and TIMESTAMP, are
                        // rendered from the text after the '|'.
                        ret.append(addLiteralToParams(inputParam, sqlType, in_driversettings, in_log));
                        break;
                    }
                }
            } catch (ParamAlreadyPushedException e) {
                // Each of the three parameter exceptions is wrapped in a GeneralException with
                // code 0, keeping the original as the cause.
                throw new GeneralException(e.getLocalizedMessage(), 0, e);
            } catch (DefaultParamException e) {
                throw new GeneralException(e.getLocalizedMessage(), 0, e);
            } catch (IncorrectTypeException e) {
                throw new GeneralException(e.getLocalizedMessage(), 0, e);
            }
        }
        return ret.toString();
    }

    private static String addLiteralToJavaObject(String obj) throws ErrorException {
        String ret = ""; 
        // hex digit groups separated by four '-'
        if (Pattern.matches("([a-fA-F0-9]+\\-){4}[a-fA-F0-9]+", obj)) {
           ret = "UUID'" + obj + "'";
        }
        // for IPADDRESS in IPv4
        else if (Pattern.matches("(\\d{1,3}\\.){3}\\d{1,3}", obj) 
                 // for IPADDRESS in IPv6
                 || Pattern.matches("[a-fA-F0-9:]*::[a-fA-F0-9:]*", obj)
                 || Pattern.matches("([a-fA-F0-9]{1,4}:){7}[a-fA-F0-9]{1,4}", obj)) {
           ret = "IPADDRESS" + "'" + obj + "'";
        }
        // for IPPREFIX in IPv4
        else if (Pattern.matches("(\\d{1,3}\\.){3}\\d{1,3}\\/\\d{1,2}", obj) 
                 // for IPPREFIX in IPv6
                 || Pattern.matches("[a-fA-F0-9:]*::[a-fA-F0-9:]*\\/\\d{1,3}", obj)
                 || Pattern.matches("([a-fA-F0-9]{1,4}:){7}[a-fA-F0-9]{1,4}\\/\\d{1,3}", obj)) {
           ret = "IPPREFIX" + "'" + obj + "'";
        } else {
           throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.INVALID_JAVAOBJECT.name());
        }
        
        return ret; 
    }

    /**
     * Renders nested values recursively. LinkedHashMap is tested before HashMap because it is a
     * subclass; a LinkedHashMap becomes row(...), any other HashMap becomes
     * map(array[keys],array[values]), an Object[] becomes array[...], and anything else becomes a
     * scalar literal.
     */
    private static String parseMapObjectToString(Object value, String rowPrefix, Settings in_driversettings, ILogger in_log) throws ErrorException {
       LogUtilities.logFunctionEntrance(in_log);
        String ret = "";
        if (value instanceof LinkedHashMap) {
            String rowCasting = "";
            // The prefix is written only at this level; nested values are rendered with an empty
            // prefix, since parsedVal is always "".
            ret += rowPrefix + "row(";
            for (Iterator<Map.Entry<Object, Object>> it = ((HashMap<Object, Object>)value).entrySet().iterator(); it.hasNext();) {
                String parsedVal = "";
                Map.Entry<Object, Object> curRow = it.next();
                // The field value becomes part of row(...), while the key is used only for the
                // row's type text in rowCasting.
                ret += parseMapObjectToString(curRow.getValue(), parsedVal, in_driversettings, in_log);
                
                // row casting 
                String key = "";
                // A null or empty key gives an unnamed field, so only its type is written in the
                // cast.
                if (null != curRow.getKey()) {
                   key = curRow.getKey().toString();
                }
                if (0 == key.length()) {
                   rowCasting += constructRowCasting(curRow.getValue(), in_log);
                } else {
                   rowCasting += quoteFieldName(key) + " " + constructRowCasting(curRow.getValue(), in_log);
                }
                 
                if (it.hasNext()) {
                    ret += ",";
                    rowCasting += ",";
                }
            }
            ret += ")";
            // With the flag set, a LinkedHashMap {a=1} becomes cast( row(<literal of 1>) as
            // row("a" <type of 1>) ). Without the flag, the bare row(...) is returned.
            if (in_driversettings.m_serverCapabilities.castRowDataType()) {
               ret = "cast( " + ret + " as row(" + rowCasting + ") )";
            }
        } 
        else if (value instanceof HashMap) {
            ret += rowPrefix + "map(";
            String keys = "";
            String elements = "";
            // Keys and values are appended in the same pass, so the i-th key pairs with the i-th
            // value. An empty map gives map(array[],array[]).
            for (Iterator<Map.Entry<Object, Object>> it = ((HashMap<Object, Object>)value).entrySet().iterator(); it.hasNext();) {
                Map.Entry<Object, Object> curMapElement = it.next();
                keys += parseMapObjectToString(curMapElement.getKey(), "", in_driversettings, in_log);
                elements += parseMapObjectToString(curMapElement.getValue(), "", in_driversettings, in_log);
                if (it.hasNext()) {
                    keys += ",";
                    elements += ",";
                }
            }
            ret += "array[" + keys + "],array[" + elements + "])";
        }
        else if (value instanceof Object[]) {
            String arr = ""; 
            for (int i = 0; i < ((Object[])value).length; i++) {
                arr += parseMapObjectToString(((Object[])value)[i], rowPrefix, in_driversettings, in_log) + ",";
            }
            // Drops the trailing comma; Math.max keeps an empty array at "array[]". Here the
            // prefix is passed to each element as well as written before the array.
            ret += rowPrefix + "array[" + arr.substring(0, Math.max(0, arr.length() - 1)) + "]";
        }
        else {
            // Scalars get their SQL type from their Java class, so an Integer 7 follows the
            // INTEGER rules of addLiteralToParams.
            ret = rowPrefix + addLiteralToParams(value, getSQLType(value, in_log), in_driversettings, in_log).toString();
        }
        
        return ret;
   }

   /**
    * Produces the type text used in a row cast. Arrays and maps are typed from a single element or
    * entry, and empty ones use UNKNOWN in place of the element types.
    */
   private static String constructRowCasting(Object curRowObject, ILogger in_log) {
       LogUtilities.logFunctionEntrance(in_log, curRowObject);
       int sqlType = getSQLType(curRowObject, in_log);
       // Array Type
       if (Types.ARRAY == sqlType) {
          // The elements of an empty array have no type to cast to
          if (0 == ((Object[])curRowObject).length) {
             return "ARRAY(UNKNOWN)";
          }
          // Only element 0 is inspected, so every element is assumed to share its type; new
          // Object[]{1, 2} gives ARRAY(...) around the type of 1.
          return "ARRAY(" + constructRowCasting(((Object[])curRowObject)[0], in_log) +")";
       }
       // MAP or ROW Type
       else if (Types.JAVA_OBJECT == sqlType) {
          // ROW Type
          if (curRowObject instanceof LinkedHashMap) {
             String rowCastings = ""; 
             // Fields are visited in the map's insertion order, each name quoted through
             // quoteFieldName and followed by its recursively built type.
             for (Object concreteKey : ((HashMap<Object, Object>)curRowObject).keySet()) {
                rowCastings += quoteFieldName(String.valueOf(concreteKey)) + " " + 
                               constructRowCasting(((LinkedHashMap<Object, Object>)curRowObject).get(concreteKey), in_log) + ",";
             }
             // Removes the trailing comma. The map needs at least one field; with none,
             // substring(0, -1) throws StringIndexOutOfBoundsException.
             return "ROW(" + rowCastings.substring(0, rowCastings.length() - 1) + ")";
          }
          // MAP Type 
          else if (curRowObject instanceof HashMap) {
             if (((HashMap<Object, Object>)curRowObject).isEmpty()) {
                return "MAP(UNKNOWN,UNKNOWN)";
             }
             // The first key and value come from HashMap iteration order, which does not follow
             // insertion order, so all keys and all values are expected to share one type each.
             Object concreteKey = ((HashMap<Object, Object>)curRowObject).keySet().toArray()[0];
             Object concreteValue = ((HashMap<Object, Object>)curRowObject).values().toArray()[0];
             return "MAP(" + constructRowCasting(concreteKey, in_log) + "," 
                           + constructRowCasting(concreteValue, in_log) + ")";
          }
       }
       
       // Keeps only the text after the last '_' of the type name; a name without '_' gives
       // lastIndexOf -1 and is kept whole.
       String typeName = TypeUtilities.sqlTypeToString((short) sqlType);
       typeName = typeName.substring(typeName.lastIndexOf('_') + 1);
       // Decimal Type
       if (Types.DECIMAL == sqlType) {
          // The precision counts every character except the decimal point, and the scale counts
          // the digits after it. "123.45" has length 6, scale 2 and precision 5, giving
          // DECIMAL(5,2); a leading minus sign is counted too.
          String decimalAsString = curRowObject.toString();
          int locationOfDecimalPoint = decimalAsString.indexOf(".");
          int precision = decimalAsString.length();
          int scale = 0;
          if (-1 != locationOfDecimalPoint) {
             scale = decimalAsString.substring(locationOfDecimalPoint + 1).length();
             precision--; // get rid of the decimal point as a char
          }
          typeName = typeName + "(" + precision + "," + scale + ")";
       }
       
       return typeName;
   }

    // Write a row field name as a delimited identifier; an empty name is left as is.
    private static String quoteFieldName(String name) {
        // Embedded double quotes are doubled, so my"col becomes "my""col".
        if (0 == name.length()) {
            return name;
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Matches exact classes only, so subclasses fall through to ARRAY or JAVA_OBJECT; a
     * LinkedHashMap, for example, yields JAVA_OBJECT. Short maps to TINYINT, matching
     * convertStringToSQLType, which returns a Short for tinyint. Calling getClass() makes a null
     * argument throw NullPointerException.
     */
    public static int getSQLType(Object obj, ILogger in_log) {
       LogUtilities.logFunctionEntrance(in_log);
       int ret; 
       Class<?> objClass = obj.getClass();
       if (objClass == Integer.class) {
          ret = Types.INTEGER;
       } 
       else if (objClass == BigDecimal.class) {
          ret = Types.DECIMAL;
       } 
       else if (objClass == Boolean.class) {
          ret = Types.BOOLEAN;
       } 
       else if (objClass == Short.class) {
          ret = Types.TINYINT;
       } 
       else if (objClass == BigInteger.class || objClass == Long.class) {
          ret = Types.BIGINT;
       } 
       else if (objClass == Float.class) {
          ret = Types.REAL;
       } 
       else if (objClass == Double.class) {
          ret = Types.DOUBLE;
       } 
       else if (objClass == Date.class || objClass == java.util.Date.class) {
          ret = Types.DATE;
       } 
       else if (objClass == Time.class || objClass == TimeTz.class) {
          ret = Types.TIME;
       } 
       else if (objClass == Timestamp.class || objClass == TimestampTz.class) {
          ret = Types.TIMESTAMP;
       } 
       else if (objClass == byte[].class || objClass == ByteArrayInputStream.class) {
          ret = Types.VARBINARY;
       } 
       else if (objClass == String.class) {  // when sending in string literals, coming in as varchars
          ret = Types.VARCHAR;
       } 
       else if (objClass == Character.class) {
          ret = Types.CHAR;
       } 
       // for simplicity, we ignore the element's java type in its parent java type, 
       // e.g ignore the parent java type in any cases involving ArrayList<>[] or 
       // ArrayList<> or Set or Set<>[].
       else if (objClass.getName().startsWith("[")) {
          // byte[] is tested earlier, so it stays VARBINARY even though its class name "[B" also
          // starts with '['.
          ret = Types.ARRAY;
       } 
       else {
          ret = Types.JAVA_OBJECT;
       }

       return ret;
    }

    // Build the literal for a value of the given SQL type, quoted or cast
    // as the server supports.
    private static StringBuilder addLiteralToParams(Object unParsedVal, int sqlType, Settings in_driversettings, ILogger in_log) 
        throws ErrorException {
        LogUtilities.logFunctionEntrance(in_log, sqlType);
        StringBuilder literal = new StringBuilder();
        
        // The toString text is used by every case except VARBINARY and JAVA_OBJECT, which work on
        // the object itself.
        String unParsedValStr = unParsedVal.toString();
        switch (sqlType) {
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NVARCHAR:
        case Types.LONGNVARCHAR:
            // Unlike constructParameterList, the varchar types here have no CHAR fallback: they
            // become a VARCHAR(n) literal or a plain quoted string.
            int length = unParsedValStr.length();
            unParsedValStr = unParsedValStr.replaceAll("'", "''");
            if (in_driversettings.m_serverCapabilities.isVarcharToCharCoercionSupported()) {
                literal.append(buildParam(unParsedValStr, "VARCHAR(" + length + ")", true, in_driversettings.m_serverCapabilities.isCastSupported()));
            } else {
                literal.append("'" + unParsedValStr + "'");
            }
            break;

        case Types.CHAR:
        case Types.NCHAR:

            length = unParsedValStr.length();
            unParsedValStr = unParsedValStr.replaceAll("'", "''");

            // A CHAR cast is used only for values of at most 255 characters when cast is
            // supported; a 300-character value is sent as a plain quoted string.
            if (PR_CHAR_MAX_SIZE >= length && in_driversettings.m_serverCapabilities.isCastSupported()) {
                literal.append(buildParam(unParsedValStr, "CHAR(" + length + ")", true, in_driversettings.m_serverCapabilities.isCastSupported()));
            } else {
                literal.append("'" + unParsedValStr + "'");
            }
            break;

        case Types.BOOLEAN:
            literal.append(buildParam(unParsedValStr, "BOOLEAN", true, in_driversettings.m_serverCapabilities.isCastSupported()));
            break;

        case Types.DECIMAL:
        case Types.NUMERIC:
            // Precision and scale are derived as in constructRowCasting: "1.50" gives cast(1.50 as
            // DECIMAL(3,2)). Without cast support, the result is the typed literal DECIMAL '1.50'.
            int locationOfDecimalPoint = unParsedValStr.indexOf(".");
            int precision = unParsedValStr.length();
            int scale = 0;
            if (-1 != locationOfDecimalPoint) {
                scale = unParsedValStr.substring(locationOfDecimalPoint + 1).length();
                precision--;  // get rid of the decimal point as a char
            }
            if (in_driversettings.m_serverCapabilities.isCastSupported()) {
                literal.append(buildParam(unParsedValStr, "DECIMAL(" + precision + "," + scale + ")", false, in_driversettings.m_serverCapabilities.isCastSupported()));
            } else {
                literal.append(buildParam(unParsedValStr, "DECIMAL", false, in_driversettings.m_serverCapabilities.isCastSupported()));
            }
            break;

        case Types.BIGINT:
            // The integral cases each write the number bare without cast support, and otherwise
            // cast to the declared type, for example cast(42 as BIGINT).
            if (!in_driversettings.m_serverCapabilities.isCastSupported()) {
                literal.append(unParsedValStr);
                break;
            }
            literal.append(buildParam(unParsedValStr, "BIGINT", false, in_driversettings.m_serverCapabilities.isCastSupported()));
            break;

        case Types.REAL:
        case Types.FLOAT:
            // The server flag chooses between REAL and FLOAT; the value is quoted, as in
            // cast('1.5' as REAL).
            if (in_driversettings.m_serverCapabilities.isRealTypeSupported()) {
                literal.append(buildParam(unParsedValStr, "REAL", true, in_driversettings.m_serverCapabilities.isCastSupported()));
                break;
            }
            literal.append(buildParam(unParsedValStr, "FLOAT", true, in_driversettings.m_serverCapabilities.isCastSupported()));
            break;

        case Types.DOUBLE:
            // DOUBLE is cast unquoted, as in cast(2.5 as DOUBLE). Without cast support, buildParam
            // still quotes it, giving DOUBLE '2.5'.
            literal.append(buildParam(unParsedValStr, "DOUBLE", false, in_driversettings.m_serverCapabilities.isCastSupported()));
            break;

        case Types.INTEGER:
            if (!in_driversettings.m_serverCapabilities.isCastSupported()) {
                literal.append(unParsedValStr);
                break;
            }
            literal.append(buildParam(unParsedValStr, "INTEGER", false, in_driversettings.m_serverCapabilities.isCastSupported()));
            break;

        case Types.SMALLINT:
            if (!in_driversettings.m_serverCapabilities.isCastSupported()) {
                literal.append(unParsedValStr);
                break;
            }
            literal.append(buildParam(unParsedValStr, "SMALLINT", false, in_driversettings.m_serverCapabilities.isCastSupported()));
            break;

        case Types.TINYINT:
            if (!in_driversettings.m_serverCapabilities.isCastSupported()) {
                literal.append(unParsedValStr);
                break;
            }
            literal.append(buildParam(unParsedValStr, "TINYINT", false, in_driversettings.m_serverCapabilities.isCastSupported()));
            break;

        case Types.VARBINARY:
             byte[] binaryToHex = null;    
             
             // The stream is sized by available() and read from its current position, so it is
             // consumed by this call.
             if (unParsedVal.getClass() == ByteArrayInputStream.class) {
                 ByteArrayInputStream stream = (ByteArrayInputStream)unParsedVal;
                 binaryToHex= new byte[stream.available()];
                 // Copy the stream's remaining bytes
                 stream.read(binaryToHex, 0, binaryToHex.length);
             } else {
                 binaryToHex = (byte[])unParsedVal;
             }
             // Commons Codec writes lowercase hex, so the bytes 0x0A, 0xFF become "0aff" and the
             // literal X'0aff'.
             byte[] param = Hex.encodeHexString(binaryToHex).getBytes();
             // Without CAST, the hexadecimal literal is already of type VARBINARY
             if (!in_driversettings.m_serverCapabilities.isCastSupported()) {
                 literal.append("X'" + new String(param) + "'");
                 break;
             }
             literal.append(buildParam("X'" + new String(param) + "'", "VARBINARY", false, in_driversettings.m_serverCapabilities.isCastSupported()));
             break;

        case Types.DATE:
            // The value's toString text is quoted and cast; a java.sql.Date gives its yyyy-mm-dd
            // form.
            literal.append(buildParam(unParsedValStr, "DATE", true, in_driversettings.m_serverCapabilities.isCastSupported()));
            break;

        case Types.TIMESTAMP:
            literal.append(buildParam(unParsedValStr, "TIMESTAMP", true, in_driversettings.m_serverCapabilities.isCastSupported()));
            break;

        case Types.JAVA_OBJECT:
              String outputVal; 
              // Applies the same string-or-structure split as the JAVA_OBJECT case of
              // constructParameterList.
              if (Types.VARCHAR == getSQLType(unParsedVal, in_log)) {
                 outputVal = addLiteralToJavaObject(unParsedVal.toString());
              } else {
                 String rowPrefix = "";
                 outputVal =  parseMapObjectToString(unParsedVal, rowPrefix, in_driversettings, in_log);
              }
              literal.append(outputVal);
              break;

        default:
            // The error names the value's Java class, not the SQL type code.
            throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.PARAMETER_TYPE_NOT_SUPPORTED_ERR.name(), unParsedVal.getClass().getName());
        }
        
        return literal;
    }

    // Convert the input String to the corresponding java object according to the given SQL type.
    public static Object convertStringToSQLType(String input, String sqlType, ILogger in_log) throws ErrorException {
        LogUtilities.logFunctionEntrance(in_log);
        // Lowercasing makes every check case-insensitive. Branch order matters because most checks
        // compare only a prefix or suffix.
        sqlType = sqlType.toLowerCase();
        if (sqlType.equals("boolean")) {
            // Boolean.parseBoolean returns true only for "true" in any case; any other text gives
            // false. Number parse errors in the branches below surface as unchecked
            // NumberFormatException.
            return Boolean.parseBoolean(input);
        }
        else if (sqlType.startsWith("bigint")) {
            return Long.parseLong(input);
        }
        else if (sqlType.startsWith("double")) {
            return Double.parseDouble(input);
        }
        else if (sqlType.startsWith("decimal")) {
            return new BigDecimal(input);
        }
        else if (sqlType.startsWith("real")) {
            return Float.parseFloat(input);
        }
        else if (sqlType.startsWith("integer") || sqlType.startsWith("smallint")) {
            // Both integer and smallint come back as Integer, while tinyint below comes back as
            // Short.
            return Integer.parseInt(input);
        }
        else if (sqlType.startsWith("tinyint")) {
            return Short.valueOf(input);
        }
        else if (sqlType.endsWith("date")) {
            // These three branches compare the end of the name, so "timestamp with time zone" and
            // "time with time zone" match none of them and are returned as text below.
            return Date.valueOf(input);
        }
        else if (sqlType.endsWith("timestamp")) {
            return Timestamp.valueOf(input);
        }
        else if (sqlType.endsWith("time")) {
            return Time.valueOf(input);
        }
        else if (sqlType.startsWith("varchar") || sqlType.startsWith("char")
                || sqlType.startsWith("time with time zone")
                || sqlType.startsWith("timestamp with time zone")
                || sqlType.startsWith("interval year to month")
                || sqlType.startsWith("interval day to second")
                || sqlType.startsWith("json")
                || sqlType.startsWith("type_timestamp")
                || sqlType.startsWith("time")
                || sqlType.startsWith("IPADDRESS".toLowerCase())
                || sqlType.startsWith("IPPREFIX".toLowerCase())
                || sqlType.startsWith("UUID".toLowerCase())) {
            // These types are returned as the unchanged input string.
            return input;
        }
        else {
            // The error reports the lowercased type name.
            throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.PARAMETER_TYPE_NOT_SUPPORTED_ERR.name(), sqlType);
        }
    }

    // Build a parameter literal.
    protected static String buildParam(
        String value, String typeName, boolean quote, boolean in_castSupport) {
            // ("abc", "VARCHAR(3)", true, true) gives cast('abc' as VARCHAR(3)), and quote false
            // gives cast(5 as INTEGER). With cast unsupported, the type name precedes the quoted
            // value whatever quote says, as in VARCHAR(3) 'abc'. The value is inserted as given,
            // so callers double single quotes beforehand.
            String ret = "";
            if (in_castSupport == true) {
                if (quote) {
                    ret = "cast('" + value + "' as " + typeName + ")";
                } else {
                    ret = "cast(" + value + " as " + typeName + ")";
                }
            }
            else {
                // Without cast support, write the type name followed by the
                // quoted value
                ret = typeName + " '" + value + "'";
            }

            return ret;
    }
    
    // Determine TINYINT, SMALLINT, INTEGER, OR BIGINT according to the value range
    protected static String determineIntegralType(String unserializeVal) {
        // Long.parseLong throws NumberFormatException for text that is not a whole number in long
        // range. For values that parse: -128 gives TINYINT, 40000 gives INTEGER, 3000000000 gives
        // BIGINT.
        long asLong = Long.parseLong(unserializeVal);
        if (PR_TINYINT_MAX_VALUE >= asLong && PR_TINYINT_MIN_VALUE <= asLong)
            return "TINYINT";
        else if (PR_SMALLINT_MAX_VALUE >= asLong && PR_SMALLINT_MIN_VALUE <= asLong)
            return "SMALLINT";
        else if (PR_INTEGER_MAX_VALUE >= asLong && PR_INTEGER_MIN_VALUE <= asLong)
            return "INTEGER";
        else
            return "BIGINT";
    }
}
