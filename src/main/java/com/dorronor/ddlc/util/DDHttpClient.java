/*
 * Routes every GET through one static AsyncHttpClient shared by the whole app, so all requests go
 * through the same client and its settings.
 */
package com.dorronor.ddlc.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 全局共用的异步HTTP客户端
 */
public class DDHttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

}
