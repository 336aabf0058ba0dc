/*
 * Stand-in for com.dralarix.adxsdk.ProgressView, a view of the ad SDK whose source is not in the tree and that
 * no registry serves: the thin loading bar under the landing page's title bar. It fills progress/100 of its
 * width and hides itself when the page has loaded (100).
 */
package com.dralarix.adxsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public ProgressView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        setVisibility(this.progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
