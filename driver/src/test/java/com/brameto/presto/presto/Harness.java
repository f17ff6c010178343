package com.brameto.presto.presto;

import com.brameto.presto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.presto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.presto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.presto.dsi.dataengine.interfaces.IRowCountResult;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.example.Example;
import com.brameto.presto.jdbc.common.ProductInfoHandler;
import com.brameto.presto.presto.core.PRConnection;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the driver joined as the example joins it, behind the licence check. The test's
 * own code replaces the connection's licence handler through reflection; nothing in the driver
 * or the stand-ins passes the check.
 */
public final class Harness
{
    private Harness()
    {
    }

    /**
     * @return A new, unconnected connection whose licence handler accepts.
     */
    public static PRConnection newConnection() throws Exception
    {
        PRConnection connection = (PRConnection) new PRDriver().createEnvironment().createConnection();
        Field handler = PRConnection.class.getDeclaredField("m_productInfoHandler");
        handler.setAccessible(true);
        handler.set(connection, new ProductInfoHandler("", "", "", PRDriver.class)
        {
            @Override
            public void validateLicense()
            {
            }
        });
        return connection;
    }

    public static String url(PrestoServerStub server, String keys)
    {
        return "jdbc:presto://localhost:" + server.getPort() + "/memory/public" + keys;
    }

    /**
     * Starts a server on a free port of this machine that answers every statement with the page, for
     * answers that H2, the stand-in server's engine, cannot give. The caller stops it.
     */
    public static HttpServer answering(String page) throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v1/statement", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * @return A statement on the answering server, the connection test off.
     */
    public static PRStatement statement(HttpServer server, String keys) throws Exception
    {
        return (PRStatement) connect("jdbc:presto://localhost:" + server.getAddress().getPort()
            + "/memory/public;ConnectionTest=0" + keys).createStatement();
    }

    public static PRConnection connect(String url) throws Exception
    {
        PRConnection connection = newConnection();
        connection.connect(Example.settings(url), 10);
        return connection;
    }

    public static PRStatement statement(PrestoServerStub server, String keys) throws Exception
    {
        return (PRStatement) connect(url(server, keys)).createStatement();
    }

    /**
     * Runs the SQL directly, as a JDBC Statement does.
     */
    public static IQueryExecutor execute(PRStatement statement, String sql) throws Exception
    {
        IDataEngine dataEngine = statement.createDataEngine();
        dataEngine.setDirectExecute();
        IQueryExecutor executor = dataEngine.prepare(sql);
        executor.execute(new ExecutionContexts(new ArrayList<>(), new ArrayList<>()), null);
        return executor;
    }

    public static IResultSet resultSet(IQueryExecutor executor) throws Exception
    {
        return (IResultSet) executor.getResults().getResults().get(0).getResult();
    }

    public static long rowCount(IQueryExecutor executor) throws Exception
    {
        return ((IRowCountResult) executor.getResults().getResults().get(0).getResult()).getRowCount();
    }

    /**
     * @return Each row's values, null for NULL.
     */
    public static List<List<Object>> rows(IResultSet resultSet) throws Exception
    {
        List<List<Object>> rows = new ArrayList<>();
        DataWrapper data = new DataWrapper();
        while (resultSet.moveToNextRow())
        {
            List<Object> row = new ArrayList<>();
            for (int column = 0; column < resultSet.getSelectColumns().size(); column++)
            {
                resultSet.getData(column, 0, -1, data);
                row.add(data.isNull() ? null : data.getObject());
            }
            rows.add(row);
        }
        return rows;
    }

    public static List<List<Object>> query(PRStatement statement, String sql) throws Exception
    {
        return rows(resultSet(execute(statement, sql)));
    }

    /**
     * Makes name.p12 (password "secret") in the folder with the JDK's keytool: an EC key and its self-signed
     * certificate for the host name. Keys and certificates are made at run time, never committed.
     *
     * @return The key store's path.
     */
    public static String keyStore(Path dir, String name, String host) throws Exception
    {
        keytool(dir, "-genkeypair", "-alias", name, "-keyalg", "EC", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
            "-keystore", name + ".p12", "-storepass", "secret");
        return dir.resolve(name + ".p12").toString();
    }

    /**
     * Makes name.p12 (password "secret") holding a key for the host name and its certificate chain: the
     * certificate issued by a CA of its own (name-ca.p12), then that CA's certificate.
     *
     * @return The key store's path.
     */
    public static String caIssuedKeyStore(Path dir, String name, String host) throws Exception
    {
        keytool(dir, "-genkeypair", "-alias", "ca", "-keyalg", "EC", "-dname", "CN=" + name + " CA", "-ext", "bc:c",
            "-keystore", name + "-ca.p12", "-storepass", "secret");
        keytool(dir, "-exportcert", "-alias", "ca", "-keystore", name + "-ca.p12", "-storepass", "secret", "-file",
            name + "-ca.cer");
        keyStore(dir, name, host);
        keytool(dir, "-certreq", "-alias", name, "-keystore", name + ".p12", "-storepass", "secret", "-file", name + ".csr");
        keytool(dir, "-gencert", "-alias", "ca", "-keystore", name + "-ca.p12", "-storepass", "secret", "-infile",
            name + ".csr", "-outfile", name + ".cer", "-ext", "SAN=dns:" + host);
        keytool(dir, "-importcert", "-noprompt", "-alias", "ca", "-file", name + "-ca.cer", "-keystore", name + ".p12",
            "-storepass", "secret");
        keytool(dir, "-importcert", "-alias", name, "-file", name + ".cer", "-keystore", name + ".p12", "-storepass", "secret");
        return dir.resolve(name + ".p12").toString();
    }

    /**
     * Makes a trust store of the given type (password "secret") holding the certificate of name.p12.
     *
     * @return The trust store's path.
     */
    public static String trustStore(Path dir, String name, String type) throws Exception
    {
        keytool(dir, "-exportcert", "-alias", name, "-keystore", name + ".p12", "-storepass", "secret",
            "-file", name + ".cer");
        keytool(dir, "-importcert", "-noprompt", "-alias", name, "-file", name + ".cer", "-keystore", name + "." + type,
            "-storetype", type, "-storepass", "secret");
        return dir.resolve(name + "." + type).toString();
    }

    private static void keytool(Path dir, String... args) throws Exception
    {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        Process keytool = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        if (0 != keytool.waitFor())
        {
            throw new IllegalStateException(command + ": " + output);
        }
    }
}
