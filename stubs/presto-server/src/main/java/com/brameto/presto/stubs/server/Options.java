// Stand-in for a Presto coordinator (test support, not Presto): its start options, from the Java API or the
// command line.
package com.brameto.presto.stubs.server;

import java.util.Locale;

/** Options of the Presto stand-in. Public fields, with fluent setters for the tests. */
public final class Options
{
    /** TCP port; 0 takes a free one (see PrestoServerStub.getPort()). */
    public int port = 0;
    /** Address to bind; null binds all interfaces. */
    public String host = null;
    /** Rows per result page. */
    public int pageSize = 100;
    /** Catalog name: the name of the in-memory H2 database (lower case). */
    public String catalog = "memory";
    /** How long a request waits for a page that is not ready yet before answering one without data. */
    public long pollMillis = 500;
    /** A query whose client has not asked for anything for this long is cancelled and forgotten. */
    public long queryExpiryMillis = 300_000;
    /** HTTPS: key store (PKCS12 or JKS) holding the server's key and certificate; null serves plain HTTP. */
    public String keyStorePath = null;
    public String keyStorePassword = null;
    /** Client-certificate authentication: trust store of the accepted client certificates; null turns it off. */
    public String trustStorePath = null;
    public String trustStorePassword = null;
    /** Basic authentication as user:password; null turns it off. */
    public String basicAuth = null;
    /** The server version the connection test reads (a community version: see presto-protocol.md §3.0). */
    public String nodeVersion = "0.206";

    public Options port(int value)
    {
        port = value;
        return this;
    }

    public Options host(String value)
    {
        host = value;
        return this;
    }

    public Options pageSize(int value)
    {
        pageSize = value;
        return this;
    }

    public Options catalog(String value)
    {
        catalog = value;
        return this;
    }

    public Options pollMillis(long value)
    {
        pollMillis = value;
        return this;
    }

    public Options queryExpiryMillis(long value)
    {
        queryExpiryMillis = value;
        return this;
    }

    public Options keyStore(String path, String password)
    {
        keyStorePath = path;
        keyStorePassword = password;
        return this;
    }

    public Options trustStore(String path, String password)
    {
        trustStorePath = path;
        trustStorePassword = password;
        return this;
    }

    public Options basicAuth(String userColonPassword)
    {
        basicAuth = userColonPassword;
        return this;
    }

    public Options nodeVersion(String value)
    {
        nodeVersion = value;
        return this;
    }

    static final String USAGE = String.join("\n",
        "Options (each also as --name=value):",
        "  --port N                  TCP port, 0 for a free one (default 0)",
        "  --host ADDR               address to bind (default: all interfaces)",
        "  --page-size N             rows per result page (default 100)",
        "  --catalog NAME            catalog name = H2 database name (default memory)",
        "  --poll-millis N           long-poll wait for a page that is not ready (default 500)",
        "  --query-expiry-seconds N  forget queries left unread this long (default 300)",
        "  --keystore PATH           serve HTTPS with this key store",
        "  --keystore-password PW",
        "  --truststore PATH         require client certificates trusted by this store",
        "  --truststore-password PW",
        "  --basic-auth USER:PASS    require HTTP Basic authentication",
        "  --node-version V          the server version reported (default 0.206)",
        "  --help");

    /** Parses command-line options; throws IllegalArgumentException on a bad one. */
    public static Options parse(String... args)
    {
        // A real Presto coordinator takes settings such as its HTTP port from its config
        // properties (http-server.http.port), not from flags like these.
        Options o = new Options();
        for (int i = 0; i < args.length; i++)
        {
            String a = args[i];
            String value = null;
            int eq = a.indexOf('=');
            if (a.startsWith("--") && eq > 0)
            {
                value = a.substring(eq + 1);
                a = a.substring(0, eq);
            }
            if (a.equals("--help") || a.equals("-h"))
            {
                throw new IllegalArgumentException(USAGE);
            }
            if (value == null)
            {
                if (i + 1 >= args.length)
                {
                    throw new IllegalArgumentException("Missing value for " + a + "\n" + USAGE);
                }
                value = args[++i];
            }
            try
            {
                switch (a.toLowerCase(Locale.ROOT))
                {
                    case "--port": o.port = Integer.parseInt(value); break;
                    case "--host": o.host = value; break;
                    case "--page-size": o.pageSize = Integer.parseInt(value); break;
                    case "--catalog": o.catalog = value; break;
                    case "--poll-millis": o.pollMillis = Long.parseLong(value); break;
                    case "--query-expiry-seconds": o.queryExpiryMillis = Long.parseLong(value) * 1000; break;
                    case "--keystore": o.keyStorePath = value; break;
                    case "--keystore-password": o.keyStorePassword = value; break;
                    case "--truststore": o.trustStorePath = value; break;
                    case "--truststore-password": o.trustStorePassword = value; break;
                    case "--basic-auth": o.basicAuth = value; break;
                    case "--node-version": o.nodeVersion = value; break;
                    default: throw new IllegalArgumentException("Unknown option " + a + "\n" + USAGE);
                }
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Not a number for " + a + ": " + value);
            }
        }
        return o;
    }
}
