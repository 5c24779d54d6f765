/*
 * Builds one shared HttpClient lazily on first use and hands every request to it, so all callers
 * share one connection pool and one set of timeouts.
 */
package com.evrovan.singlegame.sdk.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one Apache HttpClient that HttpUtils' requests go through. It speaks plain http only:
 * httpclient's TLS socket factory does not load beside the old org.apache.http.conn.ssl classes
 * that Android itself still carries.
 */
public class HttpManager {

	/**
	 * Twenty seconds in milliseconds, applied to connecting, to reading and to waiting for a
	 * pooled connection.
	 */
	private static final int TIMEOUT = 20 * 1000;

	private static CloseableHttpClient client;

	/**
	 * Synchronized so concurrent first calls build a single client; once built, the client is
	 * never closed or rebuilt.
	 */
	private static synchronized CloseableHttpClient getClient() {
		if (client == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
			// The pooling manager's default allows only a few connections per route, so entities
			// left unread keep connections and later requests wait up to TIMEOUT.
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			client = HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(config).build();
		}
		return client;
	}

	/**
	 * Runs the request and returns the response; the caller reads (and so releases) its entity.
	 */
	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		return getClient().execute(request);
	}
}
