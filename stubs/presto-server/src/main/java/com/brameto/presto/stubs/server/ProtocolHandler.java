// Stand-in for a Presto coordinator (test support, not Presto): the HTTP side of the client protocol on
// Jetty's core Handler API: POST /v1/statement, GET nextUri, DELETE /v1/query/{id} and /v1/statement/{id}[/{token}],
// with optional Basic authentication.
package com.brameto.presto.stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.http.HttpURI;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

final class ProtocolHandler extends Handler.Abstract
{
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final DateTimeFormatter ID_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private final Options options;
    private final Engine engine;
    private final ExecutorService workers;
    private final String expectedAuthorization;
    private final String idSuffix;
    private final AtomicLong counter = new AtomicLong();
    final Map<String, Query> queries = new ConcurrentHashMap<>();
    final List<PostedStatement> posted = new CopyOnWriteArrayList<>();

    ProtocolHandler(Options options, Engine engine, ExecutorService workers)
    {
        this.options = options;
        this.engine = engine;
        this.workers = workers;
        this.expectedAuthorization = options.basicAuth == null ? null
            : Base64.getEncoder().encodeToString(options.basicAuth.getBytes(StandardCharsets.UTF_8));
        StringBuilder suffix = new StringBuilder();
        java.util.Random r = new java.util.Random();
        for (int i = 0; i < 5; i++)
        {
            suffix.append((char) ('a' + r.nextInt(26)));
        }
        this.idSuffix = suffix.toString();
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception
    {
        if (expectedAuthorization != null && !authorized(request))
        {
            response.getHeaders().put(HttpHeader.WWW_AUTHENTICATE, "Basic realm=\"presto\"");
            text(response, callback, HttpStatus.UNAUTHORIZED_401, "Unauthorized");
            return true;
        }
        String method = request.getMethod();
        String[] path = Request.getPathInContext(request).replaceAll("^/+|/+$", "").split("/");
        if (path.length >= 2 && path[0].equals("v1"))
        {
            if (method.equals("POST") && path.length == 2 && path[1].equals("statement"))
            {
                post(request, response, callback);
                return true;
            }
            if (method.equals("GET") && path.length == 4 && path[1].equals("statement"))
            {
                get(request, response, callback, path[2], path[3]);
                return true;
            }
            if (method.equals("DELETE") && path.length >= 3 && path.length <= 4
                && (path[1].equals("statement") || (path[1].equals("query") && path.length == 3)))
            {
                Query q = queries.get(path[2]);
                if (q != null)
                {
                    q.cancel();
                }
                response.setStatus(HttpStatus.NO_CONTENT_204);
                callback.succeeded();
                return true;
            }
        }
        text(response, callback, HttpStatus.NOT_FOUND_404, "Not found: " + method + " " + request.getHttpURI().getPath());
        return true;
    }

    private boolean authorized(Request request)
    {
        for (String value : request.getHeaders().getValuesList(HttpHeader.AUTHORIZATION))
        {
            String v = value.trim();
            if (v.regionMatches(true, 0, "Basic ", 0, 6) && v.substring(6).trim().equals(expectedAuthorization))
            {
                return true;
            }
        }
        return false;
    }

    private void post(Request request, Response response, Callback callback) throws Exception
    {
        String sql = Content.Source.asString(request, StandardCharsets.UTF_8);
        if (sql == null || sql.isBlank())
        {
            text(response, callback, HttpStatus.BAD_REQUEST_400, "SQL statement is empty");
            return;
        }
        Map<String, List<String>> headers = new LinkedHashMap<>();
        for (HttpField f : request.getHeaders())
        {
            headers.computeIfAbsent(f.getName(), k -> new ArrayList<>()).add(f.getValue());
        }
        Session session = new Session(name -> request.getHeaders().getValuesList(name));
        String id = ZonedDateTime.now(ZoneOffset.UTC).format(ID_TIME) + "_"
            + String.format("%05d", counter.incrementAndGet()) + "_" + idSuffix;
        Query q = new Query(id, sql, session, options.pageSize);
        queries.put(id, q);
        posted.add(new PostedStatement(id, sql, headers));
        workers.execute(() -> q.run(engine));
        page(response, callback, q.page(0, baseUri(request), options.pollMillis));
    }

    private void get(Request request, Response response, Callback callback, String id, String token) throws Exception
    {
        Query q = queries.get(id);
        Query.Page p = null;
        if (q != null && token.matches("\\d{1,18}"))
        {
            p = q.page(Long.parseLong(token), baseUri(request), options.pollMillis);
        }
        if (p == null)
        {
            text(response, callback, HttpStatus.NOT_FOUND_404, "Query not found: " + id + "/" + token);
            return;
        }
        page(response, callback, p);
    }

    /** scheme://host:port of the request as the client addressed it (Host header, or absolute request URI). */
    private static String baseUri(Request request)
    {
        HttpURI uri = request.getHttpURI();
        String scheme = uri.getScheme() != null ? uri.getScheme() : request.isSecure() ? "https" : "http";
        String host = Request.getServerName(request);
        if (host.indexOf(':') >= 0 && !host.startsWith("["))
        {
            host = "[" + host + "]";
        }
        return scheme + "://" + host + ":" + Request.getServerPort(request);
    }

    private static void page(Response response, Callback callback, Query.Page page) throws Exception
    {
        response.setStatus(HttpStatus.OK_200);
        for (Map.Entry<String, String> h : page.headers.entrySet())
        {
            response.getHeaders().put(h.getKey(), h.getValue());
        }
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json");
        response.write(true, ByteBuffer.wrap(MAPPER.writeValueAsBytes(page.body)), callback);
    }

    private static void text(Response response, Callback callback, int status, String body)
    {
        response.setStatus(status);
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "text/plain; charset=utf-8");
        Content.Sink.write(response, true, body, callback);
    }

    /** Cancels and forgets queries nobody asked about for longer than the expiry. */
    void expireQueries()
    {
        for (Query q : queries.values())
        {
            if (q.idleMillis() > options.queryExpiryMillis)
            {
                q.cancel();
                queries.remove(q.id);
            }
        }
    }
}
