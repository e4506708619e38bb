// Stand-in for AndroidX ActionBarDrawerToggle: a toolbar navigation button that opens and closes the start drawer.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int openDesc, closeDesc;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openDesc, int closeDesc) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openDesc = openDesc;
        this.closeDesc = closeDesc;
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(v -> {
            if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
            else drawer.openDrawer(Gravity.START);
        });
    }

    public void syncState() {
        toolbar.setNavigationContentDescription(drawer.isDrawerOpen(Gravity.START) ? closeDesc : openDesc);
    }

    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    /**
     * Does nothing here; the AndroidX toggle moves its drawer-arrow icon with the slide offset.
     */
    public void onDrawerSlide(View drawerView, float offset) {
    }

    public void onDrawerStateChanged(int state) {
    }
}
