// Stand-in for a Presto coordinator (test support, not Presto): one query, run asynchronously, and the pages
// of the client protocol it is served in (nextUri tokens, stats, cancel).
package com.brameto.presto.stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

final class Query
{
    /** One response: the JSON body and the response headers to send with it. */
    static final class Page
    {
        final ObjectNode body;
        final Map<String, String> headers;

        Page(ObjectNode body, Map<String, String> headers)
        {
            this.body = body;
            this.headers = headers;
        }
    }

    private static final JsonNodeFactory JSON = JsonNodeFactory.instance;

    final String id;
    final String sql;
    final Session session;
    private final int pageSize;

    private final long createdNanos = System.nanoTime();
    private volatile long lastAccessMillis = System.currentTimeMillis();

    // execution (guarded by this)
    private boolean started;
    private boolean done;
    private boolean cancelled;
    private Statement running;
    private Outcome outcome;
    private PrestoError error;
    private long startNanos;
    private long endNanos;
    private volatile long cpuNanos;
    private volatile long userNanos;
    private volatile long processedRows;
    private volatile long processedBytes;

    // delivery (guarded by this)
    private int nextRow;
    private long cachedToken = -1;
    private Page cachedPage;
    private boolean warningsSent;

    Query(String id, String sql, Session session, int pageSize)
    {
        this.id = id;
        this.sql = sql;
        this.session = session;
        this.pageSize = Math.max(1, pageSize);
    }

    /** Runs the statement on the calling (worker) thread. */
    void run(Engine engine)
    {
        synchronized (this)
        {
            started = true;
            startNanos = System.nanoTime();
        }
        ThreadMXBean mx = ManagementFactory.getThreadMXBean();
        boolean cpuClock = mx.isCurrentThreadCpuTimeSupported();
        long cpu0 = cpuClock ? mx.getCurrentThreadCpuTime() : 0;
        long user0 = cpuClock ? mx.getCurrentThreadUserTime() : 0;
        Outcome o = null;
        PrestoError err = null;
        try
        {
            if (isCancelled())
            {
                throw canceled();
            }
            o = engine.execute(this);
        }
        catch (PrestoError e)
        {
            err = e;
        }
        catch (SQLException e)
        {
            err = PrestoError.of(e);
        }
        catch (Throwable t)
        {
            err = PrestoError.internal(t);
        }
        if (cpuClock)
        {
            cpuNanos = mx.getCurrentThreadCpuTime() - cpu0;
            userNanos = mx.getCurrentThreadUserTime() - user0;
        }
        synchronized (this)
        {
            if (cancelled)
            {
                o = null;
                err = canceled();
            }
            outcome = o;
            error = err;
            done = true;
            endNanos = System.nanoTime();
            running = null;
            notifyAll();
        }
    }

    static PrestoError canceled()
    {
        return new PrestoError(PrestoError.USER_CANCELED, "Query was canceled");
    }

    /** Registers the H2 statement now running, so that a cancel reaches it. */
    synchronized void running(Statement statement) throws PrestoError
    {
        if (cancelled)
        {
            throw canceled();
        }
        running = statement;
    }

    synchronized boolean isCancelled()
    {
        return cancelled;
    }

    /** Counts rows as H2 produces them (the stats' processedRows/processedBytes). */
    void progress(long rows, long bytes)
    {
        processedRows = rows;
        processedBytes = bytes;
    }

    /** Cancels the query: the H2 statement if it still runs, and every later page. */
    synchronized void cancel()
    {
        cancelled = true;
        if (running != null)
        {
            try
            {
                running.cancel();
            }
            catch (SQLException e)
            {
                // the statement has ended meanwhile
            }
        }
        notifyAll();
    }

    long idleMillis()
    {
        return System.currentTimeMillis() - lastAccessMillis;
    }

