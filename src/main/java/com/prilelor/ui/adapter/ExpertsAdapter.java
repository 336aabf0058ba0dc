/*
 * Shows a RecyclerView list of experts on HolderAdapter. generateViewHolder wraps each item view
 * in an ExpertViewHolder whose fields carry @ViewIn ids. bindView copies one ExpertsBean's name,
 * desp and content into the text views and loads its portrait into the header image.
 */
package com.prilelor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilelor.R;
import com.prilelor.model.dto.ExpertsBean;
import com.prilelor.utils.ImageLoader;

import java.util.List;

import org.tormevel.base.annotation.Layout;
import org.tormevel.base.annotation.ViewIn;
import org.tormevel.ui.widget.adapter.HolderAdapter;

@Layout(R.layout.adapter_experts)
public class ExpertsAdapter extends HolderAdapter<ExpertsBean> {
    public ImageLoader imageLoader;
    public ExpertsAdapter(Context context, List<ExpertsBean> datas) {
        super(context, datas);
        imageLoader = ImageLoader.Companion.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder generateViewHolder(View itemView) {
        return new ExpertViewHolder(itemView);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, int position) {
        final ExpertViewHolder viewHolder = (ExpertViewHolder) holder;
        // mData is the list HolderAdapter holds, and position is used directly as an index into
        // it.
        final ExpertsBean expertsBean = mData.get(position);

        viewHolder.name.setText(expertsBean.name);
        viewHolder.title.setText(expertsBean.desp);
        viewHolder.content.setText(expertsBean.content);

        try {

            // The default user icon shows both while the portrait loads and when loading fails;
            // any exception from the loader is only printed, so the text fields stay bound.
            imageLoader.placeholder(R.drawable.icon_user_def)
                    .error(R.drawable.icon_user_def)
                    .loadUrl(expertsBean.portrait,viewHolder.header);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ExpertViewHolder extends BaseViewHolder {
        @ViewIn(R.id.header)
        public ImageView header;
        @ViewIn(R.id.title)
        public TextView title;
        @ViewIn(R.id.name)
        public TextView name;
        @ViewIn(R.id.content)
        public TextView content;

        public ExpertViewHolder(View itemView) {
            super(itemView);
        }
    }
}
