// Stand-in for the Weibo SSO sign-in: hands the sign-in to the Weibo client (com.sina.weibo) for
// a result; with no client it reports an exception. The result's extras are the token values.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	private static final int REQUEST_CODE_SSO = 0x5150;

	private final Activity activity;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
	}

	public void authorize(WeiboAuthListener authListener) {
		listener = authListener;
		try {
			activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
			activity.startActivityForResult(
					new Intent(Intent.ACTION_MAIN).setPackage("com.sina.weibo"), REQUEST_CODE_SSO);
		} catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
			listener.onWeiboException(new WeiboException("未安装微博客户端"));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			Bundle values = data.getExtras();
			listener.onComplete(values != null ? values : new Bundle());
		} else {
			listener.onCancel();
		}
	}
}
