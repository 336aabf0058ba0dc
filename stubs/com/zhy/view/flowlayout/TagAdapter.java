/*
 * Stand-in for com.zhy.view.flowlayout.TagAdapter (com.zhy:flowlayout-lib, not served by any registry).
 * Only the members the app uses: the list of tags a TagFlowLayout shows, and the view of each.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas != null ? datas : new ArrayList<T>();
    }

    /** How many tags are shown. */
    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /** The view of the tag at {@code position}, whose item is {@code t}. */
    public abstract View getView(FlowLayout parent, int position, T t);
}
