package com.zalledex.ringtone.util;

import helpers.AppSettings;

/** The defaults and current values the settings screen shows. */
public class PreferenceValues {
    public static String defaultAction = "0";
    public static boolean browseFolder = false;
    public static String musicFolder = AppSettings.defaultMusicFolder;
    public static String ringtoneFolder = AppSettings.defaultRingtoneFolder;
    public static String alarmFolder = AppSettings.defaultAlarmFolder;
    public static String notificationFolder = AppSettings.defaultNotificationFolder;

    /** Takes the stored folders that the main screen has loaded into helpers.AppSettings. */
    public static void load() {
        musicFolder = AppSettings.musicFolder;
        ringtoneFolder = AppSettings.ringtoneFolder;
        alarmFolder = AppSettings.alarmFolder;
        notificationFolder = AppSettings.notificationFolder;
    }
}
