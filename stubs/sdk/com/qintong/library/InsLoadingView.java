package com.qintong.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for InsLoadingView (com.qintong.library, not served by a registry): a round avatar in a
 * ring. UNCLICKED draws a full coloured ring, CLICKED a grey one, LOADING a turning arc.
 */
public class InsLoadingView extends ImageView {

    public enum Status {LOADING, CLICKED, UNCLICKED}

    private Status status = Status.UNCLICKED;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF ring = new RectF();
    private float arcStart = 0;

    public InsLoadingView(Context context) {
        this(context, null);
    }

    /**
     * This stub reads none of the library's own layout attributes, such as status, ring colours
     * and animation durations. In the library, those attributes set the starting status and the
     * gradient ring's colours and timing.
     */
    public InsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 20f);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke * 2, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();

        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(status == Status.CLICKED ? Color.LTGRAY : Color.rgb(225, 48, 108));
        ring.set(getWidth() / 2f - radius + stroke / 2, getHeight() / 2f - radius + stroke / 2,
                getWidth() / 2f + radius - stroke / 2, getHeight() / 2f + radius - stroke / 2);
        if (status == Status.LOADING) {
            canvas.drawArc(ring, arcStart, 270, false, ringPaint);
            arcStart = (arcStart + 12) % 360;
            postInvalidateDelayed(30);
        } else {
            canvas.drawOval(ring, ringPaint);
        }
    }
}
