package com.brameto.presto.presto.client;

import com.brameto.presto.jdbc42.internal.apache.http.Header;
import com.brameto.presto.jdbc42.internal.apache.http.HttpResponse;
import com.brameto.presto.jdbc42.internal.apache.http.HttpStatus;
import com.brameto.presto.jdbc42.internal.apache.http.auth.AuthSchemeProvider;
import com.brameto.presto.jdbc42.internal.apache.http.auth.AuthScope;
import com.brameto.presto.jdbc42.internal.apache.http.auth.Credentials;
import com.brameto.presto.jdbc42.internal.apache.http.auth.UsernamePasswordCredentials;
import com.brameto.presto.jdbc42.internal.apache.http.client.CredentialsProvider;
import com.brameto.presto.jdbc42.internal.apache.http.config.Registry;
import com.brameto.presto.jdbc42.internal.apache.http.config.RegistryBuilder;
import com.brameto.presto.jdbc42.internal.apache.http.conn.ssl.NoopHostnameVerifier;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.BasicCredentialsProvider;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.brameto.presto.jdbc42.internal.apache.http.ssl.SSLContextBuilder;
import com.brameto.presto.jdbc42.internal.apache.http.ssl.SSLContexts;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.brameto.presto.presto.core.PRConnection;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.io.File;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Defines API functions to send queries to the Presto server
 */
public class PrestoAPI {

	private String m_catalog;

	private ILogger m_log;
	/* The connection associated with this query to get connection
	 * settings
	 */
	private PRConnection m_connection;
	/* Flag to cancel query */
	private boolean m_isCancelled;
	/* Presto server Headers */
	private Header[] m_headers;
	/* ID of executing query */
	private String m_queryId;
	private CloseableHttpClient m_httpClient;
	private final Settings m_settings;
	private String m_schema;

	private static final Credentials m_credentials;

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

	static	{
		//instead of creating new credential for every query,
		//use the already created ones.
		m_credentials = new NullCredentials();
	}

	/**
	 * Creates a PrestoAPI object.
	 * @param log The logger.
	 * @param connection The connection associated with this query.
	 * @throws ErrorException
	 */
	public PrestoAPI(ILogger log, PRConnection connection) throws ErrorException
	{
		m_log = log;
		m_connection = connection;
		m_isCancelled = false;
		m_queryId = "";
		m_settings = connection.getSettings();
		m_catalog = connection.getProperty(22).getString();
		m_schema = connection.getProperty(1008).getString();

		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
		// Enable kerberos authentication
		if("Kerberos Authentication" ==
				m_settings.m_authType)
		{
			System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

			Registry<AuthSchemeProvider> authSchemeRegistry
			= RegistryBuilder.<AuthSchemeProvider>create().register
			(
					"Negotiate",
					new PRSPNegoSchemeFactory(
							true /*strip port*/,
							!m_settings.m_disableKerberosRDNS /*use canonical hostname*/,
							m_settings.m_kerberosServiceName)
			).build();

			httpClientBuilder.setDefaultAuthSchemeRegistry(authSchemeRegistry);

			// Register empty credentials for any scope
			final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			credentialsProvider.setCredentials(
					AuthScope.ANY,
					m_credentials);
			httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
		}
		// Setup http client to support SSL
		if(0 != m_settings.m_sslMode)
		{
			try
			{
				//Setting up SSL context
				SSLContextBuilder sslcontextBuilder = SSLContexts.custom().useProtocol("TLS");

				if(null != m_settings.m_sslTrustStorePath)
				{
					sslcontextBuilder = sslcontextBuilder.loadTrustMaterial(new File(m_settings.m_sslTrustStorePath), m_settings.m_sslTrustStorePwd.toCharArray());
				}

				SSLContext sslContext = sslcontextBuilder.build();

				if(m_settings.m_allowSelfSigned)
				{
					// creating a custom trust manager that will allow all self signed certificates
					TrustManager customTM = new X509TrustManager()
					{
						public X509Certificate[] getAcceptedIssuers()
						{
							return new X509Certificate[]{};
						}

						public void checkClientTrusted(X509Certificate[] certs, String authType)
						{
						}

						public void checkServerTrusted(X509Certificate[] certs, String authType)
						{
						}
					};

					sslContext.init(null, new TrustManager[]
					{ customTM }, new SecureRandom());
				}

				if(m_settings.m_allowHostNameCNMismatch)
				{
					// Does not depend on destination address (ALLOW_ALL)
					httpClientBuilder = httpClientBuilder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
				}

				// Setup LDAP+SSL
				if("LDAP Authentication" ==
						m_settings.m_authType) {
					CredentialsProvider provider = new BasicCredentialsProvider();
					UsernamePasswordCredentials credentials
					= new UsernamePasswordCredentials(m_settings.m_user, m_settings.m_password);
					provider.setCredentials(AuthScope.ANY, credentials);
					httpClientBuilder.setDefaultCredentialsProvider(provider);
				}
				httpClientBuilder.setSSLContext(sslContext);
				m_httpClient = httpClientBuilder.build();
			}
			catch (Exception e)
			{
				throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.SSL_CERT_ERR.name(), e.getMessage());
			}
		}
		else
		{
			m_httpClient = httpClientBuilder.build();
		}
	}

	/**
	 * Cancels the ongoing query.
	 *
	 * @return True if query is cancelled successfully.
	 * @throws ErrorException
	 */
	public boolean cancel() throws ErrorException
	{
		LogUtilities.logFunctionEntrance(m_log);

		HttpResponse response = PRClientUtil.DELETE(
				m_httpClient,
				m_settings,
				m_queryId,
				m_log);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
		{
			m_isCancelled = true;
		}

		return m_isCancelled;
	}

	/**
	 * Gets initial json text from Query.
	 * @param SQL The SQL query.
	 * @return JsonNode The JsonNode converted from http response.
	 * @throws ErrorException
	 */
	public JsonNode execute(String SQL) throws ErrorException
	{
		LogUtilities.logFunctionEntrance(m_log,SQL);

		HttpResponse response;

		// Post the first query
		response = PRClientUtil.POST(m_httpClient, m_settings.m_host, m_settings.m_port,
				SQL, m_settings, m_catalog, m_schema, m_connection, m_log);
		// Get the headers
		m_headers = response.getAllHeaders();

		JsonNode node = PRClientUtil.toJsonNode(response);

		if(node.has("id"))
		{
			// Set queryID
			m_queryId = node.get("id").asText();
		}

		return node;
	}

	/**
	 * Requests remaining response to query from Presto server.
	 * @param URI URI Hash
	 * @return The JsonNode converted from the server response.
	 * @throws ErrorException
	 */
	public synchronized JsonNode getNext(String URI) throws ErrorException
	{
		LogUtilities.logFunctionEntrance(m_log,URI);

		HttpResponse response = PRClientUtil.GET(m_httpClient, URI, m_settings, m_connection, m_catalog, m_schema, m_log);

		m_headers = response.getAllHeaders();

		return PRClientUtil.toJsonNode(response);
	}

	/**
	 * Return headers from PrestoAPI.
	 * @return the m_Headers
	 */
	public Header[] getHeaders() {
		return m_headers;
	}

	/**
	 * Returns the catalog this API was built with.
	 * @return the catalog, empty if none is set.
	 */
	public String getCatalog()
	{
		return m_catalog;
	}

	/**
	 * Returns the Query ID.
	 * @return the query ID.
	 */
	public String getQueryID()
	{
		return m_queryId;
	}

}
