package com.brameto.presto.jdbc42.internal.apache.http.impl.conn;

/**
 * Thrown to indicate that the connection has been shut down or released back
 * to the connection manager.
 *
 */
public class ConnectionShutdownException extends IllegalStateException {

    /**
     * A fixed id keeps the serialized form compatible across builds. Changing it breaks
     * deserialization of instances written earlier.
     */
    private static final long serialVersionUID = 5868657401162844497L;

}
