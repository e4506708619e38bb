package com.zalledex.ringtone.download;

import android.os.Environment;

public class DownloadFolder {
    /** The folder downloaded ringtones go to. */
    public static String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath();
}
