/*
 * Holds the main screen's settings as mutable public static fields. The four default folder paths
 * are computed once, from the public external storage directories, when the class initializes.
 * Helpers read the night-mode bit and flag a file's media-store row as ringtone, notification or
 * alarm. The three mark methods share one private update keyed by file path and return how many
 * rows it changed.
 */
package helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The main screen's settings, loaded from the default preferences, and the media-store type flags.
 */
public class AppSettings {
    public static boolean rated;
    public static boolean permissionRequestInProgress;
    public static String actionListMode = "0";
    public static boolean useSourceFolder;
    /**
     * These defaults are fixed at class load. The current folder fields below start equal to them
     * but are separate fields, so changing a folder leaves its default as it was.
     */
    public static String defaultMusicFolder = folder(Environment.DIRECTORY_MUSIC);
    public static String defaultRingtoneFolder = folder(Environment.DIRECTORY_RINGTONES);
    public static String defaultAlarmFolder = folder(Environment.DIRECTORY_ALARMS);
    public static String defaultNotificationFolder = folder(Environment.DIRECTORY_NOTIFICATIONS);
    public static String musicFolder = defaultMusicFolder;
    public static String ringtoneFolder = defaultRingtoneFolder;
    public static String alarmFolder = defaultAlarmFolder;
    public static String notificationFolder = defaultNotificationFolder;
    public static boolean neverAskRate;
    public static boolean invited;
    public static boolean adFree;
    public static boolean notifyAdFree;
    public static boolean neverAskInvite;
    public static boolean tutorialDialog;
    public static int themeMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    public static boolean safInUse;
    public static int launchCount;
    public static boolean sessionShown;
    public static boolean sessionHandled;
    public static boolean forceRatePrompt;

    private static String folder(String type) {
        return Environment.getExternalStoragePublicDirectory(type).getPath();
    }

    public static boolean isDarkTheme(Context context) {
        // Keeps only the night bits of uiMode, so both not-night and undefined give false.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int markAsRingtone(String path, Context context, boolean only) {
        return mark(path, context, MediaStore.Audio.Media.IS_RINGTONE, only);
    }

    public static int markAsNotification(String path, Context context, boolean only) {
        return mark(path, context, MediaStore.Audio.Media.IS_NOTIFICATION, only);
    }

    public static int markAsAlarm(String path, Context context, boolean only) {
        return mark(path, context, MediaStore.Audio.Media.IS_ALARM, only);
    }

    /** Sets the type flag on the media-store row of the file; with only, the other type flags are cleared. */
    private static int mark(String path, Context context, String flag, boolean only) {
        ContentValues values = new ContentValues();
        // With only, IS_MUSIC is zeroed too. The chosen flag is put afterwards, so its 1 replaces
        // the 0 just put for that same column.
        if (only) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, 0);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, 0);
            values.put(MediaStore.Audio.Media.IS_ALARM, 0);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        }
        values.put(flag, 1);
        // Matches rows whose DATA column equals path; a path with no row changes nothing and
        // returns 0.
        return context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media.DATA + "=?", new String[]{path});
    }
}
