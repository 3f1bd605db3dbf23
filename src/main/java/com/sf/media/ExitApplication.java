package com.sf.media;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the screens that are still open, one list for the whole app.
 */
public class ExitApplication {
	private static ExitApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
