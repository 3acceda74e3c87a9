// Stand-in for the Weibo SDK's request runner: the Weibo API can't be reached from here, so each
// request answers onWeiboException, on a background thread as the SDK's callbacks come.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

	public static void requestAsync(final String url, WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("无法连接微博服务器: " + url));
			}
		}).start();
	}
}
