// Stand-in for a Presto coordinator (test support, not Presto): one statement POSTed to /v1/statement with
// the request headers that came with it, kept so tests can check what the driver sent.
package com.brameto.presto.stubs.server;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A statement POSTed by a client, with its request headers (names as received). */
public final class PostedStatement
{
    private final String queryId;
    private final String sql;
    private final Map<String, List<String>> headers;

    PostedStatement(String queryId, String sql, Map<String, List<String>> headers)
    {
        this.queryId = queryId;
        this.sql = sql;
        this.headers = Collections.unmodifiableMap(headers);
    }

    /** The id the stand-in gave the query. */
    public String getQueryId()
    {
        return queryId;
    }

    /** The request body: the SQL text as sent. */
    public String getSql()
    {
        return sql;
    }

    /** All request headers, names as received, values in order. */
    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }

    /** All values of a header, the name compared without case; empty if absent. */
    public List<String> getHeaders(String name)
    {
        for (Map.Entry<String, List<String>> e : headers.entrySet())
        {
            if (e.getKey().equalsIgnoreCase(name))
            {
                return e.getValue();
            }
        }
        return List.of();
    }

    /** The first value of a header, the name compared without case; null if absent. */
    public String getHeader(String name)
    {
        List<String> values = getHeaders(name);
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public String toString()
    {
        return queryId + ": " + sql + " " + headers;
    }
}
