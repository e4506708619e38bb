/*
 * Holds one public, non-final static string naming the external-storage write permission.
 */
package com.zalledex.ringtone.jaudiotagger.audio.ogg.eG;

public class eWoSaf {
    public static String Wtbm = "android.permission.WRITE_EXTERNAL_STORAGE";
}
