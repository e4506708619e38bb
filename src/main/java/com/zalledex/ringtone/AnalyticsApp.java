package com.zalledex.ringtone;

import android.app.Application;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.l;

import java.util.HashMap;

public class AnalyticsApp extends Application {
	
	HashMap< TrackerType,l> trackers = new HashMap<TrackerType, l>();

	final synchronized l getTracker (TrackerType trackerId){
		if (!trackers.containsKey(trackerId)){
			
			c analytics = c.a(this);
			analytics.e().a(0);
			l tracker;
			if (trackerId == TrackerType.APP_TRACKER)
				tracker = analytics.a("UA-00000000-0");
			else if (trackerId ==  TrackerType.GLOBAL_TRACKER)
				tracker = analytics.a(R.xml.global_tracker);
			else
				tracker = analytics.a(R.xml.ecommerce_tracker);
			tracker.a(true);
			trackers.put(trackerId, tracker);
		}

		return (l) trackers.get(trackerId);
	}
	
	public static int activeCount = 0;
	
}
