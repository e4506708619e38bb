/*
 * Extends RecyclerView so that a vertical drag starting in the rightmost 24 dp maps the finger's
 * height to a proportional row and draws that row's section name in a circle.
 * onInterceptTouchEvent and onTouchEvent both hand each event to thumb first, which keeps the
 * armed and dragging state across one gesture. When thumb claims an event, the normal handling is
 * skipped. The thumb arms only when the adapter implements SectionedAdapter. dispatchDraw paints
 * the bubble over the children whenever section is non-null.
 */
package com.zalledex.ringtone.widget.fastscroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/** A track list with a scroll thumb along its right edge: dragging it scrolls and shows the row's section. */
public class FastScrollRecyclerView extends RecyclerView {

    public interface SectionedAdapter {
        String getSectionName(int position);
    }

    private final float dp = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SectionedAdapter sections;
    private boolean armed, dragging;
    private float downY, thumbY;
    String section;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * dp);
    }

    @Override
    public void setAdapter(Adapter a) {
        super.setAdapter(a);
        sections = a instanceof SectionedAdapter ? (SectionedAdapter) a : null;
    }

    // A touch that starts at the right edge and moves vertically drags the thumb.
    private boolean thumb(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                armed = sections != null && e.getX() >= getWidth() - 24 * dp;
                downY = e.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (armed && Math.abs(e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (!dragging) return false;
                int count = getCount();
                if (count > 0) {
                    thumbY = Math.max(0, Math.min(e.getY(), getHeight()));
                    // Picks the row by proportion: with 200 rows and a height of 1000 px, y 500
                    // gives 100, and y 1000 gives 200, which is clamped to 199.
                    int position = Math.min(count - 1, (int) (thumbY * count / getHeight()));
                    setSelection(position);
                    section = sections.getSectionName(position);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                armed = dragging = false;
                section = null;
                invalidate();
                return wasDragging;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return thumb(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return thumb(e) || super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (section == null) return;
        // Clamps the centre between 32 dp and the height minus 32 dp so the 32 dp circle stays
        // fully inside vertically; x sits 64 dp left of the right edge.
        float x = getWidth() - 64 * dp, y = Math.max(32 * dp, Math.min(thumbY, getHeight() - 32 * dp));
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, y, 32 * dp, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(section, x, y - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
