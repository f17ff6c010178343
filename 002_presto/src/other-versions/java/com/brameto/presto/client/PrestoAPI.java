/*
 * Wraps an Apache HttpClient that is built once from the connection's settings, and issues every
 * query call through PRClientUtil. The constructor reads the catalog and schema and can add SPNEGO
 * auth, a TLS context and LDAP credentials to the client. execute POSTs a query and stores its
 * headers and any returned "id". getNext GETs the following pages and replaces the stored headers.
 * cancel sends a DELETE for the last stored id, so it targets whatever query execute last
 * recorded.
 */
package com.brameto.presto.client;

import com.brameto.presto.core.PRConnection;
import com.brameto.presto.core.PRDriver;
import com.brameto.presto.core.Settings;
import com.brameto.presto.exceptions.PRMessageKey;
import com.brameto.presto.jdbc42.internal.apache.http.Header;
import com.brameto.presto.jdbc42.internal.apache.http.HttpResponse;
import com.brameto.presto.jdbc42.internal.apache.http.HttpStatus;
import com.brameto.presto.jdbc42.internal.apache.http.auth.AuthSchemeProvider;
import com.brameto.presto.jdbc42.internal.apache.http.auth.AuthScope;
import com.brameto.presto.jdbc42.internal.apache.http.auth.Credentials;
import com.brameto.presto.jdbc42.internal.apache.http.auth.UsernamePasswordCredentials;
import com.brameto.presto.jdbc42.internal.apache.http.client.CredentialsProvider;
import com.brameto.presto.jdbc42.internal.apache.http.client.config.AuthSchemes;
import com.brameto.presto.jdbc42.internal.apache.http.config.RegistryBuilder;
import com.brameto.presto.jdbc42.internal.apache.http.conn.ssl.NoopHostnameVerifier;
import com.brameto.presto.jdbc42.internal.apache.http.conn.ssl.TrustSelfSignedStrategy;
import com.brameto.presto.jdbc42.internal.apache.http.impl.auth.SPNegoSchemeFactory;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.BasicCredentialsProvider;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.brameto.presto.jdbc42.internal.apache.http.ssl.SSLContexts;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.io.File;
import java.security.Principal;

import javax.net.ssl.SSLContext;

/**
 * REST Presto API wrapper
 */
public class PrestoAPI
{
    /**
     * Read once in the constructor and passed, with m_schema, to every POST and GET this instance
     * makes.
     */
    private String m_catalog;
    private PRConnection m_connection;
    /**
     * Cleared by each execute and set only when a DELETE returns 204, so repeated cancel calls
     * keep returning true until the next execute.
     */
    private boolean m_isCancelled;
    /**
     * Replaced by each execute and getNext response; it stays null until the first request.
     */
    private Header[] m_headers;
    private CloseableHttpClient m_httpClient;
    private ILogger m_log;
    /**
     * Volatile so a thread calling cancel sees the id that execute wrote. It starts as "" and
     * keeps the previous id when a response has no "id" field.
     */
    private volatile String m_queryId;
    private String m_schema;
    private final Object m_lock = new Object();

    private final Settings m_settings;

