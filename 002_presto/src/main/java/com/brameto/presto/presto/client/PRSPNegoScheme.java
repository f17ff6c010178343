package com.brameto.presto.presto.client;

import com.brameto.presto.jdbc42.internal.apache.http.annotation.NotThreadSafe;
import com.brameto.presto.jdbc42.internal.apache.http.auth.Credentials;
import com.brameto.presto.jdbc42.internal.apache.http.auth.KerberosCredentials;
import com.brameto.presto.jdbc42.internal.apache.http.impl.auth.SPNegoScheme;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Subclass of SPNegoScheme with custom service principal name
 */
@NotThreadSafe
public class PRSPNegoScheme extends SPNegoScheme{

    /** Custom service name to replace default service name in
     * SPNegoScheme */
    private final String m_serviceName;

    /** Whether the credentials may be delegated to the server (CredDelegation) */
    private final boolean m_credDelegation;

    /**
     * stripPort and useCanonicalHostname are handled by the superclass; only the service name and
     * the delegation flag are used by generateGSSToken below.
     */
    public PRSPNegoScheme(boolean stripPort, boolean useCanonicalHostname,
            String serviceName, boolean credDelegation){
        super(stripPort, useCanonicalHostname);
        m_serviceName = serviceName;
        m_credDelegation = credDelegation;
    }

    /**
     * Overriding generateGSSToken method to provide custom service name
     */
    @Override
    protected byte[] generateGSSToken(byte[] input, Oid oid, String authServer,
                                      Credentials credentials) throws GSSException {

        // The first call has no server token yet, so an empty array lets initSecContext start the
        // exchange rather than receive null.
        byte[] token = input;
        if (null == token) {
            token = new byte[0];
        }

        GSSManager manager = getManager();
        // Host-based service name in "service@host" form, e.g. service "presto" and host "coord1"
        // give "presto@coord1".
        GSSName serverName = manager.createName(m_serviceName + "@" + authServer, GSSName.NT_HOSTBASED_SERVICE);
        GSSCredential gssCredential = null;

        // Any other credentials, such as the shared NullCredentials of PrestoAPI, leave
        // gssCredential null, so JGSS falls back to its default credential.
        if (credentials instanceof KerberosCredentials) {
            gssCredential = ((KerberosCredentials) credentials).getGSSCredential();
        }
        GSSContext gssContext = manager.createContext(serverName.canonicalize(oid), oid, gssCredential,
                GSSContext.DEFAULT_LIFETIME);

        // Mutual authentication allows client to authenticate server
        gssContext.requestMutualAuth(true);
        // delegation credentials could be forwarded
        gssContext.requestCredDeleg(m_credDelegation);

        // A new context is made on every call and returns the token to send to the server.
        return gssContext.initSecContext(token, 0, token.length);
    }
}
