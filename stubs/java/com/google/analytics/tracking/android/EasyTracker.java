// Stand-in for the analytics SDK's EasyTracker (no registry serves that SDK): it only counts the
// activities started and stopped; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
	private static final EasyTracker sInstance = new EasyTracker();
	private static final Tracker sTracker = new Tracker();

	private int mActiveActivities;

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public static Tracker getTracker() {
		return sTracker;
	}

	public synchronized void activityStart(Activity activity) {
		mActiveActivities++;
	}

	public synchronized void activityStop(Activity activity) {
		mActiveActivities--;
	}
}
