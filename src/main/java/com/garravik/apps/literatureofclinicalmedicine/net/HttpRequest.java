package com.garravik.apps.literatureofclinicalmedicine.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP request. Parameters are URL-encoded in the given encoding; the session cookie
 * is sent with every request and replaced by any new one the server sets.
 */
public class HttpRequest {
	private String sessid;
	private byte[] content;

	/**
	 * The cookie pair sent as Cookie, e.g. PHPSESSID=abc; null sends none.
	 */
	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

	public String getSessid() {
		return sessid;
	}

	/**
	 * The body of the last request answered with 200.
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * Sends params as the query string; true when the server answered 200.
	 */
	public boolean sendGetRequest(String path, Map<String, String> params, String enc)
			throws UnsupportedEncodingException {
		String query = encode(params, enc);
		return send(query.length() == 0 ? path : path + "?" + query, null);
	}

	/**
	 * Sends params as an application/x-www-form-urlencoded body; true when the server answered
	 * 200.
	 */
	public boolean sendPostRequest(String path, Map<String, String> params, String enc)
			throws UnsupportedEncodingException {
		return send(path, encode(params, enc).getBytes(enc));
	}

	private static String encode(Map<String, String> params, String enc)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), enc)).append('=')
						.append(URLEncoder.encode(entry.getValue(), enc));
			}
		}
		return sb.toString();
	}

	/**
	 * GET when body is null, otherwise POST of body. Any I/O error counts as a failure.
	 */
	private boolean send(String path, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (sessid != null) {
				conn.setRequestProperty("Cookie", sessid);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Keep only NAME=value, without attributes such as path.
				sessid = cookie.split(";")[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			content = bytes.toByteArray();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
