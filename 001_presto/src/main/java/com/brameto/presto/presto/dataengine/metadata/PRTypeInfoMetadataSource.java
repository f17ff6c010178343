/*
 * Serves a type-information catalog as a result set. The constructor builds a list of type
 * descriptions, either all of them or only those matching one SQL type code, and the cursor
 * methods then expose that list one row at a time. Which rows exist also depends on the server
 * capability flags in the given settings, so the same filter can yield different rows on different
 * servers. A caller moves with moveToNextRow and reads each column of the current row through
 * getMetadata, which writes SQL NULL for attributes that do not apply to that row's type.
 * closeCursor rewinds the cursor so the list can be read again.
 */
package com.brameto.presto.presto.dataengine.metadata;

import com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.presto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.dsi.dataengine.utilities.Nullable;
import com.brameto.presto.dsi.dataengine.utilities.Searchable;
import com.brameto.presto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.presto.presto.Presto;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Map;

public class PRTypeInfoMetadataSource implements IMetadataSource {

    /**
     * False until moveToNextRow has placed the cursor on the first row; while false, the next move
     * restarts at index zero instead of advancing.
     */
    private boolean m_isFetching = false;
    /**
     * Index into m_dataTypes of the row that getMetadata reads; after the last successful move it
     * equals the list size.
     */
    private int m_currentIndex = 0;
    /**
     * Rows in the order initializeDataTypes appends them; filled once during construction and not
     * changed afterwards.
     */
    ArrayList<TypeInfo> m_dataTypes = new ArrayList<>();

    private ILogger m_logger;
    /**
     * Read only for its server capability flags, while the row list is built.
     */
    private Settings m_settings;

