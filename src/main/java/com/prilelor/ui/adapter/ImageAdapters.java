/*
 * Backs a picked-image grid of up to maxCount URL strings, with an extra add tile at position 0
 * while the list is below maxCount. While that tile shows, positions are shifted by one, so
 * onBindViewHolder maps each adapter position back to a list index. It does this before loading
 * the thumbnail and wiring the per-image delete button. Row clicks go to an optional HolderAdapter
 * listener; delete clicks remove that URL and refresh every row.
 */
package com.prilelor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilelor.R;
import com.prilelor.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.tormevel.ui.widget.adapter.HolderAdapter;

public class ImageAdapters extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<String> data;
    public HolderAdapter.OnItemClickListener<String> itemClickListener;
    public ImageLoader imageLoader;
    public int maxCount = 12;
    public ImageAdapters(Context context,List<String> data) {
        this.context = context;
        this.data = data;
        imageLoader = ImageLoader.Companion.getInstance(context);
    }

    private void onItemClicked(RecyclerView.ViewHolder holder,int position,View view){
        if(itemClickListener != null){
            // Passes no item, only the row view and the adapter position, and that position counts
            // the add tile when it is shown.
            itemClickListener.onItemClick(holder.itemView,null,position);
        }
    }

    private void onDeleteClicked(int position,View view){
        removeItem(data.get(position));
    }

    public List<String> getData() {
        // On a null list this returns a fresh empty list that the adapter does not keep, so adding
        // to it changes nothing here.
        return  data == null ? new ArrayList<String>() : data;
    }

    @Override
    public int getItemCount() {
        // With maxCount 12: 5 URLs give 6 rows (tile plus 5), 12 or more give 12 rows with no
        // tile, and a null list gives 1 row, the tile alone.
        int currentCount = data != null ? data.size() : 0;
        return currentCount < maxCount ? currentCount+1 : maxCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the add tile, which appears only at position 0 and only while under
        // maxCount; every other row gets the default type.
        if(position == 0
                && (data == null
                    || (data != null && data.size() < maxCount) )
                ){
            return 1;
        }else{
            return super.getItemViewType(position);
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void removeItem(String str){
        if(data != null){
            data.remove(str);
            notifyDataSetChanged();
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder viewHolder = (ImageViewHolder) holder;
        viewHolder.itemView.setOnClickListener(v -> onItemClicked(holder,position,v));
        if(getItemViewType(position) == 1){
            viewHolder.findView(R.id.delte).setVisibility(View.GONE);
            imageLoader.withThumbnail(0.4f)
                    .overrideSize(150,150).loadResource(R.drawable.icon_image_add, (ImageView) viewHolder.findView(R.id.image));
            // Clearing the listener stops a recycled holder from still deleting the image it
            // showed before.
            viewHolder.findView(R.id.delte).setOnClickListener(null);
        }else{
            int pos = position;
            // With the tile at 0, adapter position 3 maps to data index 2.
            if(getItemViewType(0) == 1){
                pos --;
            }

            viewHolder.findView(R.id.delte).setVisibility(View.VISIBLE);
            imageLoader.withThumbnail(0.4f).overrideSize(150,150).loadUrl(data.get(pos),(ImageView) viewHolder.findView(R.id.image));
            final int index = pos;
            // index is fixed at bind time; removal calls notifyDataSetChanged, so every row
            // rebinds and gets a fresh index.
            viewHolder.findView(R.id.delte).setOnClickListener((v) -> onDeleteClicked(index,v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the XML root's layout_ attributes are not applied; viewType
        // is ignored because both row kinds share this layout.
        return  new ImageViewHolder(View.inflate(context,R.layout.adapter_img2,null));
    }

    public void setData(List<String> data) {

        this.data = data;
        notifyDataSetChanged();
    }

    public final void setOnItemClickListener(HolderAdapter.OnItemClickListener<String> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        public View findView(int id){
            return itemView.findViewById(id);
        }
    }
}
