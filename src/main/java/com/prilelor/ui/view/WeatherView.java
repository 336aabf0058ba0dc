/*
 * Draws a light-blue rounded rectangle, corner radius 16, clipped to a four-sided shape whose left
 * side slants. The view keeps its last width and height in fields and updates them on a draw when
 * the size has changed.
 */
package com.prilelor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class WeatherView extends View {

    public Paint paint;

    public WeatherView(Context context) {
        super(context);
        paint = new Paint();
    }

    public WeatherView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // Only this constructor sets FILL explicitly. The others use Paint's default style.
        paint.setStyle(Paint.Style.FILL);

    }

    public WeatherView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    public float viewWidth;
    public float viewHeight;

    @Override
    public void onDraw(Canvas canvas) {
        // Size is read again whenever the view's size has changed since the last draw.
        if (viewWidth != getWidth() || viewHeight != getHeight()) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        int color = Color.parseColor("#66B3FF");//定义画笔的颜色
        paint.setColor(color);


        float radius = 16;
        RectF rectFDown = new RectF(0, 0, viewWidth, viewHeight);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(viewWidth, 0);
        path.lineTo(viewWidth, viewHeight);
        // The bottom edge stops at 17.3% of the width, so the left edge runs diagonally from there
        // to the top-left corner. For a 200 px wide view the bottom-left point is at x = 34.6.
        path.lineTo(viewWidth * 0.173f,viewHeight);
        path.lineTo(0,0);
        // Clipping before drawing cuts the rounded rectangle along that diagonal.
        canvas.clipPath(path);
        canvas.drawRoundRect(rectFDown, radius, radius, paint);//绘制一个圆角矩形

    }

}
