// Stand-in for AndroidX DrawerLayout: a FrameLayout whose start/end-gravity children are drawers,
// hidden until opened, with a shadow drawn beside an open start drawer.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();
    private Drawable shadow;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int side(View v) {
        int g = ((LayoutParams) v.getLayoutParams()).gravity;
        return g == LayoutParams.UNSPECIFIED_GRAVITY ? 0 : Gravity.getAbsoluteGravity(g, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View drawer(int gravity) {
        int want = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (side(getChildAt(i)) == want) return getChildAt(i);
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        int s = side(child);
        if (s == Gravity.LEFT || s == Gravity.RIGHT) child.setVisibility(GONE);
    }

    /** Drawn beside the start drawer. */
    public void setDrawerShadow(int drawableRes, int gravity) {
        // The gravity argument is ignored here, so the shadow always goes beside the start drawer;
        // AndroidX keeps a shadow for each drawer gravity.
        shadow = getContext().getDrawable(drawableRes);
        invalidate();
    }

    public void addDrawerListener(DrawerListener l) {
        listeners.add(l);
    }

    public void closeDrawers() {
        closeDrawer(Gravity.LEFT);
        closeDrawer(Gravity.RIGHT);
    }

    public boolean isDrawerOpen(int gravity) {
        View d = drawer(gravity);
        return d != null && d.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        show(drawer(gravity), true);
    }

    public void closeDrawer(int gravity) {
        show(drawer(gravity), false);
    }

    /**
     * Opens or closes at once: listeners get one slide call at 0 or 1 and onDrawerStateChanged
     * never runs, unlike AndroidX's animated slide.
     */
    private void show(View d, boolean open) {
        if (d == null || (d.getVisibility() == VISIBLE) == open) return;
        d.setVisibility(open ? VISIBLE : GONE);
        d.bringToFront();
        for (DrawerListener l : listeners) {
            l.onDrawerSlide(d, open ? 1f : 0f);
            if (open) l.onDrawerOpened(d);
            else l.onDrawerClosed(d);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View d = drawer(Gravity.START);
        if (shadow != null && d != null && d.getVisibility() == VISIBLE) {
            int w = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth() : (int) (8 * getResources().getDisplayMetrics().density);
            shadow.setBounds(d.getRight(), d.getTop(), d.getRight() + w, d.getBottom());
            shadow.draw(canvas);
        }
    }
}
