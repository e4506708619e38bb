package k3;

import android.os.Environment;

public class i_2 {
    /** The folder downloaded ringtones go to. */
    public static String F = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath();
}
