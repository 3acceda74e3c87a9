// Stand-in for the Weibo share SDK: "installed" asks PackageManager for the Weibo client
// (com.sina.weibo). No client download is offered, so without the client the download listener
// is told at once that it was cancelled.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp() {
				return isWeiboAppInstalled();
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
				if (!isWeiboAppInstalled()) {
					listener.onCancel();
				}
			}
		};
	}
}
