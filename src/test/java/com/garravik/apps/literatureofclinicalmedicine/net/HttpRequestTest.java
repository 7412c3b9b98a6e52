package com.garravik.apps.literatureofclinicalmedicine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpRequestTest {
	private static HttpServer server;
	private static String url;

	/** Answers "method query cookie content-type body"; /login sets a cookie, /missing is 404. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/login")) {
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=abc; path=/");
			}
			byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
					+ ex.getRequestHeaders().getFirst("Cookie") + " "
					+ ex.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void encodesParamsAsQueryOrFormBody() throws Exception {
		HttpRequest request = new HttpRequest();
		assertTrue(request.sendGetRequest(url + "/a", Collections.singletonMap("q", "中文 a&b"), "utf-8"));
		assertEquals("GET q=%E4%B8%AD%E6%96%87+a%26b null null ", new String(request.getContent(), "UTF-8"));
		assertTrue(request.sendPostRequest(url + "/a", Collections.singletonMap("q", "中文"), "utf-8"));
		assertEquals("POST null null application/x-www-form-urlencoded q=%E4%B8%AD%E6%96%87",
				new String(request.getContent(), "UTF-8"));
	}

	@Test
	public void keepsSessionCookieAndSendsItBack() throws Exception {
		HttpRequest request = new HttpRequest();
		assertTrue(request.sendGetRequest(url + "/login", null, "utf-8"));
		assertEquals("PHPSESSID=abc", request.getSessid());
		assertTrue(request.sendGetRequest(url + "/a", null, "utf-8"));
		assertEquals("PHPSESSID=abc", request.getSessid());
		assertEquals("GET null PHPSESSID=abc null ", new String(request.getContent(), "UTF-8"));
	}

	@Test
	public void failsOnNon200OrNoServer() throws Exception {
		assertFalse(new HttpRequest().sendGetRequest(url + "/missing", null, "utf-8"));
		assertFalse(new HttpRequest().sendPostRequest("http://127.0.0.1:1/", null, "utf-8"));
	}
}
