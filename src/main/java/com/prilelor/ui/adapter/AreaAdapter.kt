/*
 * Lists areas as plain name rows from a mixed list of Dto items. Each row shows the name of a
 * CityDto or a SchoolDto. bindView reads the items from the inherited mData, and each holder's row
 * is painted white when it is created.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.CityDto
import com.prilelor.model.dto.Dto
import com.prilelor.model.dto.SchoolDto
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_area)
@SuppressLint("NonConstantResourceId")
class AreaAdapter(context: Context, data: List<Dto>) : HolderAdapter<Dto>(context, data) {
	override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
		return ViewHolders(view)
	}

	override fun bindView(viewHolder: RecyclerView.ViewHolder, i: Int) {
		val holders = viewHolder as ViewHolders
		// Dto items of any other type set no text, so a reused row keeps the name it last showed.
		if (mData[i] is CityDto) {
			holders.name!!.text = (mData[i] as CityDto).name
		}
		if (mData[i] is SchoolDto) {
			holders.name!!.text = (mData[i] as SchoolDto).name
		}
	}

	inner class ViewHolders(view: View) : BaseViewHolder(view) {

		init {
			view.setBackgroundColor(Color.WHITE)
		}

		@ViewIn(R.id.name)
		var name: TextView? = null
	}
}
