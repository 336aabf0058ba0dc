/*
 * List adapter using the view-holder pattern: getView inflates through InjectManager and builds a
 * holder with generateHolder only when no recycled view is given, and stores that holder in the
 * view's tag for reuse. Subclasses supply generateHolder and bindViewData; the holder arrives as
 * Object and must be cast there.
 */
package org.tormevel.ui.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.tormevel.base.annotation.InjectManager;

public abstract class HolderListAdapter<T> extends AbstractAdapter<T>{


    public HolderListAdapter(Context context, List<T> data) {
        super(context,data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object holder ;
        if(convertView == null){
            convertView = InjectManager.injectView2Adapter(this,mContext,parent);
            holder = generateHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = convertView.getTag();
        }
        // Binding runs on every call, fresh or recycled, so stale row content is overwritten;
        // position must index mData.
        bindViewData(holder,mData.get(position),position);
        return convertView;
    }
    public abstract HolderListAdapter<T>.BaseViewHolder generateHolder(View convertView);
    public abstract void bindViewData(Object holder, T bean, int position);

    public class BaseViewHolder{

        public View mConvertView;

        public BaseViewHolder(View convertView) {
            // Fills the injected fields of this holder, subclass fields included, from views
            // inside convertView.
            InjectManager.injectViewField2Obj(this,convertView);
            mConvertView = convertView;
        }
    }

}
