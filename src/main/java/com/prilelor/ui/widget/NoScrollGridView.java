/*
 * GridView that measures to the full height of all its rows, so it does not scroll inside a
 * scrolling parent, and that can display a HolderAdapter through an AbstractAdapter wrapper.
 */
package com.prilelor.ui.widget;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.tormevel.ui.widget.adapter.AbstractAdapter;
import org.tormevel.ui.widget.adapter.HolderAdapter;

public class NoScrollGridView<T> extends GridView {
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec keeps its mode in the top two bits, so the size is shifted right by 2 to
        // fit the remaining bits; AT_MOST with this large bound lets the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setAdapter(HolderAdapter<T> adapter) {
        setAdapter(new AbstractAdapter(getContext()
                .getApplicationContext(), adapter.getData()) {
            @Override
            public View getView(int position, View v, ViewGroup parent) {
                // Each call creates and binds a new holder with view type 0; the passed-in view v
                // is not reused.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        });
    }
}