    /**
     * The page for a token: 0 is the POST's answer, each page's nextUri carries the next token. A repeated
     * token gets the same page again; an unknown one gets null. Waits up to waitMillis for a page with data.
     */
    Page page(long token, String baseUri, long waitMillis) throws InterruptedException
    {
        lastAccessMillis = System.currentTimeMillis();
        synchronized (this)
        {
            if (token == cachedToken && cachedPage != null)
            {
                return cachedPage;
            }
            if (token != cachedToken + 1)
            {
                return null;
            }
            long deadline = System.currentTimeMillis() + waitMillis;
            while (!done && !cancelled)
            {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                {
                    break;
                }
                wait(left);
            }
            if (token == cachedToken && cachedPage != null)
            {
                return cachedPage;
            }
            if (token != cachedToken + 1)
            {
                return null;
            }
            cachedPage = build(token, baseUri);
            cachedToken = token;
            lastAccessMillis = System.currentTimeMillis();
            return cachedPage;
        }
    }

    private Page build(long token, String baseUri)
    {
        ObjectNode body = JSON.objectNode();
        Map<String, String> headers = new LinkedHashMap<>();
        body.put("id", id);
        body.put("infoUri", baseUri + "/ui/query.html?" + id);
        String nextUri = baseUri + "/v1/statement/" + id + "/" + (token + 1);
        if (cancelled)
        {
            body.set("stats", stats("FAILED"));
            body.set("error", canceled().toJson());
            return new Page(body, headers);
        }
        if (!done)
        {
            body.put("nextUri", nextUri);
            body.set("stats", stats(started ? "RUNNING" : "QUEUED"));
            return new Page(body, headers);
        }
        if (error != null)
        {
            body.set("stats", stats("FAILED"));
            body.set("error", error.toJson());
            return new Page(body, headers);
        }
        ArrayNode columns = body.putArray("columns");
        for (Outcome.Column c : outcome.columns)
        {
            ObjectNode col = columns.addObject();
            col.put("name", c.name);
            col.put("type", c.type.name());
            col.set("typeSignature", c.type.signature());
        }
        boolean more = false;
        if (outcome.updateType != null)
        {
            body.putArray("data").addAll(outcome.rows);
            body.put("updateType", outcome.updateType);
            headers.putAll(outcome.headers);
        }
        else
        {
            int from = nextRow;
            int to = Math.min(outcome.rows.size(), from + pageSize);
            if (to > from)
            {
                body.putArray("data").addAll(outcome.rows.subList(from, to));
            }
            nextRow = to;
            more = to < outcome.rows.size();
        }
        if (more)
        {
            body.put("nextUri", nextUri);
        }
        if (outcome.warnings != null && !warningsSent)
        {
            body.set("warnings", outcome.warnings);
            warningsSent = true;
        }
        body.set("stats", stats(more ? "RUNNING" : "FINISHED"));
        if (!more)
        {
            outcome.rows.clear(); // all sent: only the cached last page is kept, for a repeated request
        }
        return new Page(body, headers);
    }

    private ObjectNode stats(String state)
    {
        long now = System.nanoTime();
        boolean queued = state.equals("QUEUED");
        ObjectNode s = JSON.objectNode();
        s.put("state", state);
        s.put("queued", queued);
        s.put("scheduled", !queued);
        s.put("nodes", 1);
        s.put("totalSplits", 1);
        s.put("queuedSplits", queued ? 1 : 0);
        s.put("runningSplits", started && !done ? 1 : 0);
        s.put("completedSplits", done ? 1 : 0);
        s.put("userTimeMillis", userNanos / 1_000_000);
        s.put("cpuTimeMillis", cpuNanos / 1_000_000);
        s.put("wallTimeMillis", started ? ((done ? endNanos : now) - startNanos) / 1_000_000 : 0);
        s.put("queuedTimeMillis", ((started ? startNanos : now) - createdNanos) / 1_000_000);
        s.put("elapsedTimeMillis", (now - createdNanos) / 1_000_000);
        s.put("processedRows", processedRows);
        s.put("processedBytes", processedBytes);
        s.put("peakMemoryBytes", 0);
        return s;
    }
}
