// Stand-in for the Umeng update service: a check answers "no update" on the main thread, unless a
// test has called setUpdateForTest with a newer version.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;
	private static UpdateResponse newerVersion;

	/** Test-only: the next checks find this version (null: no update again). */
	public static void setUpdateForTest(UpdateResponse response) {
		newerVersion = response;
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** The silent check. */
	public static void update(Context context) {
		check(context);
	}

	/** The check a user asks for. */
	public static void forceUpdate(Context context) {
		check(context);
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog).setPositiveButton("确定", null).show();
	}

	private static void check(final Context context) {
		final UpdateResponse response = newerVersion;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response != null && autoPopup) {
					showUpdateDialog(context, response);
				}
				if (listener != null) {
					listener.onUpdateReturned(response != null ? UpdateStatus.Yes : UpdateStatus.No,
							response);
				}
			}
		});
	}
}
