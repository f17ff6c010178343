// Stand-in for a Presto coordinator (test support, not Presto): starts Jetty with the client-protocol handler
// over an in-memory H2 database; the Java API tests use, and the command-line entry point.
package com.brameto.presto.stubs.server;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

import java.net.URI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stand-in for a Presto coordinator: the client REST protocol the driver speaks, with the SQL run on an
 * in-memory H2 database whose name is the catalog.
 *
 * <pre>
 * PrestoServerStub server = PrestoServerStub.start(new Options().pageSize(2));
 * String url = "jdbc:presto://localhost:" + server.getPort() + "/memory/public";
 * ... server.query("SELECT * FROM t") ... server.getPostedStatements() ...
 * server.stop();
 * </pre>
 */
public final class PrestoServerStub implements AutoCloseable
{
    private static final AtomicInteger DATABASES = new AtomicInteger();

    private final Options options;
    private final String jdbcUrl;
    private final Connection keepAlive;
    private final Engine engine;
    private final ExecutorService workers;
    private final ScheduledExecutorService janitor;
    private final ProtocolHandler handler;
    private final Server server;
    private final ServerConnector connector;

    private PrestoServerStub(Options options) throws Exception
    {
        this.options = options;
        // Only this one catalog exists here. A real Presto coordinator serves every catalog it has
        // configured.
        String catalog = options.catalog.toLowerCase(Locale.ROOT);
        if (!catalog.matches("[a-z_][a-z0-9_]*"))
        {
            throw new IllegalArgumentException("Catalog name must be a plain identifier: " + options.catalog);
        }
        // a database of its own per server; H2 names it (and so the catalog) after the last path element
        jdbcUrl = "jdbc:h2:mem:presto-stub-" + DATABASES.incrementAndGet() + "-" + ProcessHandle.current().pid() + "/"
            + catalog + ";DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";
        engine = new Engine(catalog, jdbcUrl, options.nodeVersion);
        keepAlive = engine.open();

        workers = Executors.newCachedThreadPool(daemons("presto-stub-query"));
        handler = new ProtocolHandler(options, engine, workers);
        janitor = Executors.newSingleThreadScheduledExecutor(daemons("presto-stub-expiry"));
        janitor.scheduleWithFixedDelay(() -> {
            handler.expireQueries();
            engine.expireTransactions(Math.max(options.queryExpiryMillis, 600_000));
        }, 1, 1, TimeUnit.SECONDS);

        QueuedThreadPool threads = new QueuedThreadPool();
        threads.setName("presto-stub-http");
        threads.setDaemon(true);
        server = new Server(threads);
        HttpConfiguration http = new HttpConfiguration();
        http.setRequestHeaderSize(1 << 20);
        http.setResponseHeaderSize(1 << 20);
        http.setSendServerVersion(false);
        if (options.keyStorePath != null)
        {
            SslContextFactory.Server tls = new SslContextFactory.Server();
            tls.setKeyStorePath(options.keyStorePath);
            tls.setKeyStorePassword(options.keyStorePassword);
            if (options.trustStorePath != null)
            {
                tls.setTrustStorePath(options.trustStorePath);
                tls.setTrustStorePassword(options.trustStorePassword);
                tls.setNeedClientAuth(true);
            }
            SecureRequestCustomizer secure = new SecureRequestCustomizer();
            secure.setSniHostCheck(false);
            http.addCustomizer(secure);
            connector = new ServerConnector(server, new SslConnectionFactory(tls, "http/1.1"),
                new HttpConnectionFactory(http));
        }
        else
        {
            if (options.trustStorePath != null)
            {
                throw new IllegalArgumentException("Client-certificate authentication needs HTTPS: give a key store");
            }
            connector = new ServerConnector(server, new HttpConnectionFactory(http));
        }
        connector.setHost(options.host);
        connector.setPort(options.port);
        server.addConnector(connector);
        server.setHandler(handler);
        server.setStopTimeout(2000);
    }

    private static java.util.concurrent.ThreadFactory daemons(String name)
    {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    /** Starts a stand-in with these options (port 0 takes a free port). */
    public static PrestoServerStub start(Options options) throws Exception
    {
        PrestoServerStub stub = new PrestoServerStub(options);
        try
        {
            stub.server.start();
        }
        catch (Exception e)
        {
            stub.stop();
            throw e;
        }
        return stub;
    }

    /** Starts a stand-in on a free port with the default options. */
    public static PrestoServerStub start() throws Exception
    {
        return start(new Options());
    }

    /** The bound port. */
    public int getPort()
    {
        return connector.getLocalPort();
    }

    /** http(s)://localhost:port */
    public URI getBaseUri()
    {
        return URI.create((options.keyStorePath != null ? "https" : "http") + "://localhost:" + getPort());
    }

    /** The catalog name (the H2 database name). */
    public String getCatalog()
    {
        return options.catalog.toLowerCase(Locale.ROOT);
    }

    /** JDBC URL of the H2 database behind the stand-in. */
    public String getJdbcUrl()
    {
        return jdbcUrl;
    }

    /** A new autocommit connection to the H2 database, to set up data or check what the driver did. */
    public Connection openConnection() throws SQLException
    {
        return engine.open();
    }

    /** Runs a query on the H2 database directly; rows as lists of JDBC objects. */
    public List<List<Object>> query(String sql) throws SQLException
    {
        try (Connection c = openConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            ResultSetMetaData md = rs.getMetaData();
            List<List<Object>> rows = new ArrayList<>();
            while (rs.next())
            {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++)
                {
                    row.add(rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    /** Runs an update on the H2 database directly; returns the update count. */
    public long execute(String sql) throws SQLException
    {
        try (Connection c = openConnection(); Statement st = c.createStatement())
        {
            return st.execute(sql) ? 0 : st.getLargeUpdateCount();
        }
    }

    /** Every statement POSTed so far, in order, with its request headers. */
    public List<PostedStatement> getPostedStatements()
    {
        return List.copyOf(handler.posted);
    }

    /** The last statement POSTed, or null. */
    public PostedStatement getLastPostedStatement()
    {
        List<PostedStatement> all = handler.posted;
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Forgets the statements recorded so far. */
    public void clearPostedStatements()
    {
        handler.posted.clear();
    }

    /** Stops the server and drops the database. */
    public void stop()
    {
        try
        {
            server.stop();
        }
        catch (Exception e)
        {
            // stopping anyway
        }
        for (Query q : handler.queries.values())
        {
            q.cancel();
        }
        workers.shutdownNow();
        janitor.shutdownNow();
        engine.closeTransactions();
        try (Statement st = keepAlive.createStatement())
        {
            st.execute("SHUTDOWN");
        }
        catch (SQLException e)
        {
            // already closed
        }
        try
        {
            keepAlive.close();
        }
        catch (SQLException e)
        {
            // already closed
        }
    }

    @Override
    public void close()
    {
        stop();
    }

    /** Blocks until the server stops. */
    public void join() throws InterruptedException
    {
        server.join();
    }

    public static void main(String[] args) throws Exception
    {
        Options options;
        try
        {
            options = Options.parse(args);
        }
        catch (IllegalArgumentException e)
        {
            System.err.println(e.getMessage());
            System.exit(args.length > 0 && (args[0].equals("--help") || args[0].equals("-h")) ? 0 : 2);
            return;
        }
        PrestoServerStub stub = start(options);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Presto stand-in listening on port " + stub.getPort() + " (" + stub.getBaseUri()
            + ", catalog " + stub.getCatalog() + ", page size " + options.pageSize + ")");
        System.out.flush();
        stub.join();
    }
}
