package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.brameto.presto.support.exceptions.ErrorException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

import org.junit.jupiter.api.Test;

/**
 * Job 14: an HTTP proxy carries the requests to a host name that only the proxy reaches; a custom
 * SocketFactory makes the sockets; a SOCKS proxy receives them.
 */
class ProxyTest
{
    /** The SocketFactory named by the test: counts the sockets it makes, keeps its SocketFactoryArg. */
    public static class CountingSocketFactory extends SocketFactory
    {
        /**
         * Static because the driver creates the factory itself from its class name; the test can
         * reach its results only through the class.
         */
        static final AtomicInteger SOCKETS = new AtomicInteger();
        static String s_arg;

        /**
         * The driver passes SocketFactoryArg to this constructor; the test expects "counted".
         */
        public CountingSocketFactory(String arg)
        {
            s_arg = arg;
        }

        @Override
        public Socket createSocket()
        {
            // Only this unconnected form is supported and the others throw. A successful query
            // therefore shows the client creates sockets this way and connects them itself.
            SOCKETS.incrementAndGet();
            return new Socket();
        }

        @Override
        public Socket createSocket(String host, int port)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress host, int port)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    void carriesTheConnectionsThroughTheProxiesAndTheSocketFactory() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start())
        {
            // the stand-in answers requests in proxy form, so it is the proxy for a name that does not resolve
            PRStatement statement = (PRStatement) Harness.connect("jdbc:presto://presto.invalid:" + server.getPort()
                + "/memory/public;UseProxy=1;ProxyType=HTTP;ProxyHost=localhost;ProxyPort=" + server.getPort())
                .createStatement();
            // A .invalid host name never resolves, so the returned row proves the request went
            // through the HTTP proxy.
            assertEquals(List.of(List.of(1)), Harness.query(statement, "SELECT 1"));

            assertEquals(List.of(List.of(1)), Harness.query(Harness.statement(server,
                ";SocketFactory=" + CountingSocketFactory.class.getName() + ";SocketFactoryArg=counted"), "SELECT 1"));
            // The count is static and never reset, so only "more than zero" is checked.
            assertTrue(0 < CountingSocketFactory.SOCKETS.get());
            assertEquals("counted", CountingSocketFactory.s_arg);
        }

        // A SOCKS proxy that reads the first byte of each connection and closes it
        try (ServerSocket socks = new ServerSocket(0))
        {
            // The queue hands the byte from the proxy thread to the test thread.
            BlockingQueue<Integer> firstBytes = new LinkedBlockingQueue<>();
            Thread proxy = new Thread(() -> {
                try
                {
                    while (true)
                    {
                        try (Socket connection = socks.accept())
                        {
                            // read() returns the first byte, or -1 if the client sent nothing.
                            firstBytes.add(connection.getInputStream().read());
                        }
                    }
                }
                catch (IOException closed)
                {
                    // the test is over
                }
            });
            // Daemon, so a thread blocked in accept cannot keep the JVM alive. Closing the server
            // socket makes accept throw, which ends the loop.
            proxy.setDaemon(true);
            proxy.start();
            ErrorException e = assertThrows(ErrorException.class, () -> Harness.connect(
                "jdbc:presto://localhost:1;UseProxy=1;ProxyType=SOCKS;ProxyHost=localhost;ProxyPort=" + socks.getLocalPort()));
            assertEquals(PRMessageKey.SERVER_COMMUNICATION_ERR.name(), e.getMessageKeyOrText(), e.getMessage());
            // No wait is needed: the byte is queued before the connection closes, and the connect
            // fails only after that close.
            assertEquals(5, firstBytes.poll()); // the SOCKS 5 greeting
        }
    }
}
