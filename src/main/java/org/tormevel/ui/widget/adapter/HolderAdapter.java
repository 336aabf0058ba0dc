package org.tormevel.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.tormevel.base.annotation.InjectManager;

/**
 * 列表适配器
 */
public abstract class HolderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnItemClickListener<T> itemClickListener;
    public List<T> mData;
    public LayoutInflater inflater;
    public Context mContext;

    /**
     * The list is kept by reference, not copied.
     */
    public HolderAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mData = datas;
        inflater = LayoutInflater.from(context);

    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public final int getItemCount() {
        // A header adds one item. data must not be null here.
        return header == null ? mData.size() : mData.size() + 1;
    }

    public View header;

    public void setHeader(View header) {
        this.header = header;
    }

    @Override
    public int getItemViewType(int position) {
        if (header != null) {
            // View types are 1 for the header, 2 for the first data row and 0 for the rest. With a
            // header, positions 0, 1 and 2+ give 1, 2 and 0.
            return position == 0 ? 1 : position == 1 ? 2 : 0;
        } else {
            return position == 0 ? 2 : 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;

            // In a grid, the header spans the whole row and every other item takes one span.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 如果是头部，则占据网格个数，否则占据一个网格
                    return getItemViewType(position) == 1
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header holders are not BaseViewHolder, so they get no binding and no click listener.
        if (holder instanceof HolderAdapter.BaseViewHolder) {
            if (header == null) {
                bindView(holder, position);
            } else {
                if (position != 0) {
                    // Under a header, adapter position 1 maps to data index 0.
                    bindView(holder, position - 1);
                }
            }

            if (itemClickListener != null) {
                if (header != null) {
                    if (0 != position) {
                        // The listener keeps the position from bind time. Its third argument is
                        // the adapter position, not the data index.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                itemClickListener.onItemClick(v, mData.get(position - 1), position); //reduce header
                            }
                        });
                    }
                } else {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(v, mData.get(position), position);
                        }
                    });
                }
            }
        }
    }

    abstract public void bindView(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //since view type 1 used for header view
        if (viewType == 1) {
            return new HeaderViewHolder(header);
        } else {
            // Every non-header type, including 2, gets its view from InjectManager and
            // generateViewHolder.
            return generateViewHolder(InjectManager.injectView2Adapter(this, mContext, parent));
        }

    }

    public final void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    abstract public RecyclerView.ViewHolder generateViewHolder(View view);

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public View mConvertView;
        public BaseViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mConvertView = itemView;
            // Fills the holder's annotated fields from itemView.
            InjectManager.injectViewField2Obj(this, view);
        }
    }

    public final void setListData(List<T> datas) {

        // The list given to the constructor is cleared and refilled in place, so callers holding
        // that list see the change.
        if (datas != mData) {
            mData.clear();
            mData.addAll(datas);
        }

        notifyDataSetChanged();
    }

    /**
     * Adds the rows after the current ones, in the same list.
     */
    public final void appendListData(List<T> datas) {
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Removes the row at that data index.
     */
    public void removeItem(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }


}
