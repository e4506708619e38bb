/*
 * attach has an empty body; calling it changes nothing.
 */
package startup.hook;

import android.app.Activity;

public class ActivityHook {
    public static void attach(Activity activity) {
    }
}
