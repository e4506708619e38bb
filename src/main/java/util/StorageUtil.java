package util;

import android.content.Context;

public class StorageUtil {
    /** The app's cache folder, where temporary sound files go. */
    public static String getTempDirectory(Context context) {
        return context.getCacheDir().getPath();
    }
}
