package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.stubs.server.Options;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.brameto.presto.support.exceptions.ErrorException;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 13: LDAP and Password File Authentication send UID and PWD as Basic credentials over TLS; the
 * server's refusal of a wrong password is reported.
 */
class AuthenticationTest
{
    @Test
    void sendsTheUserAndPasswordAsBasicCredentials(@TempDir Path dir) throws Exception
    {
        Options options = new Options().keyStore(Harness.keyStore(dir, "server", "localhost"), "secret")
            .basicAuth("alice:wonder=land");
        try (PrestoServerStub server = PrestoServerStub.start(options))
        {
            assertEquals(List.of(List.of(1)), Harness.query(Harness.statement(server,
                ";AuthenticationType=LDAP Authentication;UID=alice;PWD=wonder=land;AllowSelfSignedServerCert=1"),
                "SELECT 1"));
            assertEquals("alice", server.getLastPostedStatement().getHeader("X-Presto-User"));
            assertEquals(List.of(List.of(1)), Harness.query(Harness.statement(server,
                ";AuthenticationType=Password File Authentication;UID=alice;PWD=wonder=land;AllowSelfSignedServerCert=1"),
                "SELECT 1"));

            ErrorException e = assertThrows(ErrorException.class, () -> Harness.statement(server,
                ";AuthenticationType=LDAP Authentication;UID=alice;PWD=looking-glass;AllowSelfSignedServerCert=1"));
            assertEquals(PRMessageKey.INVALID_AUTHENTICATION_ERR.name(), e.getMessageKeyOrText(), e.getMessage());
        }
    }
}
