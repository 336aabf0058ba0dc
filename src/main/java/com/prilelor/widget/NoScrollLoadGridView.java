package com.prilelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.tormevel.base.utils.Reflection;
import org.tormevel.ui.widget.adapter.AbstractAdapter;
import org.tormevel.ui.widget.adapter.HolderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that lays out all of its rows at full height (it sits in a ScrollView) and shows the rows
 * of a HolderAdapter. Its one load listener is asked for a page by refresh(); a screen that replaces
 * the listener and calls refresh() again loads a new list into the same grid (SchoolSetActivity:
 * province, then city, then school).
 */
public class NoScrollLoadGridView extends GridView {
    public int currentPage = 1;
    public HolderAdapter adapter;
    public LoadMoreListener loadMoreListener;

    public NoScrollLoadGridView(Context context) {
        super(context);
    }

    public NoScrollLoadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollLoadGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Asks the listener set last for page 1; does nothing without one.
     */
    public void refresh() {
        currentPage = 1;
        if (loadMoreListener != null) {
            loadMoreListener.loadMore(currentPage);
        }
    }

    /**
     * Builds an adapter of the given class with the rows (through its (Context, List) constructor; a
     * null list counts as empty), shows it and returns it, so the caller can set its click listener.
     */
    public HolderAdapter setAdapter(Class<? extends HolderAdapter> adapterClass, List listData) {
        List rows = listData == null ? new ArrayList<>(0) : listData;
        this.adapter = (HolderAdapter) Reflection.newInstance(adapterClass, Context.class, List.class, getContext(), rows);
        final HolderAdapter holderAdapter = this.adapter;
        // Each getView creates and binds a holder of view type 0; binding also sets the item click
        // listener that the adapter holds at that time.
        setAdapter(new AbstractAdapter(getContext().getApplicationContext(), holderAdapter.getData()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RecyclerView.ViewHolder viewHolder = holderAdapter.onCreateViewHolder(parent, 0);
                holderAdapter.onBindViewHolder(viewHolder, position);
                return viewHolder.itemView;
            }
        });
        return this.adapter;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With AT_MOST and the largest size a MeasureSpec holds, every row is measured, so the
        // scrolling parent sees the grid's full height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface LoadMoreListener {
        void loadMore(int page);
    }
}
