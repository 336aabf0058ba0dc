/*
 * Centered popup that shows one advertisement image. Tapping the image opens NewsDetail2Activity
 * with the ad's redirect address as newsId and closes the popup; the close button only dismisses
 * it. The image is requested at a size derived from the screen width, drawn with rounded corners,
 * and replaced by a fallback image on error.
 */
package com.prilelor.widget;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.prilelor.R;
import com.prilelor.activity.AppActivity;
import com.prilelor.activity.NewsDetail2Activity;
import com.prilelor.dto.AdsDto;
import com.prilelor.utils.ImageLoader;
import com.prilelor.utils.app.AppUtilsKt;

import org.jetbrains.annotations.NotNull;

public class HomeAdsPop extends BasePopupWindow {

    AdsDto adData;

    public HomeAdsPop(AdsDto adData) {
        this.adData = adData;
    }

    @NotNull
    @Override
    public BasePopupWindow showMenu(AppActivity parent, View clickView) throws Exception {
        LinearLayout parentLayout = setBackgroundLayout(parent);
        View menu = View.inflate(parent, R.layout.layout_ads, null);

        menu.findViewById(R.id.close).setOnClickListener((v) -> {
            dismiss();
        });

        ImageView ivIcon = menu.findViewById(R.id.icon);
        ivIcon.setOnClickListener(v -> {
            parent.startActivity(new Intent(parent, NewsDetail2Activity.class).putExtra("newsId", adData.getRedirectAddress()));
            dismiss();
        });
        // The image is requested at four fifths of the screen width with a 284:667 height ratio;
        // on a 1080-pixel screen that is 864 by 367 (864 × 284 / 667 = 367.88, truncated).
        int width = AppUtilsKt.getScreenSize(parent)[0] * 4 / 5;
        int height = width * 284 / 667;
        ImageLoader.with((Object) parent)
                .override(width, height)
                .error(R.mipmap.icon_background)
                .transform(new RoundedCorners(10))
                .load(adData.getImage(), ivIcon);

        //布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        // Uses the same four-fifths width as the image request, so a 1080-pixel screen gives 864
        // pixels.
        layoutParams.width = AppUtilsKt.getScreenSize(parent)[0] * 8 / 10;
        layoutParams.gravity = Gravity.CENTER;

        menu.setLayoutParams(layoutParams);
        parentLayout.setGravity(Gravity.CENTER);
        parentLayout.addView(menu);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(parentLayout);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//控制键盘是否遮挡
        showAtLocation(clickView, Gravity.CENTER, 0, 0);
        update();
        return this;
    }
}
