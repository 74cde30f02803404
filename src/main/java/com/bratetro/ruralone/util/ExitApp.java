/*
 * A lazily created, process-wide list of activities: addActivity appends each one, and exit
 * finishes them in the order added, then empties the list; only getInstance is synchronized.
 */
package com.bratetro.ruralone.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的活动，退出应用时将其全部关闭
 */
public class ExitApp {

	private static ExitApp instance;

	private List<Activity> activityList = new LinkedList<>();

	private ExitApp() {
	}

	public static synchronized ExitApp getInstance() {
		if (instance == null) {
			instance = new ExitApp();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
