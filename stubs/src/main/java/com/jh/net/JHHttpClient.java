package com.jh.net;

import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the platform SDK's web client: posts a JSON body and returns the answer, over
 * HttpURLConnection. Failures come back as the unchecked JHException.
 */
public class JHHttpClient {
	private int connectTimeout = 15000;
	private int retryTimes = 0;

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public String request(String url, String jsonBody) {
		for (int attempt = 0;; attempt++) {
			try {
				return post(url, jsonBody);
			} catch (java.net.SocketTimeoutException e) {
				if (attempt >= retryTimes) {
					throw new JHException(e.toString());
				}
			} catch (Exception e) {
				throw new JHException(e.toString());
			}
		}
	}

	private String post(String url, String jsonBody) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(connectTimeout);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		connection.setRequestProperty("ApplicationContext", ContextDTO.getEncodedString());
		try (OutputStream out = connection.getOutputStream()) {
			out.write((jsonBody == null ? "" : jsonBody).getBytes(StandardCharsets.UTF_8));
		}
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new JHException("HTTP " + code + " from " + url);
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
