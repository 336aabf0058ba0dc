/*
 * Fills one category's grid cells, each with the tool name and icon resource at the same list
 * position.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.AllToolsSubDto

/**
 * 所有服务 Adapter 里面的内部 RecyclerView Adapter
 */
class AllToolsSubAdapter(
	val context: Context,
	val list: List<AllToolsSubDto>
) : RecyclerView.Adapter<AllToolsSubAdapter.AllToolsSubViewHolder>() {

	/**
	 * Both views are looked up once per created cell and reused on every later bind.
	 */
	class AllToolsSubViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		var tv: TextView = view.findViewById(R.id.item_all_tools_content_tv)
		var iv: ImageView = view.findViewById(R.id.item_all_tools_content_iv)
	}

	override fun onBindViewHolder(holder: AllToolsSubViewHolder, position: Int) {
		val text = list[position].name
		holder.tv.text = text
		// A null resId throws here, so every item must carry an icon resource.
		holder.iv.setImageResource(list[position].resId!!)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllToolsSubViewHolder {
		val view = View.inflate(parent.context, R.layout.item_all_tools_sub_item, null)
		return AllToolsSubViewHolder(view)
	}

	override fun getItemCount(): Int {
		return list.size
	}
}
