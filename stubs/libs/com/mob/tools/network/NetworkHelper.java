/*
 * Stand-in for the SDK maker's NetworkHelper (its own library): a real HTTP POST through
 * java.net.HttpURLConnection, which follows the JVM's http.proxyHost / http.proxyPort settings.
 */
package com.mob.tools.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NetworkHelper {

	public static class NetworkTimeOut {
		public int readTimout;
		public int connectionTimeout;
	}

	/**
	 * Sends body with the given headers; values (form fields) go unsent when a body is given, as
	 * every caller does. A chunkLength above 0 streams the body in chunks of that size.
	 */
	public void httpPost(String url, ArrayList<KVPair<String>> values, byte[] body,
			ArrayList<KVPair<String>> headers, int chunkLength, HttpResponseCallback callback,
			NetworkTimeOut timeOut) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (timeOut != null) {
				conn.setConnectTimeout(timeOut.connectionTimeout);
				conn.setReadTimeout(timeOut.readTimout);
			}
			if (headers != null) {
				for (KVPair<String> header : headers) {
					conn.setRequestProperty(header.name, header.value);
				}
			}
			if (chunkLength > 0) {
				conn.setChunkedStreamingMode(chunkLength);
			} else {
				conn.setFixedLengthStreamingMode(body.length);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (callback != null) {
				callback.onResponse(wrap(conn));
			}
		} catch (Throwable t) {
			throw NetworkHelper.<RuntimeException>rethrow(t);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpConnection wrap(final HttpURLConnection conn) {
		return new HttpConnection() {
			public int getResponseCode() throws IOException {
				return conn.getResponseCode();
			}

			public InputStream getInputStream() throws IOException {
				return conn.getInputStream();
			}

			public InputStream getErrorStream() {
				return conn.getErrorStream();
			}

			public Map<String, List<String>> getHeaderFields() {
				Map<String, List<String>> fields = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
				for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
					if (e.getKey() != null) {
						fields.put(e.getKey(), e.getValue());
					}
				}
				return fields;
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
