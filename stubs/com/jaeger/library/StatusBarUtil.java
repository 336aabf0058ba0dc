/*
 * Stand-in for com.jaeger.library.StatusBarUtil (com.jaeger.statusbarutil:library, not served by any
 * registry). Only the members the app calls, written for this project: they colour the window's status
 * bar, lay content out under it, and switch its icons between light and dark.
 */
package com.jaeger.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Alpha of the dark veil laid over the colour when no alpha is given (0 = none, 255 = black). */
    public static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    private static final int TAG_KEY_HAVE_SET_OFFSET = -123;
    private static final String FAKE_STATUS_BAR_TAG = "statusbarutil_fake_status_bar_view";

    /** Colours the status bar with {@code color}, darkened by the default alpha. */
    public static void setColor(Activity activity, int color) {
        setColor(activity, color, DEFAULT_STATUS_BAR_ALPHA);
    }

    /** Colours the status bar with {@code color}, darkened by {@code statusBarAlpha} (0..255). */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        int barColor = calculateStatusColor(color, statusBarAlpha);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The content goes back below the bar if an earlier call laid it out under the bar.
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(barColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            showFakeStatusBar(activity, barColor);
            setRootFitsSystemWindows(activity, true);
        }
    }

    /**
     * Makes the status bar fully transparent and lets the content (e.g. a header image) draw under it.
     * {@code needOffsetView}, if given, is moved down by the status bar's height.
     */
    public static void setTransparentForImageView(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, 0, needOffsetView);
    }

    /**
     * For an activity that hosts fragments: the content draws under a translucent status bar (default
     * alpha), and {@code needOffsetView}, if given, is moved down by the status bar's height.
     */
    public static void setTranslucentForImageViewInFragment(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, DEFAULT_STATUS_BAR_ALPHA, needOffsetView);
    }

    /** Dark status bar icons and text (for a light status bar). Android 6.0 and later. */
    public static void setLightMode(Activity activity) {
        setStatusBarIconsDark(activity, true);
    }

    /** Light status bar icons and text (for a dark status bar). Android 6.0 and later. */
    public static void setDarkMode(Activity activity) {
        setStatusBarIconsDark(activity, false);
    }

    // ---------------------------------------------------------------------------------------------

    private static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        Window window = activity.getWindow();
        int barColor = Color.argb(statusBarAlpha, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(barColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            showFakeStatusBar(activity, barColor);
        } else {
            return;
        }
        setRootFitsSystemWindows(activity, false);
        if (needOffsetView != null) {
            Object haveSetOffset = needOffsetView.getTag(TAG_KEY_HAVE_SET_OFFSET);
            if (haveSetOffset != null && (Boolean) haveSetOffset) {
                return;
            }
            ViewGroup.LayoutParams lp = needOffsetView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.topMargin += getStatusBarHeight(activity);
                needOffsetView.setLayoutParams(mlp);
            } else {
                needOffsetView.setPadding(needOffsetView.getPaddingLeft(),
                        needOffsetView.getPaddingTop() + getStatusBarHeight(activity),
                        needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
            }
            needOffsetView.setTag(TAG_KEY_HAVE_SET_OFFSET, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void setStatusBarIconsDark(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** KitKat has no status bar colour: a view of the bar's height is laid into the decor view instead. */
    private static void showFakeStatusBar(Activity activity, int color) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View fake = decor.findViewWithTag(FAKE_STATUS_BAR_TAG);
        if (fake == null) {
            fake = new View(activity);
            fake.setTag(FAKE_STATUS_BAR_TAG);
            decor.addView(fake, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        }
        fake.setVisibility(View.VISIBLE);
        fake.setBackgroundColor(color);
    }

    /** The first child of the content frame keeps clear of the status bar when {@code fits} is true. */
    private static void setRootFitsSystemWindows(Activity activity, boolean fits) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setFitsSystemWindows(fits);
                ((ViewGroup) child).setClipToPadding(fits);
            }
        }
    }

    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** {@code color} darkened by a black veil of {@code alpha} (0..255); the result is opaque. */
    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = (int) (((color >> 16) & 0xff) * a + 0.5);
        int green = (int) (((color >> 8) & 0xff) * a + 0.5);
        int blue = (int) ((color & 0xff) * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
