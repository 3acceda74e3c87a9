/*
 * Holds process-wide state in static fields: the application instance, the push token read at
 * startup, the config and user beans, the marker strings set when a push is clicked, and the
 * unread flag and ids for each push type. Screens read and clear these fields directly. onCreate
 * installs a CrashReporter as the default uncaught-exception handler. Its listener calls exit,
 * which finishes every activity registered through addActivity and then ends the process.
 */
package com.dorronor.ddlc.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dorronor.ddlc.object.ConfigBean;
import com.dorronor.ddlc.object.UserBean;
import com.dorronor.ddlc.util.CrashReporter;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static MyApplication mInstance = null;
	private static ConfigBean bean = null;
	private static UserBean user = null;
	private static String phoneToken;
	/**
	 * Screens compare this marker with their own push type ("1" in the product detail screen, "5"
	 * in the phone bank screen) and set it back to null once they have acted on it.
	 */
	public static String clickByXgInfo = null;//点击信鸽推送时接受的数据对象
	public static String clickData = null;

	// 各类推送消息的未读状态
	public static boolean pushType0 = false;
	/**
	 * Cleared by MoneyFragmentDetail when the read report returns a short "data" string.
	 */
	public static boolean pushType1 = false;
	public static boolean pushType2 = false;
	public static boolean pushType3 = false;
	public static boolean pushType4 = false;
	/**
	 * Cleared by PhoneBankActivity after its read report. That screen then broadcasts the
	 * noticeToPopu action.
	 */
	public static boolean pushType5 = false;// 手机银行消息推送
	public static String pushType0Id = null;
	public static String[] pushType1Id = null;
	public static String[] pushType2Id = null;
	public static String[] pushType3Id = null;
	public static String pushType4Id = null;
	/**
	 * Sent as the pushID when PhoneBankActivity reports the phone-bank message as read.
	 */
	public static String pushType5Id = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = MyApplication.this;
		// 信鸽推送手机标识
		phoneToken = XGPushConfig.getToken(this);
		// 捕获未处理的异常
		final CrashReporter crashReporter = new CrashReporter(
				getApplicationContext());
		// The handler is installed first and its listener attached afterwards. A crash before
		// setOnCrashListener therefore reaches the reporter without the exit call.
		Thread.setDefaultUncaughtExceptionHandler(crashReporter);
		crashReporter
				.setOnCrashListener(new CrashReporter.CrashListener() {
					@Override
					public void onCrash(String crashString, Thread t, Throwable e) {
						System.out.println("====程序崩溃====");
						exit(MyApplication.this);
					}
				});
	}

	public static String getPhoneToken() {
		return phoneToken;
	}

	public static void setPhoneToken(String phoneToken) {
		MyApplication.phoneToken = phoneToken;
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Filled by addActivity and read only by exit.
	 */
	private List<Activity> list = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		list.add(activity);
	}

	/**
	 * 关闭软件
	 */
	public void exit(Context context) {
		// Each registered activity is finished before the process is ended.
		for (Activity activity : list) {
			activity.finish();
		}
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static ConfigBean getBean() {
		return bean;
	}

	public static void setBean(ConfigBean bean) {
		MyApplication.bean = bean;
	}

	/**
	 * Null until setUser is called. MoneyFragmentDetail treats null as a location failure and
	 * shows a dialog instead of querying.
	 */
	public static UserBean getUserBean() {
		return user;
	}

	public static void setUser(UserBean user) {
		MyApplication.user = user;
	}

}
