// Stand-in for AndroidX ActionBar: wraps the platform action bar.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void r(boolean on) {
        bar.setDisplayHomeAsUpEnabled(on);
    }

    /** setHomeButtonEnabled */
    public void u(boolean on) {
        bar.setHomeButtonEnabled(on);
    }
}
