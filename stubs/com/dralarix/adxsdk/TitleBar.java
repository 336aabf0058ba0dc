/* Stand-in for the ad SDK's TitleBar (not served): the landing page's title bar, a 返回 button that calls onBackClick. */
package com.dralarix.adxsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBar extends RelativeLayout {

    public interface TitleBarClickListener {
        void onBackClick();
    }

    private TitleBarClickListener listener;

    public TitleBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        TextView back = new TextView(context);
        back.setText("返回");
        back.setGravity(Gravity.CENTER);
        back.setPadding(36, 0, 36, 0);
        back.setOnClickListener(v -> {
            if (listener != null) listener.onBackClick();
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnClick(TitleBarClickListener listener) {
        this.listener = listener;
    }
}
