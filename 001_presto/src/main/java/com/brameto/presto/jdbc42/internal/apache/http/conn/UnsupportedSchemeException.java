package com.brameto.presto.jdbc42.internal.apache.http.conn;

import java.io.IOException;

/**
 * Signals that the target scheme is not supported.
 *
 */
public class UnsupportedSchemeException extends IOException {

    /**
     * A fixed id keeps the serialized form compatible across builds. Changing it breaks
     * deserialization of instances written earlier.
     */
    private static final long serialVersionUID = 3597127619218687636L;

    public UnsupportedSchemeException (final String message) {
        super (message);
    }

}
