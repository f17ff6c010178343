package com.brameto.presto.presto.client;

import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;
import com.brameto.presto.jdbc42.internal.apache.http.HttpResponse;
import com.brameto.presto.jdbc42.internal.apache.http.client.config.RequestConfig;
import com.brameto.presto.jdbc42.internal.apache.http.client.methods.CloseableHttpResponse;
import com.brameto.presto.jdbc42.internal.apache.http.client.methods.HttpDelete;
import com.brameto.presto.jdbc42.internal.apache.http.client.methods.HttpGet;
import com.brameto.presto.jdbc42.internal.apache.http.client.methods.HttpPost;
import com.brameto.presto.jdbc42.internal.apache.http.client.methods.HttpRequestBase;
import com.brameto.presto.jdbc42.internal.apache.http.entity.BufferedHttpEntity;
import com.brameto.presto.jdbc42.internal.apache.http.entity.ContentType;
import com.brameto.presto.jdbc42.internal.apache.http.entity.StringEntity;
import com.brameto.presto.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.brameto.presto.jdbc42.internal.apache.http.util.EntityUtils;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.brameto.presto.presto.Presto;
import com.brameto.presto.presto.core.PRConnection;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.DiagState;
import com.brameto.presto.support.exceptions.ErrorException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Sends the HTTP requests of the Presto client protocol and reads the responses.
 */
public class PRClientUtil {

	private static final ObjectMapper s_mapper = new ObjectMapper();

	/* Time to wait before a request answered with 503 is sent again */
	private static final long RETRY_SLEEP_MILLIS = 100;

	/**
	 * Cancels the query with the given id.
	 */
	public static HttpResponse DELETE(CloseableHttpClient client, Settings settings, String queryId, ILogger log)
			throws ErrorException
	{
		LogUtilities.logFunctionEntrance(log, queryId);
		HttpDelete request = new HttpDelete(getServerUri(settings) + "/v1/query/" + queryId);
		request.setHeader(Presto.PR_HEADER_USER, settings.m_user);
		return send(client, request, settings);
	}

	/**
	 * Submits a query to the server.
	 */
	public static HttpResponse POST(CloseableHttpClient client, String host, int port, String sql,
			Settings settings, String catalog, String schema, PRConnection connection, ILogger log)
			throws ErrorException
	{
		LogUtilities.logFunctionEntrance(log, host, port, sql);
		HttpPost request = new HttpPost(getServerUri(settings) + "/v1/statement");
		request.setEntity(new StringEntity(sql, ContentType.create("text/plain", "UTF-8")));
		setHeaders(request, settings, connection, catalog, schema);

		String preparedName = getPreparedStatementName(sql);
		if (null != preparedName)
		{
			request.setHeader(Presto.PR_HEADER_PREPARED_STATEMENT,
					preparedName + "=" + connection.getPreparedStatementValue(preparedName));
		}
		return send(client, request, settings);
	}

	/**
	 * Fetches the next part of a result from the given URI.
	 */
	public static HttpResponse GET(CloseableHttpClient client, String uri, Settings settings,
			PRConnection connection, String catalog, String schema, ILogger log) throws ErrorException
	{
		LogUtilities.logFunctionEntrance(log, uri);
		HttpGet request = new HttpGet(uri);
		setHeaders(request, settings, connection, catalog, schema);
		return send(client, request, settings);
	}

