package com.brameto.presto.presto.client;

import com.brameto.presto.jdbc.common.ProxySettings;
import com.brameto.presto.jdbc.utils.rpc.CustomNetworkHooks;
import com.brameto.presto.jdbc42.internal.apache.http.Header;
import com.brameto.presto.jdbc42.internal.apache.http.HttpHost;
import com.brameto.presto.jdbc42.internal.apache.http.HttpResponse;
import com.brameto.presto.jdbc42.internal.apache.http.HttpStatus;
import com.brameto.presto.jdbc42.internal.apache.http.auth.AuthSchemeProvider;
import com.brameto.presto.jdbc42.internal.apache.http.auth.AuthScope;
import com.brameto.presto.jdbc42.internal.apache.http.auth.Credentials;
import com.brameto.presto.jdbc42.internal.apache.http.auth.KerberosCredentials;
import com.brameto.presto.jdbc42.internal.apache.http.auth.UsernamePasswordCredentials;
import com.brameto.presto.jdbc42.internal.apache.http.client.CredentialsProvider;
import com.brameto.presto.jdbc42.internal.apache.http.config.Registry;
import com.brameto.presto.jdbc42.internal.apache.http.config.RegistryBuilder;
import com.brameto.presto.jdbc42.internal.apache.http.conn.socket.ConnectionSocketFactory;
import com.brameto.presto.jdbc42.internal.apache.http.conn.socket.PlainConnectionSocketFactory;
import com.brameto.presto.jdbc42.internal.apache.http.conn.ssl.NoopHostnameVerifier;
import com.brameto.presto.jdbc42.internal.apache.http.conn.ssl.SSLConnectionSocketFactory;
import com.brameto.presto.jdbc42.internal.apache.http.conn.ssl.TrustSelfSignedStrategy;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.BasicCredentialsProvider;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.brameto.presto.jdbc42.internal.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import com.brameto.presto.jdbc42.internal.apache.http.protocol.HttpContext;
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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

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
	private volatile String m_queryId;
	private CloseableHttpClient m_httpClient;
	private final Settings m_settings;
	private String m_schema;

	/**
	 * One shared instance whose principal and password are both null; it only gives the client
	 * credentials to answer with, and the Kerberos login itself is left to JGSS.
	 */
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
		// Starts empty, so a cancel before the first execute sends "" rather than null as the
		// query id.
		m_queryId = "";
		m_settings = connection.getSettings();
		m_catalog = connection.getProperty(22).getString();
		m_schema = connection.getProperty(1008).getString();

		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
		final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
		// Enable kerberos authentication
		if("Kerberos Authentication" ==
				m_settings.m_authType)
		{
			// These are JVM-wide system properties, so they affect every connection in the
			// process, not just this one. With useSubjectCredsOnly false, JGSS may get credentials
			// itself instead of requiring them in the current Subject.
			System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
			if(null != m_settings.m_krbConfigFilePath)
			{
				System.setProperty("java.security.krb5.conf", m_settings.m_krbConfigFilePath);
			}
			if(m_settings.m_jaasAuthType)
			{
				// JGSS logs in through the entries of this JAAS configuration file
				System.setProperty("java.security.auth.login.config", m_settings.m_jaasConfigFilePath);
				// read again at the next login
				Configuration.setConfiguration(null);
			}

			// "Negotiate" is the only registered scheme, so in Kerberos mode only SPNEGO
			// challenges are answered. The port is always stripped from the host in the service
			// name, and reverse DNS is used unless it is disabled.
			Registry<AuthSchemeProvider> authSchemeRegistry
			= RegistryBuilder.<AuthSchemeProvider>create().register
			(
					"Negotiate",
					new PRSPNegoSchemeFactory(
							true /*strip port*/,
							!m_settings.m_disableKerberosRDNS /*use canonical hostname*/,
							m_settings.m_kerberosServiceName,
							m_settings.m_credDelegation)
			).build();

			httpClientBuilder.setDefaultAuthSchemeRegistry(authSchemeRegistry);

			// Register empty credentials for any scope, or those of the principal's login
			credentialsProvider.setCredentials(
					AuthScope.ANY,
					null == m_settings.m_krbPricipal ? m_credentials : loginKerberosPrincipal());
		}
		// Proxy settings: an HTTP proxy carries the requests, a SOCKS proxy the sockets
		ProxySettings proxySettings = m_settings.m_proxySettings;
		// The proxy host and port serve both as the route and as the scope of the proxy login, so
		// those credentials are offered only to that endpoint.
		if(ProxySettings.ProxyType.DS_PT_HTTP == proxySettings.m_proxyType)
		{
			httpClientBuilder.setProxy(new HttpHost(proxySettings.m_proxyHost, proxySettings.m_proxyPort));
			if(null != proxySettings.m_proxyUid)
			{
				credentialsProvider.setCredentials(
						new AuthScope(proxySettings.m_proxyHost, proxySettings.m_proxyPort),
						new UsernamePasswordCredentials(proxySettings.m_proxyUid, proxySettings.m_proxyPwd));
			}
		}
		// May be null; newSocket then falls back to a SOCKS or plain socket.
		final SocketFactory socketFactory = CustomNetworkHooks.getCustomSocketFactory(
				m_settings.m_customNetworkHooksSettings, m_log);
		RegistryBuilder<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create();
		// The plain and TLS factories both take their unconnected socket from newSocket, so the
		// custom factory and the SOCKS proxy apply to both schemes. Connecting is still done by
		// the library.
		socketFactoryRegistry.register("http", new PlainConnectionSocketFactory()
		{
			@Override
			public Socket createSocket(HttpContext context) throws IOException
			{
				return newSocket(socketFactory);
			}
		});
		// Setup http client to support SSL
		if(0 != m_settings.m_sslMode)
		{
			// With SSL mode 0 no "https" scheme is registered, so only http URIs can be used.
			try
			{
				//Setting up SSL context
				SSLContextBuilder sslcontextBuilder = SSLContexts.custom().useProtocol("TLS");

				// Self-signed trust takes precedence, and any trust store path is then ignored.
				// With neither set, no trust material is loaded here.
				if(m_settings.m_allowSelfSigned)
				{
					// a trust strategy that will allow all self signed certificates
					sslcontextBuilder = sslcontextBuilder.loadTrustMaterial(new TrustSelfSignedStrategy());
				}
				else if(null != m_settings.m_sslTrustStorePath)
				{
					sslcontextBuilder = sslcontextBuilder.loadTrustMaterial(loadKeyStore(m_settings.m_sslTrustStorePath,
							m_settings.m_sslTrustStorePwd, m_settings.m_sslTrustStoreType), null);
				}
				// SSL=2: the client certificate from the key store
				if(2 == m_settings.m_sslMode)
				{
					// The key store password is also used as the private key password, so the two
					// must be the same. It must not be null in mode 2.
					sslcontextBuilder = sslcontextBuilder.loadKeyMaterial(loadKeyStore(m_settings.m_sslKeyStorePath,
							m_settings.m_sslKeyStorePwd, m_settings.m_sslKeyStoreType), m_settings.m_sslKeyStorePwd.toCharArray());
				}

				SSLContext sslContext = sslcontextBuilder.build();

				HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
				if(m_settings.m_allowHostNameCNMismatch)
				{
					// Does not depend on destination address (ALLOW_ALL)
					hostnameVerifier = NoopHostnameVerifier.INSTANCE;
				}

				// Setup LDAP+SSL and password file+SSL
				if("LDAP Authentication" == m_settings.m_authType
						|| "Password File Authentication" == m_settings.m_authType) {
					// These credentials are registered only inside the SSL branch, so with SSL
					// mode 0 LDAP and password-file authentication set none.
					UsernamePasswordCredentials credentials
					= new UsernamePasswordCredentials(m_settings.m_user, m_settings.m_password);
					credentialsProvider.setCredentials(AuthScope.ANY, credentials);
				}
				socketFactoryRegistry.register("https", new SSLConnectionSocketFactory(sslContext, hostnameVerifier)
				{
					@Override
					public Socket createSocket(HttpContext context) throws IOException
					{
						return newSocket(socketFactory);
					}
				});
			}
			catch (Exception e)
			{
				// Every failure while loading stores or building the context is reported as
				// SSL_CERT_ERR, carrying only the cause's message.
				throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.SSL_CERT_ERR.name(), e.getMessage());
			}
		}
		// The registry is fixed here, so the optional "https" entry must already be registered.
		httpClientBuilder.setConnectionManager(new PoolingHttpClientConnectionManager(socketFactoryRegistry.build()));
		m_httpClient = httpClientBuilder.build();
	}

	/**
	 * Opens an unconnected socket: from the custom SocketFactory, through the SOCKS proxy, or plain.
	 */
	private Socket newSocket(SocketFactory socketFactory) throws IOException
	{
		// A custom socket factory takes precedence over any SOCKS proxy setting.
		if(null != socketFactory)
		{
			return socketFactory.createSocket();
		}
		if(ProxySettings.ProxyType.DS_PT_SOCKS == m_settings.m_proxySettings.m_proxyType)
		{
			// The SOCKS host and port come from m_socksProxyHost and m_socksProxyPort, not from
			// the proxy settings used for HTTP.
			return new Socket(new Proxy(Proxy.Type.SOCKS,
					new InetSocketAddress(m_settings.m_socksProxyHost, m_settings.m_socksProxyPort)));
		}
		return new Socket();
	}

	/**
	 * Loads a key store of the given type from its file.
	 */
	private static KeyStore loadKeyStore(String path, String password, String type) throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance(type);
		try(InputStream in = new FileInputStream(path))
		{
			// password must not be null; the file is closed even when load throws.
			keyStore.load(in, password.toCharArray());
		}
		return keyStore;
	}

	/**
	 * Logs the Kerberos principal in from its keytab or ticket cache (krb5.conf names the KDC).
	 * @return The principal's credentials for the SPNEGO scheme.
	 * @throws ErrorException
	 */
	private Credentials loginKerberosPrincipal() throws ErrorException
	{
		// doNotPrompt makes login fail instead of asking for a password. A keytab and a ticket
		// cache may both be given.
		final Map<String, String> options = new HashMap<String, String>();
		options.put("principal", m_settings.m_krbPricipal);
		options.put("doNotPrompt", "true");
		if(null != m_settings.m_krbKeytabFilePath)
		{
			options.put("useKeyTab", "true");
			options.put("keyTab", m_settings.m_krbKeytabFilePath);
		}
		if(null != m_settings.m_krbCacheFilePath)
		{
			options.put("useTicketCache", "true");
			options.put("ticketCache", m_settings.m_krbCacheFilePath);
		}
		try
		{
			// This Configuration returns the same Krb5LoginModule entry for any name, so
			// "PrestoJDBC" needs no entry in a JAAS file.
			LoginContext login = new LoginContext("PrestoJDBC", null, null, new Configuration()
			{
				@Override
				public AppConfigurationEntry[] getAppConfigurationEntry(String name)
				{
					return new AppConfigurationEntry[] { new AppConfigurationEntry(
							"com.sun.security.auth.module.Krb5LoginModule",
							AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
				}
			});
			// The credential is created inside doAs so JGSS finds the tickets of the logged-in
			// subject. The null name selects that subject's own principal, and INITIATE_ONLY fits
			// a client.
			login.login();
			// the SPNEGO credential made within the logged-in subject
			return new KerberosCredentials(Subject.doAs(login.getSubject(),
					(PrivilegedExceptionAction<GSSCredential>) () -> GSSManager.getInstance().createCredential(
							null, GSSCredential.DEFAULT_LIFETIME, new Oid("1.3.6.1.5.5.2"), GSSCredential.INITIATE_ONLY)));
		}
		catch (Exception e)
		{
			// Any login or credential failure is wrapped as KERBEROS_LOGIN_ERR with its cause.
			throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.KERBEROS_LOGIN_ERR.name(), e);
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

		// Only 204 sets the flag. Any other status returns the previous value, which execute
		// resets to false.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
		{
			m_isCancelled = true;
		}

		return m_isCancelled;
	}

	/**
	 * Gets initial json text from Query.
	 * @param query The SQL query.
	 * @return JsonNode The JsonNode converted from http response.
	 * @throws ErrorException
	 */
	public JsonNode execute(String query) throws ErrorException
	{
		LogUtilities.logFunctionEntrance(m_log,query);

		HttpResponse response;
		// A new query has not been cancelled
		m_isCancelled = false;

		// Post the first query
		response = PRClientUtil.POST(m_httpClient, m_settings.m_host, m_settings.m_port,
				query, m_settings, m_catalog, m_schema, m_connection, m_log);
		// Get the headers
		m_headers = response.getAllHeaders();

		JsonNode node = PRClientUtil.toJsonNode(response);

		// Without an "id" field, the id of the previous query is kept.
		if(node.has("id"))
		{
			// Set queryID
			m_queryId = node.get("id").asText();
		}

		return node;
	}

	/**
	 * Requests remaining response to query from Presto server.
	 * @param nextUri The nextUri of the previous response.
	 * @return The JsonNode converted from the server response.
	 * @throws ErrorException
	 */
	public synchronized JsonNode getNext(String nextUri) throws ErrorException
	{
		LogUtilities.logFunctionEntrance(m_log,nextUri);

		HttpResponse response = PRClientUtil.GET(m_httpClient, nextUri, m_settings, m_connection, m_catalog, m_schema, m_log);

		// Each response replaces the stored headers, so getHeaders returns those of the latest
		// request.
		m_headers = response.getAllHeaders();

		return PRClientUtil.toJsonNode(response);
	}

	/**
	 * Releases the HTTP client and its pooled connections.
	 */
	public void close()
	{
		LogUtilities.logFunctionEntrance(m_log);
		try
		{
			m_httpClient.close();
		}
		catch (IOException e)
		{
			// An error on close is logged, not thrown.
			LogUtilities.logError(e, m_log);
		}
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
