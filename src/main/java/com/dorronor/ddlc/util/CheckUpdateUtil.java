/*
 * Runs a Umeng update check for the given activity with automatic popups turned off, and shows the
 * update dialog itself only when the check reports UpdateStatus.Yes.
 */
package com.dorronor.ddlc.util;

import android.app.Activity;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * 启动时静默检查更新，有新版本时才弹出更新对话框
 */
public class CheckUpdateUtil {

	private Activity activity;

	public CheckUpdateUtil(Activity activity) {
		this.activity = activity;
	}

	public void check() {
		// The listener is installed before update() is called so that the returned result reaches
		// it.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// 有更新才提示，其余情况不提示
				if (updateStatus == UpdateStatus.Yes) {
					UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
				}
			}
		});
		UmengUpdateAgent.update(activity);
	}

}
