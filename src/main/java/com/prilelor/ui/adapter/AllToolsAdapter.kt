/*
 * Shows one row per tool category, made of a title and a nested four-column grid of that
 * category's tools built by AllToolsSubAdapter. Each bind replaces the nested grid's layout
 * manager and adapter. A recycled row therefore shows only the current category's tools.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.AllToolsDto
import com.prilelor.model.dto.AllToolsSubDto
import com.prilelor.ui.widget.GridVerticalDecoration
import com.prilelor.utils.Logcat

/**
 * 所有服务 Adapter 的外部 RecyclerView Adapter
 */
class AllToolsAdapter(
	var context: Context,
	var list: List<AllToolsDto>
) : RecyclerView.Adapter<AllToolsAdapter.AllToolsViewHolder>() {

	class AllToolsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		var contentTextView: TextView = view.findViewById(R.id.item_all_tools_title_content)
		var recyclerview: RecyclerView = view.findViewById(R.id.item_all_tools_title_recyclerview)
	}

	override fun onBindViewHolder(holder: AllToolsViewHolder, position: Int) {
		val text = list[position].category
		holder.contentTextView.text = text
		val recyclerView = holder.recyclerview
		recyclerView.setLayoutManager(GridLayoutManager(context, 4))
		// A category whose list is null throws here, while an empty list gives an empty grid.
		val temp: List<AllToolsSubDto> = list[position].list!!
		Logcat.d("temp.size = " + temp.size)
		recyclerView.setAdapter(AllToolsSubAdapter(context, temp))
		// Rows are recycled, so the decoration is added only on a row's first bind. Otherwise
		// spacing would pile up on every rebind.
		if (recyclerView.itemDecorationCount == 0) {
			recyclerView.addItemDecoration(GridVerticalDecoration())
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllToolsViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(
			R.layout.item_all_tools_title, parent, false
		)
		return AllToolsViewHolder(view)
	}

	override fun getItemCount(): Int {
		return list.size
	}
}
