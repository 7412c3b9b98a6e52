/*
 * Runs FileDownLoader4Android against a local HttpServer and checks both outcomes: a 200 reply
 * saved under the folder plus the MD5 of the URL, and a 404 reported as failure. The helper turns
 * the asynchronous listener into a return value by queuing callbacks.
 */
package com.garmelin.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDownLoader4AndroidTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesBodyUnderMd5OfUrlOrFailsLeavingNoFile() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "picture".getBytes();
			// Only /pic gets 200; every other path gets 404 with the same body, which the
			// downloader must not save.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/pic") ? 200 : 404, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			String dir = tmp.getRoot() + "/cache/";
			assertEquals("completed", downLoad(url + "/pic", dir));
			assertArrayEquals("picture".getBytes(), Files.readAllBytes(new File(dir + ToMD5.MD5(url + "/pic")).toPath()));
			assertEquals("failed", downLoad(url + "/missing", dir));
			// Only the first download's file is in the folder, so the failed run left no temporary
			// file and no second named file.
			assertEquals(1, new File(dir).list().length);
		} finally {
			server.stop(0);
		}
	}

	/** Runs one download and returns its only callback. */
	private static String downLoad(String url, String dir) throws InterruptedException {
		final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
		FileDownLoader4Android fdl = new FileDownLoader4Android(url);
		fdl.setPath(dir);
		fdl.setDownLoadLinstener(new FileDownLoader4Android.DownLoadLinstener() {
			@Override
			public void onDownLoadFailed(FileDownLoader4Android f) {
				calls.add("failed");
			}

			@Override
			public void onDownLoadCompleted(FileDownLoader4Android f) {
				calls.add("completed");
			}
		});
		fdl.start();
		String call = calls.poll(10, TimeUnit.SECONDS);
		// Waiting 200 ms for a second callback checks that the listener fires only once.
		assertNull(calls.poll(200, TimeUnit.MILLISECONDS));
		return call;
	}
}
