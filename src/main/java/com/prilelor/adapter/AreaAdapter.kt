/*
 * Shows Dto items as white rows holding one name each, taken from CityDto or SchoolDto entries.
 * The holder's TextView is bound from R.id.name through @ViewIn.
 */
package com.prilelor.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.prilelor.R
import com.prilelor.dto.CityDto
import com.prilelor.dto.Dto
import com.prilelor.dto.SchoolDto

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_area)
class AreaAdapter(context: Context, data: List<Dto>) : HolderAdapter<Dto>(context, data) {


    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as AreaAdapter.ViewHolders
        // An item that is neither a CityDto nor a SchoolDto gets no setText, so a recycled row
        // keeps the name it showed before.
        if (mData[i] is CityDto) holder.name!!.setText((mData[i] as CityDto).name)
        if (mData[i] is SchoolDto) holder.name!!.setText((mData[i] as SchoolDto).name)
    }


    inner class ViewHolders(view: View) : HolderAdapter<Dto>.BaseViewHolder(view) {

        @ViewIn(R.id.name)
        var name: TextView? = null

        init {
            view.setBackgroundColor (Color.WHITE)
        }
    }
}
