package com.garmelin.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into path + ToMD5.MD5(url) on its own thread, then calls the listener once.
 */
public class FileDownLoader4Android {
	private String url;
	private String path;
	private DownLoadLinstener linstener;
	private volatile boolean stopped;

	public FileDownLoader4Android(String url) {
		this.url = url;
	}

	public void setDownLoadLinstener(DownLoadLinstener linstener) {
		this.linstener = linstener;
	}

	/**
	 * The folder, with a trailing slash; it is created when missing.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns at once; the listener is called on the download thread.
	 */
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (downLoad()) {
					linstener.onDownLoadCompleted(FileDownLoader4Android.this);
				} else {
					linstener.onDownLoadFailed(FileDownLoader4Android.this);
				}
			}
		}).start();
	}

	/**
	 * Cancels the download; the listener then gets onDownLoadFailed.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Writes to a temporary file and renames it, so the final name only ever holds a whole file.
	 */
	private boolean downLoad() {
		HttpURLConnection conn = null;
		File temp = null;
		try {
			File dir = new File(path);
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			temp = File.createTempFile("download", ".tmp", dir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return !stopped && temp.renameTo(new File(path + ToMD5.MD5(url)));
		} catch (Exception e) {
			return false;
		} finally {
			if (temp != null) {
				temp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface DownLoadLinstener {
		void onDownLoadFailed(FileDownLoader4Android fdl);

		void onDownLoadCompleted(FileDownLoader4Android fdl);
	}
}
