/*
 * Stand-in for io.github.rockerhieu.emojiconize.Emojiconize (io.github.rockerhieu:emojiconize, not served
 * by any registry). Only the members the app uses, written for this project:
 * Emojiconize.activity(activity).go(), called before the activity's super.onCreate, hooks the activity's
 * LayoutInflater so that every TextView (and EditText) it inflates shows emoji characters as emoji images,
 * through EmojiconTextWatcher. On an AppCompatActivity the views are still made by AppCompat.
 */
package io.github.rockerhieu.emojiconize;

import android.app.Activity;
import android.content.Context;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

public class Emojiconize {

    public static Builder activity(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        /** Emoji size in px; 0 or less means the text size of each view. */
        public int size = 0;
        /** Emoji alignment, DynamicDrawableSpan.ALIGN_BASELINE or ALIGN_BOTTOM. */
        public int alignment = DynamicDrawableSpan.ALIGN_BASELINE;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** Installs the hook; call before the activity's super.onCreate (before any view is inflated). */
        public void go() {
            LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), new Factory(activity, this));
        }
    }

    /** Makes each view as the activity would, and attaches an EmojiconTextWatcher to each TextView. */
    private static class Factory implements LayoutInflater.Factory2 {
        private final Activity activity;
        private final Builder builder;

        Factory(Activity activity, Builder builder) {
            this.activity = activity;
            this.builder = builder;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view;
            if (activity instanceof AppCompatActivity) {
                view = ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs);
            } else {
                view = activity.onCreateView(parent, name, context, attrs);
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.addTextChangedListener(new EmojiconTextWatcher(textView, builder));
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
