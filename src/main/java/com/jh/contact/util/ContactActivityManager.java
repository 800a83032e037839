package com.jh.contact.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the component's open screens, so that signing in or out can close them all, and a chat
 * screen can close the chat and remind screens opened before it.
 */
public class ContactActivityManager {
	private static final List<Activity> activities = new ArrayList<Activity>();
	private static final List<Activity> remindAndDetail = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
		remindAndDetail.remove(activity);
	}

	public static synchronized void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		remindAndDetail.clear();
	}

	public static synchronized void addToRemindAndDetail(Activity activity) {
		remindAndDetail.add(activity);
	}

	public static synchronized void finishRemindAndDetail() {
		for (Activity activity : remindAndDetail) {
			activity.finish();
		}
		remindAndDetail.clear();
	}
}
