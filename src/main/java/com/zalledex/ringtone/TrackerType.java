package com.zalledex.ringtone;

/** The Google Analytics trackers the app keeps. */
public enum TrackerType {
    APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
}
