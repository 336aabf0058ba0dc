/*
 * Adds emoji spans to a TextView's text through EmojiconHandler, once for any initial text and
 * then after each edit that inserts characters. editState works as a small state machine. A value
 * of -1 means idle, a value of 0 or more is the start offset of a pending insertion, and -2 blocks
 * re-entry while applyEmojis modifies the Editable and so triggers these callbacks again.
 */
package io.github.rockerhieu.emojiconize;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.EmojiconHandler;

public class EmojiconTextWatcher implements TextWatcher {
    public TextView textView;
    public final Emojiconize.Builder builder;
    public int editState = -1;

    public EmojiconTextWatcher(TextView textView, final Emojiconize.Builder builder) {
        this.textView = textView;
        this.builder = builder;
        // Apply on initial text
        if (!TextUtils.isEmpty(textView.getText())) {
            // An EditText's getText is its live Editable, so spans are added in place. Other
            // TextViews need a copy that is then set back on the view.
            if (textView instanceof EditText) {
                applyEmojis(((EditText) textView).getText());
            } else {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textView.getText());
                applyEmojis(spannableStringBuilder);
                this.textView.setText(spannableStringBuilder);
            }
        }
    }

    public final void applyEmojis(Editable editable) {
        final int textSize = (int) textView.getTextSize();
        // A non-positive configured size falls back to the text size
        final int size = builder.size > 0 ? builder.size : textSize;
        EmojiconHandler.addEmojis(textView.getContext(), editable, size, builder.alignment, textSize);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editState == -2) {
            return;
        } else if (editState == -1 && count > 0) {
            editState = start;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editState >= 0) {
            // Setting -2 first makes the callbacks fired by applyEmojis return early. Resetting to
            // -1 afterwards re-arms the watcher for the next insertion.
            editState = -2;
            applyEmojis(s);
            editState = -1;
        }
    }
}
