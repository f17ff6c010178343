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
 * Job 12: TLS. SSL=1 trusts the server's self-signed certificate through a trust store or
 * AllowSelfSignedServerCert and refuses it otherwise, or when it names another host unless
 * AllowHostNameCNMismatch=1; SSL=2 sends the client certificate of the key store.
 */
class TlsTest
{
    @Test
    void trustsTheServerThroughTheSettingsAndSendsTheClientCertificate(@TempDir Path dir) throws Exception
    {
        // A self-signed certificate for localhost, which a trust store or
        // AllowSelfSignedServerCert must vouch for.
        Options localhost = new Options().keyStore(Harness.keyStore(dir, "server", "localhost"), "secret");
        String trustStore = ";SSLTrustStorePath=" + Harness.trustStore(dir, "server", "JKS")
            + ";SSLTrustStorePwd=secret;SSLTrustStoreType=JKS";
        String clientKeyStore = Harness.keyStore(dir, "client", "alice");
        String clientCertificate = ";SSLKeyStorePath=" + clientKeyStore
            + ";SSLKeyStorePwd=secret;SSLKeyStoreType=PKCS12;AllowSelfSignedServerCert=1";
        // the server trusts the certificate that the client's key store holds
        Options otherHostNeedingClientCertificates = new Options()
            .keyStore(Harness.keyStore(dir, "other", "other.invalid"), "secret").trustStore(clientKeyStore, "secret");
        // Names localhost correctly, so only its issuer can cause the refusal below.
        Options caIssued = new Options().keyStore(Harness.caIssuedKeyStore(dir, "issued", "localhost"), "secret");
        try (PrestoServerStub server = PrestoServerStub.start(localhost);
            PrestoServerStub mtls = PrestoServerStub.start(otherHostNeedingClientCertificates);
            PrestoServerStub untrustedIssuer = PrestoServerStub.start(caIssued))
        {
            assertEquals(List.of(List.of(1)), Harness.query(Harness.statement(server, ";SSL=1" + trustStore), "SELECT 1"));
            assertEquals(List.of(List.of(1)),
                Harness.query(Harness.statement(server, ";SSL=1;AllowSelfSignedServerCert=1"), "SELECT 1"));
            // Neither a trust store nor AllowSelfSignedServerCert: the same server that worked
            // above must be refused.
            assertSslRefused(server, ";SSL=1");
            // a self-signed certificate is allowed, not one that an untrusted CA issued
            assertSslRefused(untrustedIssuer, ";SSL=1;AllowSelfSignedServerCert=1");

            // The certificate names other.invalid while the client connects to localhost, so it
            // passes only with AllowHostNameCNMismatch=1. SSL=2 presents the client key store's
            // certificate, which this server trusts.
            assertEquals(List.of(List.of(1)),
                Harness.query(Harness.statement(mtls, ";SSL=2;AllowHostNameCNMismatch=1" + clientCertificate), "SELECT 1"));
            // Identical but for the mismatch key, so the refusal can only come from the host name.
            assertSslRefused(mtls, ";SSL=2" + clientCertificate);
        }
    }

    private static void assertSslRefused(PrestoServerStub server, String keys)
    {
        // The refusal must happen while the statement is opened, before any query is sent.
        ErrorException e = assertThrows(ErrorException.class, () -> Harness.statement(server, keys));
        // The exception's own message is the failure text, so a wrong key shows the underlying
        // cause.
        assertEquals(PRMessageKey.SSL_CERT_ERR.name(), e.getMessageKeyOrText(), e.getMessage());
    }
}
