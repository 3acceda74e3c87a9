/*
 * Formats an uncaught exception as a header line naming the package and thread followed by the
 * stack trace, logs it at error level, and passes the text, thread and throwable to the listener
 * if one is set.
 */
package com.dorronor.ddlc.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕获未处理的异常，生成崩溃信息后交给监听者处理
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

	public interface CrashListener {
		void onCrash(String crashText, Thread t, Throwable e);
	}

	private Context context;
	private CrashListener crashListener;

	public CrashReporter(Context context) {
		this.context = context;
	}

	public void setOnCrashListener(CrashListener listener) {
		crashListener = listener;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringWriter writer = new StringWriter();
		writer.write(context.getPackageName() + " 线程 " + t.getName() + " 崩溃:\n");
		e.printStackTrace(new PrintWriter(writer));
		String crashText = writer.toString();
		Log.e("CrashReporter", crashText);
		// With no listener set, the crash is only logged.
		if (crashListener != null) {
			crashListener.onCrash(crashText, t, e);
		}
	}

}
