/*
 * Supplies HttpClient with SPNEGO auth schemes: each create call builds a new PRSPNegoScheme from
 * the four values fixed at construction, so the settings are shared while per-handshake scheme
 * state is not. The HttpContext argument is ignored.
 */
package com.brameto.presto.presto.client;

import com.brameto.presto.jdbc42.internal.apache.http.annotation.Immutable;
import com.brameto.presto.jdbc42.internal.apache.http.auth.AuthScheme;
import com.brameto.presto.jdbc42.internal.apache.http.auth.AuthSchemeProvider;
import com.brameto.presto.jdbc42.internal.apache.http.protocol.HttpContext;

/**
 * Factory for SPNego scheme from HttpClient with custom service name.
 */
@Immutable
public class PRSPNegoSchemeFactory implements AuthSchemeProvider{

    /**
     * Passed unchanged to the SPNegoScheme superclass along with the canonical-hostname flag,
     * which governs how the server host is resolved.
     */
    private final boolean m_stripPort;
    private final boolean m_useCanonicalHostname;
    /** Custom service name */
    private final String m_serviceName;
    /** Whether the credentials may be delegated to the server */
    private final boolean m_credDelegation;

    public PRSPNegoSchemeFactory(boolean stripPort, boolean useCanonicalHostname, String serviceName,
            boolean credDelegation){
        m_stripPort = stripPort;
        m_useCanonicalHostname = useCanonicalHostname;
        m_serviceName = serviceName;
        m_credDelegation = credDelegation;
    }

    public boolean isStripPort(){
        return m_stripPort;
    }

    public boolean isUseCanonicalHostname(){
        return m_useCanonicalHostname;
    }

    public String getServiceName(){
        return m_serviceName;
    }

    /**
     * A fresh scheme per call matters because PRSPNegoScheme is marked not thread safe.
     */
    public AuthScheme create(HttpContext context){
        return new PRSPNegoScheme(m_stripPort, m_useCanonicalHostname, m_serviceName, m_credDelegation);
    }
}
