package com.dorronor.ddlc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorronor.ddlc.activity.StartActivity;

import org.junit.Test;

/**
 * The README's start command (no test: its name is outside surefire's test patterns): starts the
 * backend stand-in and the app as the launcher does, and prints the screen after the splash.
 */
public class AppStart extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		final StartActivity splash = start(StartActivity.class, launcher(null));
		waitFor(splash::isFinishing);
		Intent next = nextStarted();
		Activity screen = start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		// the screen's own requests answer meanwhile
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(screen.getClass().getName());
		System.out.print(texts(screen.getWindow().getDecorView()));
	}
}
