/*
 * Base adapter over a caller-owned list: count, item and id all come straight from that list, and
 * an item's id is its position.
 */
package org.tormevel.ui.widget.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView adapter over a list that it keeps by reference. Subclasses supply getView.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
    public Context mContext;
    public List<T> mData;

    public AbstractAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
