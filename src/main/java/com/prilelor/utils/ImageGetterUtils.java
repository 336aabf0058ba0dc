/*
 * Supplies images for HTML text in a TextView. Each image source gets an empty drawable at once,
 * and Glide loads the bitmap later. When the load finishes, the drawable gets a copy of the bitmap
 * and bounds of the bitmap's size. The TextView is then invalidated and its text is set again, so
 * the layout and drawing are redone with the real image.
 */
package com.prilelor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageGetterUtils {
    public static class MyImageGetter implements Html.ImageGetter {
        public URLDrawable drawable = null;
        public TextView textView;
        public MyImageGetter(Context context, TextView textView) {
            drawable = null;
            this.textView = textView;
            this.context = context;
        }

        public Context context;

        @Override
        public Drawable getDrawable(String source) {
            final URLDrawable urlDrawable = new URLDrawable();
            // The field keeps only the drawable from the most recent call.
            drawable = urlDrawable;
            try {
                Glide.with(context).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Each copyBitmap call makes another bitmap. The bounds use two further
                        // calls only for their width and height, which match the loaded bitmap.
                        urlDrawable.bitmap = copyBitmap(resource);
                        urlDrawable.setBounds(0, 0,
                                copyBitmap(resource).getWidth(),
                                copyBitmap(resource).getHeight());
                        textView.invalidate();
                        // Setting the same text again makes the TextView lay out its image spans
                        // with the new bounds.
                        textView.setText(textView.getText());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        public final Bitmap copyBitmap(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            String theWidth = "width:" + width;
            String theHeight = "height:" + height;
            // 设置想要的大小
            int newWidth = width;
            int newHeight = height;
            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                    true);
            newBitmap.getWidth();
            newBitmap.getHeight();
            String theNewWidth = "newWidth" + newBitmap.getWidth();
            String theNewHeight = "newHeight" + newBitmap.getHeight();
            return newBitmap;
        }

        public class URLDrawable extends BitmapDrawable {
            public Bitmap bitmap;
            @Override
            public void draw(Canvas canvas) {
                // Before the load finishes, the bitmap is null and only the superclass draws.
                // Afterwards the bitmap is drawn at the top-left with this drawable's paint.
                super.draw(canvas);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0, 0, getPaint());
                }
            }
        }
    }
}
