package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.stubs.server.PostedStatement;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Job 15: APPLICATIONNAME, CLIENTTAGS, ClientInfo and ExtraCredentials reach the server in their headers.
 */
class ClientInfoTest
{
    @Test
    void clientInfoReachesTheServerInItsHeaders() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start())
        {
            Harness.query(Harness.statement(server, ";ApplicationNamePrefix=etl-;APPLICATIONNAME=loader"
                + ";CLIENTTAGS=nightly,finance;ClientInfo=build 7;ExtraCredentials=token:abc,region:eu"), "SELECT 1");

            PostedStatement posted = server.getLastPostedStatement();
            assertEquals("etl-loader", posted.getHeader("X-Presto-Source"));
            assertEquals("nightly,finance", posted.getHeader("X-Presto-Client-Tags"));
            assertEquals("build 7", posted.getHeader("X-Presto-Client-Info"));
            assertEquals(Set.of("token=abc", "region=eu"), new HashSet<>(posted.getHeaders("X-Presto-Extra-Credential")));
        }
    }

    @Test
    void refusesAMalformedExtraCredentialsValue()
    {
        ErrorException e = assertThrows(ErrorException.class,
            () -> Harness.connect("jdbc:presto://localhost:1;ConnectionTest=0;ExtraCredentials=token"));
        assertEquals(PRMessageKey.INVALID_EXTRACREDENTIAL.name(), e.getMessageKeyOrText());
    }
}
