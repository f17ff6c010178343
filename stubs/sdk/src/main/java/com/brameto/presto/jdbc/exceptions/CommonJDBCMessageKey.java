// Stand-in for the vendor SDK (not in the repository): the message keys of the SDK's own bundle
// (component 105, com/brameto/presto/jdbc/exceptions/messages.properties).
package com.brameto.presto.jdbc.exceptions;

public enum CommonJDBCMessageKey
{
    /** The login timeout expired. */
    CONN_LOGINTIMEOUT_ERR,

    /** {0} custom class name, {1} the error's class name. */
    CONN_INVALID_CUSTOM_CLASS,

    /** {0} custom class name, {1} the error's class name, {2} the constructor argument. */
    CONN_INVALID_METHOD,

    /** {0} the setting's key. */
    CONN_MISSING_REQUIRED_SETTING,

    /** {0} the ProxyType value. */
    CONN_INVALID_PROXY_TYPE,

    /** {0} the property name. */
    CLIENT_INFO_UNKNOWN,

    /** {0} the property name, {1} its maximum length. */
    CLIENT_INFO_TOO_LONG,

    /** {0} product name, {1} version, {2} licence file name. */
    LICENSE_REFUSED,

    /** {0} the value, {1} the type asked for. */
    VARIANT_CONVERSION_ERR,

    /** {0} the SQL type held, {1} the type asked for. */
    DATA_TYPE_MISMATCH,

    /** {0} the column length. */
    COLUMN_LENGTH_OUT_OF_RANGE,

    /** A metadata source was read without a current row. */
    NO_CURRENT_ROW,

    /** {0} the metadata column tag. */
    METADATA_COLUMN_UNKNOWN
}
