// Stand-in for AndroidX AppCompatDelegate's default night mode (1 = no, 2 = yes, -1 = follow system);
// AppCompatActivity applies it to the activities created afterwards.
package androidx.appcompat.app;

public class g_2 {
    static int mode = -1;

    /** setDefaultNightMode */
    public static void K(int nightMode) {
        mode = nightMode;
    }
}
