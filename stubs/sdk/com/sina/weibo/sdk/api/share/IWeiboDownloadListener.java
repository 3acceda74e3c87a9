// Stand-in for the Weibo SDK: told when the offered client download is cancelled.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

	void onCancel();
}
