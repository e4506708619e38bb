// Stand-in for the Google Analytics v4 singleton (GoogleAnalytics): makes trackers that only log hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    public Logger getLogger() {
        return new Logger();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    // Tracker from an XML config: the tracking id is the text of the first <string> element.
    public Tracker newTracker(int xmlResId) {
        String id = null;
        try (XmlResourceParser p = context.getResources().getXml(xmlResId)) {
            int t;
            while (id == null && (t = p.next()) != XmlPullParser.END_DOCUMENT) {
                if (t == XmlPullParser.START_TAG && "string".equals(p.getName())) id = p.nextText().trim();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad tracker config " + xmlResId, e);
        }
        return new Tracker(id);
    }
}
