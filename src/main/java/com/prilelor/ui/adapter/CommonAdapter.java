/*
 * A ListView-style adapter base over a List<T> where a subclass implements only convert. getView
 * gets or creates a ViewHolders for the row, passes it to convert with the item, and returns the
 * holder's view. The row layout comes from a @Layout annotation on the concrete subclass. Each
 * holder caches the child views it looks up by id, so later binds skip findViewById.
 */
package com.prilelor.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.tormevel.base.annotation.Layout;

public abstract class CommonAdapter<T> extends BaseAdapter {
    public List<T> data;
    public Context context;
    public CommonAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Removes the first element equal to item through List.remove(Object), then refreshes the
     * list; a null list or a null item does nothing.
     */
    public void removeItem(T item){
        if(data != null && item != null){
            data.remove(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public List<T> getData(){
        return data;
    }

    @Override
    public final T getItem(int position) {
        // A position at or past the list end gives null instead of throwing, so convert can
        // receive a null item.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes once an earlier item is removed.
        return position;
    }

    public abstract void convert(ViewHolders holders,T item);

    /** The context, under the name the subclasses use (Kotlin: mContext). */
    public Context getMContext() {
        return context;
    }

    public int getLayoutId(){
        Layout layout = getClass().getAnnotation(Layout.class);
        return layout == null ? 0 : layout.value();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is taken to carry the ViewHolders tag set when this class first
        // inflated it.
        ViewHolders holders = ViewHolders.obtain(context,position,getLayoutId(),convertView,parent);
        convert(holders,getItem(position));
        return holders.getConvertView();
    }



    public static class ViewHolders{
        public View convertView;
        public int position;
        public Context context;
        public SparseArray<View> views = new SparseArray<>();

        public ViewHolders(Context context,int position,int layoutId,ViewGroup parent){
           this.position = position;
           this.context = context;
           convertView = LayoutInflater.from(context).inflate(layoutId,parent,false);
           convertView.setTag(this);
        }

        public static ViewHolders obtain(Context context,int position,int layoutId,View convertView,ViewGroup parent){
            if(convertView == null){
                return new ViewHolders(context,position,layoutId,parent);
            }else{
                // Reuses the holder together with its view cache and changes only the position, so
                // convert has to reset every view it touches.
                ViewHolders currentHolders = (ViewHolders) convertView.getTag();
                currentHolders.position = position;
                return currentHolders;
            }
        }

        public <T extends View> T findView(int viewId){
            // Each lookup is cached in views; a null result is stored too, but get then returns
            // null, so that id is searched again next time.
            View v = views.get(viewId);
            if(v == null){
                v = getConvertView().findViewById(viewId);
                views.put(viewId,v);
            }
            return (T) v;
        }

        public View getConvertView() {
            return convertView;
        }

        public int getPosition() {
            return position;
        }
    }
}
