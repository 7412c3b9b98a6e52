/*
 * Sends one HTTP GET or POST through a wrapped HttpRequest on a new thread and reports the outcome
 * to a listener. The constructor loads the request with the app's session id. sentRequest picks
 * GET for method 0 and POST for method 1, then calls onRequestSuccess or onRequestFiled on that
 * worker thread. getResult then reads the content held by that same request.
 */
package com.garravik.apps.literatureofclinicalmedicine.net;

import com.garravik.apps.literatureofclinicalmedicine.LiteratureOfClinicalMedicineApp;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 
 * 异步网络请求
 * 
 */
public class HttpRequestTask {
	private HttpRequest request;
	/**
	 * Read on the worker thread only when the request ends, so set it before sentRequest; if it is
	 * null, the outcome is not reported.
	 */
	private onRequestFinishedListener listener;

	public onRequestFinishedListener getListener() {
		return listener;
	}

	public void setListener(onRequestFinishedListener listener) {
		this.listener = listener;
	}

	public HttpRequestTask() {
		request = new HttpRequest();
		setSessid(LiteratureOfClinicalMedicineApp.SESSID);
	}

	public void setSessid(String sessid) {
		request.setSessid(sessid);
	}

	/**
	 * Returns at once; any method other than 0 or 1 starts a thread that does nothing and calls no
	 * listener method.
	 */
	public void sentRequest(final int method, final String path,
			final Map<String, String> params, final String enc) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (method) {
				case 0: {
					try {
						if (request.sendGetRequest(path, params, enc)) {
							if (listener != null) {
								listener.onRequestSuccess();
							}
						} else {
							if (listener != null) {
								listener.onRequestFiled();
							}
						}
					} catch (UnsupportedEncodingException e) {
						if (listener != null) {
							listener.onRequestFiled();
						}
					}
				}
					break;
				case 1: {
					try {
						if (request.sendPostRequest(path, params, enc)) {
							if (listener != null) {
								listener.onRequestSuccess();
							}
						} else {
							if (listener != null) {
								listener.onRequestFiled();
							}
						}
					} catch (Exception e) {
						if (listener != null) {
							listener.onRequestFiled();
						}
					}
				}
					break;

				default:
					break;
				}
			}
		}).start();
	}

	/**
	 * Builds the String from request.getContent(), so call it after onRequestSuccess has fired.
	 */
	public String getResult() {
		return new String(request.getContent());
	}

	/**
	 * Demo that sends a GET with null params and prints either the result or "filed".
	 */
	public static void main(String[] args) {
		final HttpRequestTask trt = new HttpRequestTask();
		trt.setListener(new onRequestFinishedListener() {
			@Override
			public void onRequestSuccess() {
				System.out.println(trt.getResult());
			}

			@Override
			public void onRequestFiled() {
				System.out.println("filed");
			}
		});
		trt.sentRequest(0, "http://www.baidu.com", null, "utf-8");
	}

	public String getSessid() {
		return request.getSessid();
	}

	/**
	 * 
	 * 网络请求完成监听器
	 * 
	 */
	public interface onRequestFinishedListener {
		/**
		 * 
		 * 网络请求成功
		 * 
		 */
		void onRequestSuccess();

		/**
		 * 
		 * 网络请求失败
		 * 
		 */
		void onRequestFiled();
	}
}
