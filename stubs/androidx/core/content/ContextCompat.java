// Stand-in for AndroidX ContextCompat: delegates to the platform Context.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Delegates to Context, skipping AndroidX's older-API-level fallbacks.
 */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static Drawable getDrawable(Context context, int res) {
        return context.getDrawable(res);
    }

    public static int getColor(Context context, int res) {
        return context.getColor(res);
    }
}
