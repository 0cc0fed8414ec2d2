// Stand-in for the analytics SDK's Tracker (no registry serves that SDK): it keeps the last event
// in memory; nothing is sent anywhere.
package com.google.analytics.tracking.android;

public class Tracker {
	private String[] mLastEvent;

	public void sendEvent(String category, String action, String label, Long value) {
		mLastEvent = new String[] { category, action, label, String.valueOf(value) };
	}
}
