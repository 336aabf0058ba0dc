/*
 * Draws a pair of turning arcs with no animator of its own. start and stop only flip a flag and
 * request a redraw. onSizeChanged fits a square oval centred in the view. Each onDraw while
 * started paints both arcs at the current angle, advances the angle and posts the next frame, so
 * the spin lasts exactly as long as the redraw chain.
 */
package org.tormevel.ui.widget.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * A loading spinner: two opposite arcs that turn while started. Nothing is drawn when stopped.
 */
public class RotateLoading extends View {
    /**
     * Each frame turns the arcs 10 degrees, so a full turn takes 36 frames; each arc is 100
     * degrees long, which leaves two 80-degree gaps between them.
     */
    private static final float STEP_DEGREES = 10f;
    private static final float SWEEP_DEGREES = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float degrees;
    private boolean started;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
        // The stroke is 3 dp in pixels; for example, density 2 gives a 6 px line.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * The arcs' colour, as a colour resource.
     */
    public void setColor(@ColorRes int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oval is inset by the full stroke width so the stroke, drawn centred on the oval's
        // edge, stays inside the view. For a 200x100 view with a 6 px stroke, the side is 100,
        // left is 50, top is 0, and the oval is 56,6 to 144,94.
        float inset = paint.getStrokeWidth();
        float size = Math.min(w, h);
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning before the post ends the frame chain; start's invalidate begins it again.
        if (!started) {
            return;
        }
        canvas.drawArc(oval, degrees, SWEEP_DEGREES, false, paint);
        canvas.drawArc(oval, degrees + 180f, SWEEP_DEGREES, false, paint);
        // The modulo keeps the angle in [0, 360), so it never grows without bound while the
        // spinner runs.
        degrees = (degrees + STEP_DEGREES) % 360f;
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
