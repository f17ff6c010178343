package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brameto.presto.presto.core.PRConnection;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.exceptions.ErrorException;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 16: Kerberos, followed without a KDC. Building the HTTP client (here for a statement, with no
 * connection test) hands krb5.conf and the JAAS configuration file to the JDK's Kerberos, and logs a
 * KerberosPrincipal in from its ticket cache, which fails here.
 */
class KerberosTest
{
    @Test
    void handsTheSettingsToJaasAndLogsThePrincipalIn(@TempDir Path dir) throws Exception
    {
        // The KDC is localhost port 1, where nothing listens, so no ticket can be got; the default
        // realm matches the principal's realm.
        Path krb5 = Files.writeString(dir.resolve("krb5.conf"),
            "[libdefaults]\n default_realm = EXAMPLE.COM\n[realms]\n EXAMPLE.COM = {\n  kdc = localhost:1\n }\n");
        Path jaas = Files.writeString(dir.resolve("jaas.conf"), "com.sun.security.jgss.krb5.initiate {\n"
            + " com.sun.security.auth.module.Krb5LoginModule required useTicketCache=true principal=\"alice@EXAMPLE.COM\";\n};\n");
        String url = "jdbc:presto://localhost:1;ConnectionTest=0;AuthenticationType=Kerberos Authentication;KrbConfigFilePath="
            + krb5;
        // The JAAS configuration is loaded here, before the driver names its file. The check below
        // passes only if the driver makes the JDK read the configuration again.
        Configuration.getConfiguration(); // loaded before: the driver must have it read again
        try
        {
            // With ConnectionTest=0, connecting sends nothing. The Kerberos settings are applied
            // only when createStatement builds the HTTP client.
            Harness.connect(url + ";JAASAuthType=true;KrbJaasFilePath=" + jaas).createStatement();
            assertEquals(krb5.toString(), System.getProperty("java.security.krb5.conf"));
            assertEquals("alice@EXAMPLE.COM", Configuration.getConfiguration()
                .getAppConfigurationEntry("com.sun.security.jgss.krb5.initiate")[0].getOptions().get("principal"));

            // No ticket cache exists at this path, so logging the principal in must fail.
            PRConnection connection = Harness.connect(
                url + ";KerberosPrincipal=alice@EXAMPLE.COM;KrbCacheFilePath=" + dir.resolve("no-cache"));
            ErrorException e = assertThrows(ErrorException.class, connection::createStatement);
            assertEquals(PRMessageKey.KERBEROS_LOGIN_ERR.name(), e.getMessageKeyOrText(), e.getMessage());
            assertInstanceOf(LoginException.class, e.getCause());
        }
        finally
        {
            // These properties and the Configuration are JVM-wide. Clearing them keeps this set-up
            // out of later tests, and a null Configuration is loaded afresh on next use.
            System.clearProperty("java.security.krb5.conf");
            System.clearProperty("java.security.auth.login.config");
            System.clearProperty("javax.security.auth.useSubjectCredsOnly");
            Configuration.setConfiguration(null);
        }
    }
}
