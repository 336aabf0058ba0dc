/*
 * Binds a list of SayGoodUser entries to a RecyclerView with one item_header row each. Each row
 * loads its entry's userPortrait into a rounded image, using default_header as the placeholder.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.prilelor.R
import com.prilelor.model.dto.SayGoodUser
import com.prilelor.utils.ImageLoader

class HeaderAdapter(val context: Context, val data: List<SayGoodUser>):RecyclerView.Adapter<HeaderAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view){
        /**
         * Typed nullable because findViewById finds nothing if the inflated layout has no view
         * with this id.
         */
        var headerImage: RoundedImageView? = view.findViewById(R.id.header)
    }
    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Any exception thrown while starting the load is printed and swallowed, so one bad entry
        // leaves its row unbound instead of failing the whole list.
        try {
            ImageLoader.from(context)
                .placeholder(R.drawable.default_header)
                .loadUrl(data[position].userPortrait, holder.headerImage)

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout's params resolve.
        val view = LayoutInflater.from(context).inflate(R.layout.item_header,parent,false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
