/*
 * Stand-in for hani.momanii.supernova_emoji_library.Actions.EmojIconActions (SuperNova-Emoji, not served
 * by any registry). Only what the app uses: the constructor. In the library the emoji keyboard is wired
 * to the button only by ShowEmojIcon(), which the app never calls; so this stand-in just keeps the views
 * it is given.
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private final Context context;
    private final View rootView;
    private final EmojiconEditText emojiconEditText;
    private final ImageView emojiButton;

    public EmojIconActions(Context ctx, View rootView, EmojiconEditText emojiconEditText, ImageView emojiButton) {
        this.context = ctx;
        this.rootView = rootView;
        this.emojiconEditText = emojiconEditText;
        this.emojiButton = emojiButton;
    }
}
