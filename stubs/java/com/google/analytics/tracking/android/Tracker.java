// Stand-in for the Google Analytics v2 Tracker: records each send with
// android.util.Log.i("analytics", trackingId + " " + what was sent).
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String screen) {
		Log.i("analytics", trackingId + " view " + screen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("analytics", trackingId + " event " + category + " " + action + " " + label + " " + value);
	}
}
