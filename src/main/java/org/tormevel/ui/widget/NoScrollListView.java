/*
 * Vertical LinearLayout that creates and binds a view for every item of a HolderAdapter at once,
 * with no recycling or scrolling. setAdapter appends one bound holder view per position, each
 * followed by a separator chosen from the current ItemDecoration, so setItemDecoration must be
 * called before setAdapter to affect it.
 */
package org.tormevel.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import org.tormevel.ui.widget.adapter.HolderAdapter;

/**
 * 不可滑动的ListView。
 * 支持HolderAdapter 需要手动调用setAdapter来设置Adapter
 */
public class NoScrollListView<T> extends LinearLayout {

    public NoScrollListView(Context context) {
        this(context,null);
    }

    private HolderAdapter<T> mAdapter;
    private ItemDecoration mItemDecoration;

    public HolderAdapter<T> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(HolderAdapter<T> adapter) {
        // Clearing first makes a second call replace the rows rather than append; the adapter must
        // be non-null since getItemCount is called on it.
        removeAllViews();
        this.mAdapter = adapter;
        int count = adapter.getItemCount();
        for(int i=0;i<count;i++){
            // Passing the position's view type lets mixed item layouts get the matching holder.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(this,adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder,i);
            addView(holder.itemView);
            // With no decoration a full-width, 1-pixel gray line follows every item, the last one
            // included.
            if(mItemDecoration == null){
                View view = new View(getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(params);
                view.setBackgroundColor(Color.GRAY);
                view.setPadding(10, 10, 10, 10);
                addView(view);
            }else if(mItemDecoration.getView()!=null){
                addView(mItemDecoration.getView());
            }else if(mItemDecoration.getRect()!=null){
                // The Rect case adds no separator and widens the item's margins instead, e.g.
                // rect.left 8 on a leftMargin of 4 gives 12. The cast holds because addView has
                // already converted the item's params to this layout's type.
                Rect rect = mItemDecoration.getRect();
                LayoutParams params = (LayoutParams) holder.itemView.getLayoutParams();
                params.leftMargin+=rect.left;
                params.rightMargin+=rect.right;
                params.topMargin+=rect.top;
                params.bottomMargin+=rect.bottom;
                holder.itemView.setLayoutParams(params);
            }
        }
    }

    public void setItemDecoration(ItemDecoration itemDecoration){
        mItemDecoration = itemDecoration;
    }

    public NoScrollListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NoScrollListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * getView is checked before getRect; if both return null, items get neither a separator nor
     * extra margin.
     */
    public static abstract class ItemDecoration{
        public abstract Rect getRect();
        public abstract View getView();
    }
}
