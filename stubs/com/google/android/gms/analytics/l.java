// Stand-in for the Google Analytics v4 Tracker: hits are written to the log (tag "GAv4"), not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class l {
    private final String trackingId;
    private String screenName;

    l(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enableAdvertisingIdCollection) {}

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        Log.i("GAv4", "hit " + trackingId + " screen=" + screenName + " " + hit);
    }
}
