/*
 * Turns an XML resource into BottomTab views. parse walks the pull parser through the whole
 * document, builds one tab per "tab" start tag through parseTab, and passes each tab its order as
 * the index. The list is cached in tabs, and the parser is closed after the first pass, so later
 * calls return the cached list without reading again. Attribute values may be literal values or
 * resource references, and the read helpers resolve either form.
 */
package com.prilelor.ui.view.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import androidx.annotation.CheckResult;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TabParser {

    @NonNull
    public final Context context;
    @NonNull
    public final XmlResourceParser parser;

    @Nullable
    public List<BottomTab> tabs = null;

    public TabParser(@NonNull Context context, @XmlRes int xmlRes) {
        this.context = context;
        this.parser = context.getResources().getXml(xmlRes);
    }

    @NonNull
    public final BottomTab parseTab(@NonNull XmlResourceParser parser, @IntRange(from = 0L) int indexInContainer) {
        BottomTab tab = this.createTab();
        tab.setIndexInContainer(indexInContainer);

        int i = 0;
        for (int N = parser.getAttributeCount(); i < N; ++i) {
            String name = parser.getAttributeName(i);
            switch (name) {
                case "activeColor":
                    Integer activeColor = this.readColorOrNull(parser, i);
                    // null marks a colour that could not be read, and the earlier colour stays.
                    if (activeColor != null) {
                        tab.setActiveColor(activeColor);
                    }
                    break;
                case "inActiveColor":
                    Integer inActiveColor = this.readColorOrNull(parser, i);
                    if (inActiveColor != null) {
                        tab.setInActiveColor(inActiveColor);
                    }
                    break;
                case "icon":
                    // The icon is read only as a resource reference. The default 0 is passed on
                    // unchanged when the value is not a reference.
                    int iconResId = parser.getAttributeResourceValue(i, 0);
                    tab.setIconResId(iconResId);
                    break;
                case "id":
                    int id = parser.getIdAttributeResourceValue(i);
                    tab.setId(id);
                    break;
                case "title":
                    String title = this.readString(parser, i);
                    tab.setTitle(title);
                    break;
            }
        }

        return tab;
    }

    @NonNull
    public final BottomTab createTab() {
        return new BottomTab(context);
    }

    @CheckResult
    @NonNull
    public List<BottomTab> parse() {
        // The cache check matters because the parser is closed after the first pass and cannot be
        // read twice.
        if (tabs == null) {
            tabs = new ArrayList<>(5);

            try {
                int eventType;
                do {
                    eventType = parser.next();
                    // Only the tag name is checked, so "tab" elements are collected at any nesting
                    // depth and all other tags are skipped.
                    if (eventType == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                        // The index is the list size before adding, so the first tab gets 0, the
                        // second 1, and so on.
                        BottomTab tab = parseTab(parser, tabs.size());
                        tabs.add(tab);
                    }
                } while (eventType != XmlPullParser.END_DOCUMENT);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
                // Checked parse errors are rethrown unchecked and without the cause. tabs is
                // already set at this point, so a later parse call returns the tabs added before
                // the failure.
                throw new TabParserException();
            } finally {
                // Runs on success and on failure alike, so the parser is closed exactly once after
                // the first parse.
                parser.close();
            }
        }
        return tabs;
    }

    @Nullable
    private Integer readColorOrNull(@NonNull XmlResourceParser parser, @IntRange(from = 0L) int i) {
        if (parser.getAttributeResourceValue(i, 0) == 0) {
            try {
                Color.parseColor(parser.getAttributeValue(i));
            } catch (Exception e) {
                return null;
            }
        }
        return this.readColor(parser, i);
    }

    @ColorInt
    public final int readColor(@NonNull XmlResourceParser parser, @IntRange(from = 0L) int i) {
        int parsed = parser.getAttributeResourceValue(i, 0);
        if (parsed == 0) {
            try {
                parsed = Color.parseColor(parser.getAttributeValue(i));
            } catch (Exception e) {
                return -1;
            }
        } else {
            parsed = ContextCompat.getColor(context, parsed);
        }
        return parsed;
    }

    @NonNull
    public final String readString(@NonNull XmlResourceParser parser, @IntRange(from = 0L) int index) {
        int value = parser.getAttributeResourceValue(index, 0);
        return value == 0 ? parser.getAttributeValue(index) : context.getString(value);
    }


    /**
     * Unchecked and without a message. It only marks that the menu XML could not be read.
     */
    public static class TabParserException extends RuntimeException {
    }
}
