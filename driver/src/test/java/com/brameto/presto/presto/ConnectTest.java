package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brameto.presto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.presto.core.PRConnection;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.stubs.server.Options;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.brameto.presto.support.exceptions.ErrorException;

import org.junit.jupiter.api.Test;

/**
 * Job 2: settings from the URL and keys, the server version detected, bad settings refused.
 */
class ConnectTest
{
    @Test
    void readsTheUrlAndKeysAndDetectsTheServerVersion() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start(new Options().nodeVersion("0.215")))
        {
            PRConnection connection = Harness.connect(Harness.url(server, ";UID=alice;TimeZoneID=Europe/Paris"));

            Settings settings = connection.getSettings();
            assertEquals("localhost", settings.m_host);
            assertEquals(server.getPort(), settings.m_port);
            assertEquals("memory", connection.getProperty(22).getString());
            assertEquals("public", connection.getProperty(1008).getString());
            assertEquals("0.215", settings.m_serverCapabilities.getServerVersion());
            assertEquals("alice", server.getLastPostedStatement().getHeader("X-Presto-User"));
            assertEquals("Europe/Paris", server.getLastPostedStatement().getHeader("X-Presto-Time-Zone"));
        }
    }

    @Test
    void refusesBadSettingsWithTheirMessage() throws Exception
    {
        assertRefused("jdbc:presto://localhost:1;SSL=3", PRMessageKey.CONN_STRING_INVALID_ERR);
        assertRefused("jdbc:presto://localhost:1;AuthenticationType=Magic", PRMessageKey.CONN_STRING_INVALID_ERR);
        assertRefused("jdbc:presto://localhost:1;AuthenticationType=LDAP Authentication;UID=a:b;PWD=x",
            PRMessageKey.ILLEGAL_CHARACTER);

        ConnSettingRequestMap noPort = new ConnSettingRequestMap();
        noPort.setProperty("Host", new Variant(0, "localhost"));
        ErrorException e = assertThrows(ErrorException.class, () -> Harness.newConnection().connect(noPort, 5));
        assertEquals(PRMessageKey.INVALID_CONNECTION_KEY_ERR.name(), e.getMessageKeyOrText());
    }

    private static void assertRefused(String url, PRMessageKey key)
    {
        ErrorException e = assertThrows(ErrorException.class, () -> Harness.connect(url));
        assertEquals(key.name(), e.getMessageKeyOrText(), e.getMessage());
    }
}
