package com.brameto.presto.jdbc42.internal.apache.http.annotation;

/**
 * Describes the threading behavior of a class.
 *
 */
public enum ThreadingBehavior {

    /**
     * Unconditionally thread-safe.
     */
    IMMUTABLE,

    /**
     * Conditionally thread-safe: thread-safe if using immutable state objects.
     */
    IMMUTABLE_CONDITIONAL,

    /**
     * Unconditionally thread-safe.
     */
    SAFE,

    /**
     * Conditionally thread-safe: thread-safe if using a thread-safe
     * helper class.
     */
    SAFE_CONDITIONAL,

    /**
     * Unconditionally NOT thread-safe.
     */
    UNSAFE
}
