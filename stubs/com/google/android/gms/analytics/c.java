// Stand-in for the Google Analytics v4 singleton (GoogleAnalytics): makes trackers that only log hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class c {
    private static c instance;
    private final Context context;

    private c(Context context) {
        this.context = context;
    }

    public static synchronized c a(Context context) {
        if (instance == null) instance = new c(context.getApplicationContext());
        return instance;
    }

    public Logger e() {
        return new Logger();
    }

    public l a(String trackingId) {
        return new l(trackingId);
    }

    // Tracker from an XML config: the tracking id is the text of the first <string> element.
    public l a(int xmlResId) {
        String id = null;
        try (XmlResourceParser p = context.getResources().getXml(xmlResId)) {
            int t;
            while (id == null && (t = p.next()) != XmlPullParser.END_DOCUMENT) {
                if (t == XmlPullParser.START_TAG && "string".equals(p.getName())) id = p.nextText().trim();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad tracker config " + xmlResId, e);
        }
        return new l(id);
    }

    public static class Logger {
        public void a(int logLevel) {}
    }
}
