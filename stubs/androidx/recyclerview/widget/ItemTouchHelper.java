// Stand-in for AndroidX ItemTouchHelper (swipe only): a horizontal drag on a row moves it; released past half
// its width, the row leaves and the callback's onSwiped runs, otherwise it returns.
package androidx.recyclerview.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper {
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;

    public abstract static class Callback {
        int swipeDirs;

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        }
    }

    public abstract static class SimpleCallback extends Callback {
        /**
         * dragDirs is ignored and onMove is never called in this stub; AndroidX supports dragging
         * rows.
         */
        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.swipeDirs = swipeDirs;
        }
    }

    private final Callback callback;
    private RecyclerView rv;
    private RecyclerView.ViewHolder holder;
    private float downX, downY, dx;
    private int dir;
    private boolean decided;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        rv = recyclerView;
        rv.touchHelper = this;
    }

    boolean onTouch(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            decided = false;
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float mx = e.getX() - downX, my = Math.abs(e.getY() - downY);
            if (holder == null) {
                int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                if (decided || Math.abs(mx) <= slop && my <= slop) return false;
                decided = true;
                dir = mx > 0 ? RIGHT : LEFT;
                View row = rv.getChildAt(rv.pointToPosition((int) downX, (int) downY) - rv.getFirstVisiblePosition());
                if (Math.abs(mx) <= my || (callback.swipeDirs & dir) == 0 || row == null) return false;
                holder = (RecyclerView.ViewHolder) row.getTag();
            }
            dx = dir == RIGHT ? Math.max(mx, 0) : Math.min(mx, 0);
            callback.onChildDraw(new Canvas(), rv, holder, dx, 0, ACTION_STATE_SWIPE, true);
            rv.invalidate();
            return true;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && holder != null) {
            RecyclerView.ViewHolder h = holder;
            holder = null;
            int w = h.itemView.getWidth();
            // Only distance counts here, against half the row width; AndroidX also swipes on a
            // fast fling and animates the row out or back.
            boolean swiped = action == MotionEvent.ACTION_UP && Math.abs(dx) > w / 2f;
            callback.onChildDraw(new Canvas(), rv, h, swiped ? (dir == RIGHT ? w : -w) : 0, 0, ACTION_STATE_SWIPE, false);
            rv.invalidate();
            if (swiped) callback.onSwiped(h, dir);
            return true;
        }
        return false;
    }

    void draw(Canvas canvas) {
        if (holder != null) callback.onChildDraw(canvas, rv, holder, dx, 0, ACTION_STATE_SWIPE, true);
    }
}
