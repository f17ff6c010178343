// Stand-in for a Presto coordinator (test support, not Presto): the session a statement runs in, read from
// the X-Presto-* headers of its POST.
package com.brameto.presto.stubs.server;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Session
{
    final String user;
    final String catalog;
    final String schema;
    final String timeZone;
    final String transactionId;
    final String role;
    /** X-Presto-Session: name=value, URL-decoded. */
    final Map<String, String> properties;
    /** X-Presto-Prepared-Statement: name=SQL, URL-decoded. */
    final Map<String, String> prepared;

    Session(Function<String, List<String>> header)
    {
        user = first(header, "X-Presto-User");
        catalog = first(header, "X-Presto-Catalog");
        schema = first(header, "X-Presto-Schema");
        timeZone = first(header, "X-Presto-Time-Zone");
        transactionId = first(header, "X-Presto-Transaction-Id");
        role = first(header, "X-Presto-Role");
        properties = SqlText.nameValues(header.apply("X-Presto-Session"));
        prepared = SqlText.nameValues(header.apply("X-Presto-Prepared-Statement"));
    }

    private static String first(Function<String, List<String>> header, String name)
    {
        List<String> values = header.apply(name);
        if (values.isEmpty() || values.get(0) == null || values.get(0).isBlank())
        {
            return null;
        }
        return values.get(0).trim();
    }

    /** True if the request names a transaction (an id other than NONE). */
    boolean inTransaction()
    {
        return transactionId != null && !transactionId.equalsIgnoreCase("NONE");
    }

    /** The SQL of a prepared statement sent in X-Presto-Prepared-Statement, or null. */
    String prepared(String name)
    {
        String sql = prepared.get(name);
        if (sql == null)
        {
            for (Map.Entry<String, String> e : prepared.entrySet())
            {
                if (e.getKey().equalsIgnoreCase(name))
                {
                    return e.getValue();
                }
            }
        }
        return sql;
    }
}
