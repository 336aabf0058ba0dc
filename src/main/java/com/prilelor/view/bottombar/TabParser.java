/*
 * Turns an XML resource of tab elements into BottomTab views. The constructor opens a parser on
 * the resource. parse walks the events and builds one tab per start tag named tab, setting its
 * index to the list size at that moment. It then closes the parser and caches the list, so later
 * calls return the same tabs. Attributes are read by name (id, title, icon and two colors) and
 * unknown names are ignored. I/O and XML errors end in an unchecked TabParserException.
 */
package com.prilelor.view.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.support.annotation.CheckResult;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * 导航任务解析类
 */


class TabParser {
    @NonNull
    private final XmlResourceParser parser;
    @NonNull
    private final Context context;
    @Nullable
    private List<BottomTab> tabs;

    TabParser(@NonNull Context context, @XmlRes int resId) {
        this.tabs = null;
        this.context = context;
        // getXml throws Resources.NotFoundException for an unknown resource id, so a bad items
        // attribute fails inside the BottomLayout constructor.
        this.parser = context.getResources().getXml(resId);

    }

    @CheckResult
    @NonNull
    public List<BottomTab> parse() {
        // The parser is closed in finally, so this null check is what keeps a second call from
        // reading a closed parser; it returns the cached list instead.
        if (this.tabs == null) {
            this.tabs = new ArrayList<BottomTab>(5);

            try {
                int eventType;
                do {
                    // Event type 2 is XmlPullParser.START_TAG and 1 is END_DOCUMENT, so the loop
                    // stops at the end of the document.
                    eventType = this.parser.next();
                    if (eventType == 2 && "tab".equals(this.parser.getName())) {
                        // The current list size becomes the new tab's index: 0 for the first tab,
                        // 1 for the second.
                        BottomTab tab = this.parseTab(this.parser, this.tabs.size());
                        this.tabs.add(tab);
                    }
                } while (eventType != 1);
            } catch (IOException e) {
                e.printStackTrace();
                // The stack trace goes to standard error, and the caller gets an unchecked
                // exception with no message or cause.
                throw new TabParser.TabParserException();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                throw new TabParser.TabParserException();
            } finally {
                // Runs on success and after either error.
                this.parser.close();
            }
        }

        return this.tabs;
    }

    @NonNull
    private BottomTab parseTab(@NonNull XmlResourceParser parser, @IntRange(from = 0L) int indexInContainer) {
        BottomTab tab = this.createTab();
        tab.setIndexInContainer(indexInContainer);

        for (int i = 0, size = parser.getAttributeCount(); i < size; ++i) {
            String attrName = parser.getAttributeName(i);
            switch (attrName) {
                case "id":
                    tab.setId(parser.getIdAttributeResourceValue(i));
                    break;
                case "title":
                    tab.setTitle(this.readTitle(parser, i));
                    break;
                case "icon":
                    tab.setIconResId(parser.getAttributeResourceValue(i, 0));
                    break;
                case "activeColor":
                    Integer color = this.readColorOrNull(parser, i);
                    // null marks a color that could not be parsed, and the earlier color stays.
                    if (color != null) {
                        tab.setActiveColor(color);
                    }
                    break;
                case "inActiveColor":
                    Integer color1 = this.readColorOrNull(parser, i);
                    if (color1 != null) {
                        tab.setInActiveColor(color1);
                    }
                    break;
                default:
                    break;
            }
        }
        return tab;
    }

    @NonNull
    private BottomTab createTab() {
        return new BottomTab(this.context);
    }

    @NonNull
    private String readTitle(@NonNull XmlResourceParser parser, @IntRange(from = 0L) int attrIndex) {
        int titleResId = parser.getAttributeResourceValue(attrIndex, 0);
        // A resource reference resolves through the context; any other value is used as written,
        // so title="Home" gives "Home".
        return titleResId == 0 ? parser.getAttributeValue(attrIndex) : this.context.getString(titleResId);
    }

    @Nullable
    private Integer readColorOrNull(@NonNull XmlResourceParser parser, @IntRange(from = 0L) int attrIndex) {
        // Only literal values are test-parsed here; a resource reference goes straight to
        // readColor to be resolved.
        if (parser.getAttributeResourceValue(attrIndex, 0) == 0) {
            try {
                // A bad literal such as "red1" makes parseColor throw, and null is returned.
                Color.parseColor(parser.getAttributeValue(attrIndex));
            } catch (Exception e) {
                return null;
            }
        }
        return this.readColor(parser, attrIndex);
    }

    @ColorInt
    private int readColor(@NonNull XmlResourceParser parser, @IntRange(from = 0L) int attrIndex) {
        int colorResId = parser.getAttributeResourceValue(attrIndex, 0);
        if (colorResId == 0) {
            try {
                // A literal such as "#FF0000" parses to 0xFFFF0000.
                return Color.parseColor(parser.getAttributeValue(attrIndex));
            } catch (Exception e) {
                return -1;
            }
        } else {
            // Resource references resolve through ContextCompat against this parser's context.
            return ContextCompat.getColor(this.context, colorResId);
        }
    }

    /**
     * Unchecked, so callers of parse need no throws clause.
     */
    public static class TabParserException extends RuntimeException {
    }
}
