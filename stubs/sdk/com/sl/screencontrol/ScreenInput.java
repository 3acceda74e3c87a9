// Stand-in for the screencontrol library: keeps the activities it is given.
package com.sl.screencontrol;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ScreenInput {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
}