    public PRTypeInfoMetadataSource(ILogger logger, Map<MetadataSourceColumnTag, String> tagValues,
            Settings settings) throws ErrorException {
        LogUtilities.logFunctionEntrance(logger, tagValues);
        m_logger = logger;
        // m_settings must be assigned before initializeDataTypes runs, because building the list
        // reads its capability flags; moving this line below the call would cause a
        // NullPointerException.
        m_settings = settings;
        // A missing tag leads to filter 0, which selects every type; a tag that is not a plain
        // integer makes Integer.parseInt throw NumberFormatException out of the constructor.
        String dataType = tagValues.get(MetadataSourceColumnTag.DATA_TYPE);
        if (null != dataType) {
            initializeDataTypes(Integer.parseInt(dataType));
        } else {
            initializeDataTypes(0);
        }
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_logger);
        // The ErrorException declared by closeCursor is swallowed, so close can be called without
        // a handler.
        try {
            closeCursor();
        } catch (ErrorException exception) {
            // Suppress any error
        }
    }

    @Override
    public void closeCursor() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Clearing the flag makes the next moveToNextRow restart at row zero instead of
        // continuing, so the same list can be read again.
        m_isFetching = false;
    }

    @Override
    public boolean getMetadata(MetadataSourceColumnTag metadataTagEnum, long offset, long maxLength,
            DataWrapper data) throws ErrorException {

        LogUtilities.logFunctionEntrance(m_logger, metadataTagEnum, offset, maxLength);
        // Each branch reads row m_currentIndex without a range check. After moveToNextRow has
        // returned false the index equals the list size, so ArrayList.get throws
        // IndexOutOfBoundsException. String columns pass on whatever outputVarCharStringData
        // returns for the given offset and maxLength; fixed-size columns always return false.
        switch (metadataTagEnum) {
        case DATA_TYPE_NAME:
            return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName, data, offset,
                    maxLength);

        case DATA_TYPE:
            data.setSmallInt(m_dataTypes.get(m_currentIndex).m_sqlType);
            return false;

        case COLUMN_SIZE:
            data.setInteger(m_dataTypes.get(m_currentIndex).m_columnSize);
            return false;

        case LITERAL_PREFIX:
            return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalPrefix, data,
                    offset, maxLength);

        case LITERAL_SUFFIX:
            return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalSuffix, data,
                    offset, maxLength);

        case CREATE_PARAM:
            return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_createParams, data,
                    offset, maxLength);

        case NULLABLE:
            // The ordinal of the Nullable constant is sent as the code, so the declaration order
            // of that enum decides the number clients see.
            data.setSmallInt(m_dataTypes.get(m_currentIndex).m_nullable.ordinal());
            return false;

        case CASE_SENSITIVE:
            if (m_dataTypes.get(m_currentIndex).m_caseSensitive) {
                data.setSmallInt(1);
            } else {
                data.setSmallInt(0);
            }
            return false;

        case SEARCHABLE:
            // As with NULLABLE, the Searchable ordinal is the reported code, so reordering that
            // enum's constants changes the output.
            data.setSmallInt(m_dataTypes.get(m_currentIndex).m_searchable.ordinal());
            return false;

        case UNSIGNED_ATTRIBUTE:
            TypeInfo nextDataType = m_dataTypes.get(m_currentIndex);
            // Only types passing one of the three numeric checks report the flag as 1 or 0; any
            // other type writes NULL, whatever its flag holds. For example, the varchar row keeps
            // the default true but is reported as NULL.
            if (TypeUtilities.isApproximateNumericType(nextDataType.m_sqlType)
                    || TypeUtilities.isExactNumericType(nextDataType.m_sqlType)
                    || TypeUtilities.isIntegerType(nextDataType.m_sqlType)) {
                if (m_dataTypes.get(m_currentIndex).m_unsignedAttr) {
                    data.setSmallInt(1);
                } else {
                    data.setSmallInt(0);
                }
            } else {
                data.setNull(Types.SMALLINT);
            }
            return false;

        case FIXED_PREC_SCALE:
            data.setSmallInt(m_dataTypes.get(m_currentIndex).m_fixedPrecScale);
            return false;

        case AUTO_UNIQUE:
            nextDataType = m_dataTypes.get(m_currentIndex);
            if (TypeUtilities.isApproximateNumericType(nextDataType.m_sqlType)
                    || TypeUtilities.isExactNumericType(nextDataType.m_sqlType)
                    || TypeUtilities.isIntegerType(nextDataType.m_sqlType)) {
                // -1 is the sentinel the TypeInfo constructor stores, and it becomes NULL. No row
                // built here changes it, so with this list the column is NULL for every row.
                if (-1 == m_dataTypes.get(m_currentIndex).m_autoUnique) {
                    data.setNull(Types.SMALLINT);
                } else {
                    data.setSmallInt(m_dataTypes.get(m_currentIndex).m_autoUnique);
                }
            } else {
                data.setNull(Types.SMALLINT);
            }
            return false;

        case LOCAL_TYPE_NAME:
            // The local name repeats the data type name, because no separate local name is kept
            // per row.
            return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName, data, offset,
                    maxLength);

        case MINIMUM_SCALE:
            nextDataType = m_dataTypes.get(m_currentIndex);
            // Scale bounds are sent only for exact numeric, integer, BIT, TIME and TIMESTAMP
            // types, and every other type gets NULL. Decimal reports 0 and 38, and the other
            // qualifying rows keep the default 0 and 0.
            if (TypeUtilities.isExactNumericType(nextDataType.m_sqlType)
                    || TypeUtilities.isIntegerType(nextDataType.m_sqlType)
                    || Types.BIT == nextDataType.m_sqlType || Types.TIME == nextDataType.m_sqlType
                    || Types.TIMESTAMP == nextDataType.m_sqlType) {
                data.setSmallInt(m_dataTypes.get(m_currentIndex).m_minScale);
            } else {
                data.setNull(Types.SMALLINT);
            }
            return false;

        case MAXIMUM_SCALE:
            nextDataType = m_dataTypes.get(m_currentIndex);
            if (TypeUtilities.isExactNumericType(nextDataType.m_sqlType)
                    || TypeUtilities.isIntegerType(nextDataType.m_sqlType)
                    || Types.BIT == nextDataType.m_sqlType || Types.TIME == nextDataType.m_sqlType
                    || Types.TIMESTAMP == nextDataType.m_sqlType) {
                data.setSmallInt(m_dataTypes.get(m_currentIndex).m_maxScale);
            } else {
                data.setNull(Types.SMALLINT);
            }
            return false;

        case SQL_DATA_TYPE:
            // The concise code stored in the row is mapped to its verbose form, so this can differ
            // from the DATA_TYPE value of the same row.
            data.setSmallInt(TypeUtilities.getVerboseTypeFromConciseType(m_dataTypes.get(m_currentIndex).m_sqlType));
            return false;

        case SQL_DATETIME_SUB:
            short subType = TypeUtilities.getIntervalCodeFromConciseType(m_dataTypes.get(m_currentIndex).m_sqlType);
            // A zero subcode means the type has none, and it is written as NULL rather than 0.
            if (0 == subType) {
                data.setNull(Types.SMALLINT);
            } else {
                data.setSmallInt(subType);
            }
            return false;

        case NUM_PREC_RADIX:
            nextDataType = m_dataTypes.get(m_currentIndex);
            // Approximate numeric types get radix 2, exact numeric and integer types get 10, and
            // everything else gets NULL. The approximate check runs first, so a type that passes
            // both checks reports 2.
            if (TypeUtilities.isApproximateNumericType(nextDataType.m_sqlType)) {
                data.setInteger(2);
            } else if (TypeUtilities.isExactNumericType(nextDataType.m_sqlType)
                    || TypeUtilities.isIntegerType(nextDataType.m_sqlType)) {
                data.setInteger(10);
            } else {
                data.setNull(Types.INTEGER);
            }
            return false;

        case INTERVAL_PRECISION:
            // Interval precision is not tracked per row, so it is always NULL, just as
            // USER_DATA_TYPE below is always 0.
            data.setNull(Types.SMALLINT);
            return false;

        case USER_DATA_TYPE:
            data.setSmallInt(0);
            return false;

        default:
            // Any tag not handled above raises METADATA_COLUMN_NOT_FOUND, with the tag's name as
            // the message parameter.
            throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(),
                    new String[] { metadataTagEnum.toString() });
        }
    }
    
    @Override
    public boolean hasMoreRows() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Looks one row past the current index without moving the cursor and without checking
        // m_isFetching. With three rows, index 1 gives true and index 2 gives false.
        return m_currentIndex + 1 < m_dataTypes.size();
    }

    @Override
    public boolean moveToNextRow() {
        LogUtilities.logFunctionEntrance(m_logger);
        // The first call after construction or closeCursor lands on row 0, and each later call
        // advances by one. With two rows, three calls return true, true, false. When the filter
        // matched nothing, the first call already returns false.
        if (m_isFetching) {
            ++m_currentIndex;
        } else {
            m_isFetching = true;
            m_currentIndex = 0;
        }
        return m_currentIndex < m_dataTypes.size();
    }

    /* ***********************************************************************
     * Utility methods
     * ***********************************************************************
     */

    // A data type of 0 selects every supported type.
    private void initializeDataTypes(final int dataType) {
        // Each block appends at most one row, in this fixed order, and that order becomes the
        // result-row order. A filter code that no block matches leaves the list empty.
        LogUtilities.logFunctionEntrance(m_logger, dataType);

        if (0 == dataType || Types.VARCHAR == dataType) {
            TypeInfo char_type = new TypeInfo(Types.VARCHAR, "varchar", Presto.VARCHAR_LENGTH);

            char_type.m_literalPrefix = "'";
            char_type.m_literalSuffix = "'";
            char_type.m_createParams = "max length";
            char_type.m_caseSensitive = false;
            m_dataTypes.add(char_type);
        }

        // The char row appears only when the server reports CHAR support. The integer, smallint,
        // tinyint, real/float and decimal rows are gated the same way, while varchar, boolean,
        // double, bigint, varbinary, date, timestamp, time and the two interval rows are always
        // eligible.
        if (m_settings.m_serverCapabilities.isCharTypeSupported()) {
            if (0 == dataType || Types.CHAR == dataType) {
                TypeInfo char_type = new TypeInfo(Types.CHAR, "char", Presto.CHAR_LENGTH);

                char_type.m_literalPrefix = "'";
                char_type.m_literalSuffix = "'";
                char_type.m_createParams = "max length";
                char_type.m_caseSensitive = false;
                m_dataTypes.add(char_type);
            }
        }

        // Both a BIT and a BOOLEAN filter yield the single boolean row, which reports BOOLEAN as
        // its type.
        if (0 == dataType || Types.BIT == dataType || Types.BOOLEAN == dataType) {
            TypeInfo bool_type = new TypeInfo(Types.BOOLEAN, "boolean", 1);

            bool_type.m_searchable = Searchable.PREDICATE_BASIC;
            m_dataTypes.add(bool_type);
        }

        if (m_settings.m_serverCapabilities.isIntegerTypeSupported()) {
            if (0 == dataType || Types.INTEGER == dataType) {
                TypeInfo int_type = new TypeInfo(Types.INTEGER, "integer", 10);

                int_type.m_searchable = Searchable.PREDICATE_BASIC;
                int_type.m_unsignedAttr = false;
                m_dataTypes.add(int_type);
            }
        }

        if (m_settings.m_serverCapabilities.isTinyIntSmallIntTypeSupported()) {
            if (0 == dataType || Types.SMALLINT == dataType) {
                TypeInfo int_type = new TypeInfo(Types.SMALLINT, "smallint", 5);

                int_type.m_searchable = Searchable.PREDICATE_BASIC;
                int_type.m_unsignedAttr = false;
                m_dataTypes.add(int_type);
            }
            if (0 == dataType || Types.TINYINT == dataType) {
                TypeInfo int_type = new TypeInfo(Types.TINYINT, "tinyint", 3);

                int_type.m_searchable = Searchable.PREDICATE_BASIC;
                int_type.m_unsignedAttr = false;
                m_dataTypes.add(int_type);
            }
        }

        // The REAL row is added when either flag is set. Its name is "float" whenever float
        // support is reported, even if real is reported too, and "real" only when real alone is.
        if ((m_settings.m_serverCapabilities.isRealTypeSupported() || m_settings.m_serverCapabilities.isFloatTypeSupported())) {
            if (0 == dataType || Types.REAL == dataType) {
                TypeInfo real_type;
                if (m_settings.m_serverCapabilities.isFloatTypeSupported()) {
                    real_type = new TypeInfo(Types.REAL, "float", 7);
                } else {
                    real_type = new TypeInfo(Types.REAL, "real", 7);
                }

                real_type.m_searchable = Searchable.PREDICATE_BASIC;
                real_type.m_unsignedAttr = false;
                m_dataTypes.add(real_type);
            }
        }

        if (0 == dataType || Types.DOUBLE == dataType) {
            TypeInfo double_type = new TypeInfo(Types.DOUBLE, "double", 15);

            double_type.m_searchable = Searchable.PREDICATE_BASIC;
            double_type.m_unsignedAttr = false;
            m_dataTypes.add(double_type);
        }

        if (0 == dataType || Types.BIGINT == dataType) {
            TypeInfo bigint_type = new TypeInfo(Types.BIGINT, "bigint", 19);

            bigint_type.m_searchable = Searchable.PREDICATE_BASIC;
            bigint_type.m_unsignedAttr = false;
            m_dataTypes.add(bigint_type);
        }

        if (m_settings.m_serverCapabilities.isDecimalTypeSupported()) {
            if (0 == dataType || Types.DECIMAL == dataType) {
                // The column size comes from the shared decimal precision constant, while the
                // scale bounds are set here directly.
                TypeInfo decimal_type = new TypeInfo(Types.DECIMAL, "decimal", Presto.DECIMAL_PRECISION);

                decimal_type.m_searchable = Searchable.PREDICATE_BASIC;
                decimal_type.m_unsignedAttr = false;
                decimal_type.m_minScale = 0;
                // Decimal is the only row with a nonzero maximum scale; every other row keeps the
                // constructor default of 0 for both bounds.
                decimal_type.m_maxScale = 38;
                m_dataTypes.add(decimal_type);
            }
        }

        if (0 == dataType || Types.VARBINARY == dataType) {
            TypeInfo varbinary_type = new TypeInfo(Types.VARBINARY, "varbinary", 32767);

            // Binary literals get only a prefix; the suffix stays null.
            varbinary_type.m_literalPrefix = "0x";
            varbinary_type.m_createParams = "max length";
            varbinary_type.m_searchable = Searchable.PREDICATE_BASIC;
            varbinary_type.m_unsignedAttr = false;
            m_dataTypes.add(varbinary_type);
        }

        if (0 == dataType || Types.DATE == dataType) {
            TypeInfo date_type = new TypeInfo(Types.DATE, "date", 10);

            date_type.m_literalPrefix = "'";
            date_type.m_literalSuffix = "'";
            date_type.m_searchable = Searchable.PREDICATE_BASIC;
            m_dataTypes.add(date_type);
        }

        if (0 == dataType || Types.TIMESTAMP == dataType) {
            TypeInfo timestamp_type = new TypeInfo(Types.TIMESTAMP, "timestamp", Presto.TIMESTAMP_LENGTH);

            timestamp_type.m_literalPrefix = "'";
            timestamp_type.m_literalSuffix = "'";
            timestamp_type.m_searchable = Searchable.PREDICATE_BASIC;
            m_dataTypes.add(timestamp_type);
        }

        if (0 == dataType || Types.TIME == dataType) {
            TypeInfo time_type = new TypeInfo(Types.TIME, "time", Presto.TIME_LENGTH);

            time_type.m_literalPrefix = "'";
            time_type.m_literalSuffix = "'";
            time_type.m_searchable = Searchable.PREDICATE_BASIC;
            m_dataTypes.add(time_type);
        }

        // Interval types are reported with the varchar SQL type
        if (0 == dataType || 107 == dataType) {
            // These two rows match only filter 0 or the codes written in their own conditions,
            // never Types.VARCHAR. So a VARCHAR filter returns the plain varchar row alone, while
            // these rows still report VARCHAR through DATA_TYPE.
            TypeInfo iymonth_type = new TypeInfo(Types.VARCHAR, "interval year to month", 6);
            iymonth_type.m_literalPrefix = "'";
            iymonth_type.m_literalSuffix = "'";
            iymonth_type.m_searchable = Searchable.PREDICATE_BASIC;
            m_dataTypes.add(iymonth_type);
        }

        if (0 == dataType || 110 == dataType) {
            TypeInfo idsecond_type = new TypeInfo(Types.VARCHAR, "interval day to second", 19);
            idsecond_type.m_literalPrefix = "'";
            idsecond_type.m_literalSuffix = "'";
            idsecond_type.m_searchable = Searchable.PREDICATE_BASIC;
            m_dataTypes.add(idsecond_type);
        }
    }

    /**
     * Holds one row: the constructor sets identity and defaults, then initializeDataTypes
     * overrides selected fields before adding the row to the list.
     */
    private static class TypeInfo {
        public String m_typeName;
        public int m_sqlType;
        public int m_columnSize;
        public String m_literalPrefix;
        public String m_literalSuffix;
        public String m_createParams;
        public Nullable m_nullable;
        public boolean m_caseSensitive;
        public Searchable m_searchable;
        /**
         * Defaults to true; the numeric and varbinary rows set it false, while the other rows keep
         * true.
         */
        public boolean m_unsignedAttr;
        public short m_fixedPrecScale;
        /**
         * Holds -1 as a sentinel that getMetadata turns into NULL for AUTO_UNIQUE; other values
         * are sent as they are.
         */
        public short m_autoUnique;
        /**
         * Together with m_maxScale, read only for types that pass the scale checks in getMetadata.
         */
        public short m_minScale;
        public short m_maxScale;

        /**
         * Sets the type code, name and size, then defaults that most rows keep: nullable, not case
         * sensitive, fully searchable, no literal affixes or create parameters, and zero scale
         * bounds.
         */
        public TypeInfo(int sqlType, String typeName, int columnSize) {
            m_sqlType = sqlType;
            m_typeName = typeName;
            m_columnSize = columnSize;

            // DEFAULT VALUES
            m_literalPrefix = null;
            m_literalSuffix = null;
            m_createParams = null;
            m_nullable = Nullable.NULLABLE;
            m_caseSensitive = false;
            // Most rows built here lower this to basic predicates; only the varchar and char rows
            // keep full searchability.
            m_searchable = Searchable.SEARCHABLE;
            m_unsignedAttr = true;
            m_fixedPrecScale = 0;
            m_autoUnique = -1;
            m_minScale = 0;
            m_maxScale = 0;
        }
    }
}
