/*
 * Keeps one analytics Tracker per TrackerType for the whole app. Each tracker is created on its
 * first request and reused after that. Activities reach it by casting getApplication(), as
 * Feedback does.
 */
package com.zalledex.ringtone;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsApp extends Application {
	
	HashMap< TrackerType,Tracker> trackers = new HashMap<TrackerType, Tracker>();

	/**
	 * Synchronized so two callers cannot both build and store a tracker for the same missing type.
	 * Any type other than APP_TRACKER or GLOBAL_TRACKER gets the ecommerce configuration.
	 */
	final synchronized Tracker getTracker (TrackerType trackerId){
		if (!trackers.containsKey(trackerId)){
			
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			Tracker tracker;
			if (trackerId == TrackerType.APP_TRACKER)
				tracker = analytics.newTracker("UA-00000000-0");
			else if (trackerId ==  TrackerType.GLOBAL_TRACKER)
				tracker = analytics.newTracker(R.xml.global_tracker);
			else
				tracker = analytics.newTracker(R.xml.ecommerce_tracker);
			tracker.enableAdvertisingIdCollection(true);
			trackers.put(trackerId, tracker);
		}

		return trackers.get(trackerId);
	}
	
	public static int activeCount = 0;
	
}
