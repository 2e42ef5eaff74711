/*
 * Creates one analytics tracker per TrackerName on first request and caches it in a map. All
 * trackers come from the same R.xml.app_tracker config. The method is synchronized, so concurrent
 * first calls for one name create a single tracker.
 */
package com.ixritec.face.scanner.monster;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application {

	public static int GENERAL_TRACKER = 0;

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerName) {
		if (!mTrackers.containsKey(trackerName)) {
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
			mTrackers.put(trackerName, t);
		}
		return mTrackers.get(trackerName);
	}

}
