package com.dorronor.ddlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dorronor.ddlc.activity.StartActivity;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.WheelView;
import com.tencent.android.tpush.XGPushManager;

/** Base of the job tests: the backend stand-in, a device position, a logged-in user, and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Where the device is. */
	public static final double LATITUDE = 31.2304, LONGITUDE = 121.4737;

	protected Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// A working-day morning, so that requests land in working hours.
		System.setProperty("server.now", "2026-12-16T10:00");
		server.Server.start();
	}

	@Before
	public void setUpDevice() {
		// binds again if another test run that held the port has ended
		server.Server.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(LATITUDE);
			location.setLongitude(LONGITUDE);
			location.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, location);
		}
	}

	/** Saves the user as LoginActivity does: role "0" customer, "1" leader, "2" customer manager, "4" sell worker. */
	protected void logIn(String role, String phone) {
		PreferenceUtil pref = new PreferenceUtil(app);
		pref.savePreferenceStr(app.getString(R.string.user_id), role);
		pref.savePreferenceStr(app.getString(R.string.user_accout), phone);
	}

	/** Runs the main looper until the condition holds (background threads and the server answer meanwhile). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The launcher's intent, with a push's custom content or none. */
	protected Intent launcher(String pushContent) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class);
		return pushContent == null ? intent : intent.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, pushContent);
	}

	/** The next activity that the app asked to start, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The next activity started, waited for, of that class. */
	protected Intent started(Class<? extends Activity> type) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Asks the backend as the app does. */
	protected static String ask(String method, String params) {
		return SocketUtil.getDataFromUrlString(method, params);
	}

	/**
	 * Makes the backend stand-in answer that path (such as "/api/getGifts") with that body, or fail
	 * (status 500) for null, until the returned handle is closed.
	 */
	protected static AutoCloseable serverAnswers(String path, String body) throws Exception {
		Field field = server.Server.class.getDeclaredField("server");
		field.setAccessible(true);
		HttpServer http = (HttpServer) field.get(null);
		http.createContext(path, exchange -> {
			byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body == null ? 500 : 200, out.length == 0 ? -1 : out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		return () -> http.removeContext(path);
	}

	/** Row "to" drawn into the recycled view of row "from", as a scrolling list does. */
	protected static View recycled(ListView list, int from, int to) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(to, adapter.getView(from, null, list), list);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of every row that the list's adapter makes. */
	protected static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.append(texts(adapter.getView(i, null, list)));
		}
		return out.toString();
	}

	/** Turns the popup's wheel to the entry holding that text and taps OK. */
	protected static void choose(PopupWindow popup, String entry) {
		WheelView wheel = popup.getContentView().findViewById(R.id.typeNameText);
		for (int i = 0; !wheel.getCurrentItemValue().contains(entry); i++) {
			assertTrue(entry + " not on the wheel", i < 30);
			wheel.setCurrentItem(i);
		}
		popup.getContentView().findViewById(R.id.okImage).performClick();
	}

	/** All the texts that a screen shows, one string, to look for values in. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}
}
