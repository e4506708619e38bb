/*
 * Converts dp to pixels by multiplying by the display density.
 */
package helpers;

import android.content.Context;

public class Dimens {
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
