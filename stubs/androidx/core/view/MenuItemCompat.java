// Stand-in for AndroidX MenuItemCompat: delegates to the platform MenuItem.
package androidx.core.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
