// Stand-in for the CircleSeekBar library view: a circle track with a progress arc of cur/max of 360 degrees.
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library view, this one handles no touch, so the user cannot move the progress.
 */
public class CircleSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxProcess = 100;
    private int curProcess;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    /**
     * None of the library's XML attributes are read.
     */
    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10 * getResources().getDisplayMetrics().density);
    }

    public int getMaxProcess() {
        return maxProcess;
    }

    public void setMaxProcess(int max) {
        maxProcess = max;
        invalidate();
    }

    public int getCurProcess() {
        return curProcess;
    }

    public void setCurProcess(int cur) {
        curProcess = cur;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - inset;
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        if (maxProcess > 0) {
            paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360f * curProcess / maxProcess, false, paint);
        }
    }
}