    /**
     * Constructor
     *
     * @param log ILogger log
     * @param connection PRConnection
     * @throws ErrorException
     */
    public PrestoAPI(
        final ILogger log,
        final PRConnection connection) throws ErrorException
    {
        this.m_log = log;
        this.m_connection = connection;
        this.m_isCancelled = false;
        this.m_queryId = "";
        this.m_settings = connection.getSettings();
        this.m_catalog = this.m_connection.getProperty(22).getString();
        this.m_schema = this.m_connection.getProperty(1008).getString();

        final SSLContext sslcontext;
        final HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

        // kerberos settings
        if ("Kerberos Authentication" == m_settings.m_authType) {
            // With this property false, the JGSS layer may get Kerberos credentials outside a JAAS
            // Subject, which SPNEGO negotiation relies on here.
            System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
            // The true argument makes the SPNEGO factory strip the port when it forms the service
            // principal name.
            httpClientBuilder.setDefaultAuthSchemeRegistry(RegistryBuilder.<AuthSchemeProvider>create()
                .register(AuthSchemes.SPNEGO, new SPNegoSchemeFactory(true))
                .build());

            final BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // Registers the shared NullCredentials for any host, realm and port, so the SPNEGO
            // scheme finds a credentials entry; the ticket itself comes from the Kerberos
            // environment.
            credentialsProvider.setCredentials(new AuthScope(null, AuthScope.ANY_PORT, null), m_credentials);
            httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        }

        if (m_settings.m_enableSSL) // SSL is enabled
        {
            // A missing truststore file, a wrong password or a builder failure all become an
            // SSL_CERT_ERR exception that carries the cause's message.
            try {
                // self-signed certificates are trusted as well when they are allowed
                sslcontext = SSLContexts.custom().useProtocol("TLS")
                    .loadTrustMaterial(new File(m_settings.m_sslTrustStorePath), m_settings.m_sslTrustStorePwd.toCharArray(),
                        m_settings.m_allowSelfSigned ? new TrustSelfSignedStrategy() : null)
                    .build();
                // skip hostname verification when a hostname/certificate CN mismatch is allowed
                if (m_settings.m_allowHostNameCNMismatch) {
                    httpClientBuilder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
                }
                // log in to the client for LDAP
                if ("LDAP Authentication" == m_settings.m_authType) {
                    // LDAP credentials are only set inside the SSL branch, so without SSL the
                    // client sends no basic-auth credentials.
                    final UsernamePasswordCredentials creds = new UsernamePasswordCredentials(m_settings.m_user, m_settings.m_password);
                    final CredentialsProvider provider = new BasicCredentialsProvider();
                    provider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), creds);
                    httpClientBuilder.setDefaultCredentialsProvider(provider);
                }
                httpClientBuilder.setSSLContext(sslcontext);
                this.m_httpClient = httpClientBuilder.build();
            } catch (final Exception e) {
                throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.SSL_CERT_ERR.name(), e.getMessage());
            }
        } else {
            // Still keeps any SPNEGO configuration applied above.
            this.m_httpClient = httpClientBuilder.build();
        }
    }

    /**
     * Sends a cancel request to Presto for the current query.
     *
     * @return true if the cancellation is completed.
     * @throws ErrorException
     */
    public boolean cancel()
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        HttpResponse response;
        // Before any execute, this sends the initial "" as the query id.
        response = PRClientUtil.DELETE(m_httpClient, m_settings, m_queryId, m_log);
        // Only 204 counts as success; any other status leaves the flag as it was.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) { // cancel Success
            m_isCancelled = true;
        }
        return m_isCancelled;
    }

    /**
     * Sends Query to Presto API server.
     *
     * @param query Query String
     * @return Result in JsonNode format.
     * @throws ErrorException
     */
    public JsonNode execute(
        final String query)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, query);
        HttpResponse response;
        // a new query has not been cancelled
        m_isCancelled = false;
        // Host, port, catalog and schema travel with the query so the server knows where to run
        // it.
        response = PRClientUtil.POST(m_httpClient, m_settings.m_host, m_settings.m_port, query, m_settings, m_catalog, m_schema, m_connection, m_log);
        m_headers = response.getAllHeaders();
        JsonNode node = PRClientUtil.toJsonNode(response);
        // Error responses without an "id" leave the earlier id in place, and cancel would then
        // target that older query.
        if (node.has("id")) {
            m_queryId = node.get("id").asText();
        }
        return node;
    }

    /**
     * Gets the next result of current query in Presto
     *
     * @param nextUri String for nextUri
     * @return Result in JsonNode format.
     * @throws ErrorException
     */
    public synchronized JsonNode getNext(
        final String nextUri)
        throws ErrorException
    {
        // Only getNext is synchronized, so concurrent page fetches on one instance run one at a
        // time, while execute and cancel are not serialized with them.
        LogUtilities.logFunctionEntrance(m_log, nextUri);
        HttpResponse response;
        response = PRClientUtil.GET(m_httpClient, nextUri, m_settings, m_connection, m_catalog, m_schema, m_log);
        m_headers = response.getAllHeaders();
        // Does not touch m_queryId; follow-up pages keep the id set by execute.
        return PRClientUtil.toJsonNode(response);
    }

    /**
     * @return Headers from the latest request
     */
    public Header[] getHeaders()
    {
        return m_headers;
    }

    /**
     * Returns the Query ID of the latest query
     * @return String
     */
    public String getQueryID()
    {
        return m_queryId;
    }

    /**
     * Supplies a null principal and a null password; it only fills the credentials slot needed by
     * the Kerberos setup.
     */
    private static class NullCredentials implements Credentials {
        @Override
        public Principal getUserPrincipal()
        {
            return null;
        }

        @Override
        public String getPassword()
        {
            return null;
        }

    }

    /**
     * One shared static instance serves every PrestoAPI object.
     */
    private static final Credentials m_credentials = new NullCredentials();
}
