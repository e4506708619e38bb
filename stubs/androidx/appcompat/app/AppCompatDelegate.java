// Stand-in for AndroidX AppCompatDelegate's default night mode;
// AppCompatActivity applies it to the activities created afterwards.
package androidx.appcompat.app;

public class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    static int mode = MODE_NIGHT_FOLLOW_SYSTEM;

    public static void setDefaultNightMode(int nightMode) {
        mode = nightMode;
    }
}