	/**
	 * Reads the body of a response as JSON.
	 */
	public static JsonNode toJsonNode(HttpResponse response) throws ErrorException
	{
		try
		{
			String body = (null == response.getEntity()) ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			JsonNode node = s_mapper.readTree(body);
			if (null == node || !node.isObject())
			{
				throw new IOException("not a JSON object: " + body);
			}
			return node;
		}
		catch (IOException e)
		{
			throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.JSON_PARSE_ERR.name(), e.getMessage());
		}
	}

	/**
	 * Logs the outcome of the connection to the server.
	 */
	public static void logServerResponse(String status, PRConnection connection, Settings settings, ILogger log)
			throws ErrorException
	{
		LogUtilities.logInfo("Connection to " + getServerUri(settings) + " as " + settings.m_user + ": " + status
				+ " (server version " + settings.m_serverCapabilities.getServerVersion() + ", "
				+ settings.m_serverCapabilities.getServerDistro() + ")", log);
	}

	private static String getServerUri(Settings settings)
	{
		return (0 != settings.m_sslMode ? "https" : "http") + "://" + settings.m_host + ":" + settings.m_port;
	}

	/**
	 * Returns the prepared statement that the query names, or null.
	 */
	private static String getPreparedStatementName(String sql)
	{
		String[] words = sql.trim().split("\\s+");
		String first = words[0].toUpperCase();
		if (first.equals(Presto.PR_EXECUTE_STR) && 1 < words.length)
		{
			return words[1];
		}
		if ((first.equals("DESCRIBE") || first.equals(Presto.PR_DEALLOCATE_STR)) && 2 < words.length
				&& (words[1].equalsIgnoreCase("INPUT") || words[1].equalsIgnoreCase("OUTPUT")
						|| words[1].equalsIgnoreCase(Presto.PR_PREPARE_STR)))
		{
			return words[2];
		}
		return null;
	}

	private static void setHeaders(HttpRequestBase request, Settings settings, PRConnection connection,
			String catalog, String schema) throws ErrorException
	{
		request.setHeader(Presto.PR_HEADER_USER, settings.m_user);

		String applicationName = connection.getClientInfo("APPLICATIONNAME");
		if (null != settings.m_applicationNamePrefix || (null != applicationName && !applicationName.isEmpty()))
		{
			request.setHeader(Presto.PR_HEADER_SOURCE, (null == settings.m_applicationNamePrefix ? ""
					: settings.m_applicationNamePrefix) + (null == applicationName ? "" : applicationName));
		}
		else
		{
			request.setHeader(Presto.PR_HEADER_SOURCE, settings.m_source);
		}
		if (null != catalog && !catalog.isEmpty())
		{
			request.setHeader(Presto.PR_HEADER_CATALOG, catalog);
		}
		if (null != schema && !schema.isEmpty())
		{
			request.setHeader(Presto.PR_HEADER_SCHEMA, schema);
		}
		request.setHeader(Presto.PR_HEADER_TIME_ZONE, settings.m_timeZoneId);
		request.setHeader(Presto.PR_HEADER_TRANSACTION_ID, settings.m_transactionID);

		// The settings read after the connection test are not set while it runs.
		if (null != settings.m_sessionProperties)
		{
			for (Map.Entry<String, String> property : settings.m_sessionProperties.entrySet())
			{
				request.addHeader(Presto.PR_HEADER_SESSION, property.getKey() + "=" + property.getValue());
			}
		}
		for (Map.Entry<String, String> property : connection.getSessionPropertiesMap().entrySet())
		{
			request.addHeader(Presto.PR_HEADER_SESSION, property.getKey() + "=" + property.getValue());
		}
		if (!connection.getCurrentRole().isEmpty())
		{
			request.setHeader(Presto.PR_HEADER_ROLE, connection.getCurrentRole());
		}
		String clientTags = connection.getClientInfo(Presto.PR_ClientTags);
		if (null != clientTags && !clientTags.isEmpty())
		{
			request.setHeader(Presto.PR_HEADER_CLIENTAGS, clientTags);
		}
		if (null != settings.m_extraCredentials)
		{
			for (Map.Entry<String, String> credential : settings.m_extraCredentials.entrySet())
			{
				request.addHeader(Presto.PR_HEADER_EXTRACREDENTIAL, credential.getKey() + "=" + credential.getValue());
			}
		}
		if (null != settings.m_clientInfo)
		{
			request.setHeader(Presto.PR_HEADER_CLIENT_INFO, settings.m_clientInfo);
		}
	}

	/**
	 * Sends the request, waits and sends it again while the server answers 503, and
	 * keeps the body so that it can be read after the connection is released.
	 */
	private static HttpResponse send(CloseableHttpClient client, HttpRequestBase request, Settings settings)
			throws ErrorException
	{
		if (0 < settings.m_loginTimeout)
		{
			request.setConfig(RequestConfig.custom().setConnectTimeout(settings.m_loginTimeout)
					.setConnectionRequestTimeout(settings.m_loginTimeout)
					.setSocketTimeout(settings.m_loginTimeout).build());
		}
		try
		{
			while (true)
			{
				try (CloseableHttpResponse response = client.execute(request))
				{
					int status = response.getStatusLine().getStatusCode();
					if (Presto.HTTP_STATUS_SLEEP == status)
					{
						EntityUtils.consume(response.getEntity());
						Thread.sleep(RETRY_SLEEP_MILLIS);
						continue;
					}
					if (Presto.HTTP_STATUS_UNAUTHORIZED == status || Presto.HTTP_STATUS_FORBIDDEN == status)
					{
						throw PRDriver.s_PRMessages.createGeneralException(
								PRMessageKey.INVALID_AUTHENTICATION_ERR.name());
					}
					if (null != response.getEntity())
					{
						response.setEntity(new BufferedHttpEntity(response.getEntity()));
					}
					return response;
				}
			}
		}
		catch (InterruptedIOException e)
		{
			// Connect and read timeouts
			throw new ErrorException(DiagState.DIAG_TIMEOUT_EXPIRED, 105,
					CommonJDBCMessageKey.CONN_LOGINTIMEOUT_ERR.name(), e);
		}
		catch (SSLException e)
		{
			throw PRDriver.s_PRMessages.createGeneralException(PRMessageKey.SSL_CERT_ERR.name(), e.getMessage());
		}
		catch (IOException | InterruptedException e)
		{
			throw PRDriver.s_PRMessages.createGeneralException(
					PRMessageKey.SERVER_COMMUNICATION_ERR.name(), e.getMessage());
		}
	}
}
