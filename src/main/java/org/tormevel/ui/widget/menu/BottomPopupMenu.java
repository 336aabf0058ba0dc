package org.tormevel.ui.widget.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A menu of text rows that rises from the bottom of the screen. showMenu builds it; the caller sets
 * its options and shows it, e.g. with showAtLocation(root, Gravity.BOTTOM, 0, 0). A row's click
 * goes to its listener, which usually dismisses the menu first.
 */
public class BottomPopupMenu extends PopupWindow {
    private static final int ROW_COLOR = Color.WHITE;
    private static final int ROW_PRESSED_COLOR = 0xFFE0E0E0;
    private static final int DIVIDER_COLOR = 0xFFDDDDDD;
    private static final int TEXT_COLOR = 0xFF333333;

    /**
     * Builds the menu for the activity, one row per item, in list order. anchor is the view the menu
     * belongs to; it is not shown yet.
     */
    public static BottomPopupMenu showMenu(Activity activity, View anchor, List<TagAndEvent> items) {
        return new BottomPopupMenu(activity, items);
    }

    private BottomPopupMenu(Activity activity, List<TagAndEvent> items) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(DIVIDER_COLOR);
        for (int i = 0; i < items.size(); i++) {
            final TagAndEvent item = items.get(i);
            TextView row = new TextView(activity);
            row.setText(item.tag);
            row.setTextColor(TEXT_COLOR);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER);
            int padding = (int) (14 * density);
            row.setPadding(padding, padding, padding, padding);
            row.setBackgroundDrawable(rowBackground());
            row.setClickable(true);
            row.setOnClickListener(item.event);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A thin line between rows, and a wider gap before the last row (usually "cancel").
            if (i > 0) {
                params.topMargin = i == items.size() - 1 && items.size() > 1 ? (int) (6 * density) : 1;
            }
            content.addView(row, params);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is what lets a touch outside the menu dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static StateListDrawable rowBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ROW_PRESSED_COLOR));
        drawable.addState(new int[]{}, new ColorDrawable(ROW_COLOR));
        return drawable;
    }

    /**
     * One row: its text and what a click on it does.
     */
    public static class TagAndEvent {
        public String tag;
        public View.OnClickListener event;

        public TagAndEvent(String tag, View.OnClickListener event) {
            this.tag = tag;
            this.event = event;
        }
    }
}
