/*
 * Stand-in for hani.momanii.supernova_emoji_library.Helper.EmojiconEditText (SuperNova-Emoji, not served
 * by any registry). Only what the app uses, written for this project: an EditText that shows the emoji
 * characters of its text as emoji images (through the served io.github.rockerhieu:emojicon handler).
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import io.github.rockerhieu.emojicon.EmojiconHandler;

public class EmojiconEditText extends AppCompatEditText {

    public EmojiconEditText(Context context) {
        super(context);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int size = (int) getTextSize();
                EmojiconHandler.addEmojis(getContext(), s, size, DynamicDrawableSpan.ALIGN_BASELINE, size);
            }
        });
    }
}
