/*
 * Draws an X-shaped close mark by rotating the canvas 45 degrees about the centre of a closeSize
 * square, then drawing one horizontal and one vertical line through that centre. The square sits
 * at the view's top-left and is sized by closeSize, not by the view's measured size.
 */
package com.dralarix.adxsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * CrossView 专门绘制 X形关闭按钮
 */
public class CrossView extends View {
  public int strokeColor = Color.BLACK;
  public int closeSize = 60;

  public CrossView(Context context) {
    this(context, null);
  }

  public CrossView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CrossView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setAntiAlias(true);
    paint.setDither(true);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    canvas.save();
    paint.setColor(strokeColor);
    // With the default closeSize of 60, the stroke width is 60>>5 = 1, halfClose is 30 and edge is
    // 15, so each line runs from 15 to 45 before rotation.
    paint.setStrokeWidth(closeSize >> 5);
    int halfClose = closeSize >> 1;
    canvas.rotate(45, halfClose, halfClose);
    int edge = halfClose >> 1;
    canvas.drawLine(edge, halfClose, closeSize - edge, halfClose, paint);
    canvas.drawLine(halfClose, edge, halfClose, closeSize - edge, paint);
  }

  public void setFillColor(int fillColor) {
  }

  public void setStrokeColor(int strokeColor) {
    this.strokeColor = strokeColor;
  }

  public void setCloseSize(int closeSize) {
    this.closeSize = closeSize;
  }

  /**
   * Field initializers run before the constructor body, so paint already exists when the
   * constructor sets its style.
   */
  public Paint paint = new Paint();
}
