/*
 * Polls the server for unread push messages while the service is alive. A main-thread Handler
 * posts pollTask, which starts a GetPushUnReadData task; when the task finishes it parses the
 * reply, passes any data to JsonUtil.getPushList, sends two refresh broadcasts and schedules the
 * next poll one interval later. Because the next poll is queued only after a reply is handled,
 * polls never overlap.
 */
package com.dorronor.ddlc.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.SocketUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台定时查询未读推送，更新未读标志后通知各界面刷新红点
 */
public class RunningService extends Service {

	// 查询间隔
	private static final long POLL_INTERVAL = 60 * 1000;
	private Handler handler = new Handler();
	private boolean running;

	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			new GetPushUnReadData().execute((Void) null);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		handler.post(pollTask);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		running = false;
		handler.removeCallbacks(pollTask);
		super.onDestroy();
	}

	class GetPushUnReadData extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return SocketUtil.getDataFromUrlString("getUnreadPushMessage", "deviceToken:" + MyApplication.getPhoneToken());
		}

		@Override
		protected void onPostExecute(String result) {
			// After onDestroy this flag is false, so a late reply neither broadcasts nor queues a
			// poll that removeCallbacks could no longer cancel.
			if (!running) {
				return;
			}
			if (result != null && !"".equals(result)) {
				try {
					JSONObject json = new JSONObject(result);
					if ("查询成功".equals(json.getString("message"))) {
						String data = json.getString("data");
						// A data string of five characters or fewer is treated as holding no
						// messages and is not parsed, but the broadcasts still go out.
						if (data.length() > 5) {
							JsonUtil.getPushList(data);
						}
						// 通知主界面和公告列表刷新未读红点
						sendBroadcast(new Intent(getString(R.string.noticeHadRed)));
						sendBroadcast(new Intent(getString(R.string.noticeMessage)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// This is reached on success, on a null or empty reply, on another message and on a
			// JSON error alike, so one bad reply does not stop the polling.
			handler.postDelayed(pollTask, POLL_INTERVAL);
		}
	}

}
