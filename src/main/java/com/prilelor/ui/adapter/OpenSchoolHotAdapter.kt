/*
 * Binds school ranking rows: school name, four counts formatted through string resources, a rank
 * marker and the school logo. The rank comes from the adapter position, so the order of the data
 * list sets each school's rank. Positions 0 to 2 show medal images in indexView, and later
 * positions show a 1-based number in indexTextView. One ImageLoader, made in init, is shared by
 * all rows.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilelor.R
import com.prilelor.model.dto.Ranking
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.getStringFormatted

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(value = R.layout.adapter_open_shot)
class OpenSchoolHotAdapter(context: Context, data: List<Ranking>) : HolderAdapter<Ranking>(context, data) {
    /**
     * Created once when the adapter is built and reused for every bind.
     */
    var imageLoader: ImageLoader? = null

    init {
        imageLoader = ImageLoader.from(mContext)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ViewHolders
        val ranking = mData[position]
        holder.shoolName?.let { it.text = ranking?.schoolName }
        // Each count is turned into text with toString and used as the format argument of its
        // string resource.
        holder.open_pings?.let { it.text = "${getStringFormatted(R.string.open_pings, ranking?.commentCount.toString())}" }
        holder.open_goods?.let { it.text = "${getStringFormatted(R.string.open_goods, ranking?.goodCount.toString())}" }
        holder.open_number?.let { it.text = "${getStringFormatted(R.string.open_number, ranking?.projectCount.toString())}" }
        holder.open_views?.let { it.text = "${getStringFormatted(R.string.open_views, ranking?.viewsCount.toString())}" }
        // Every branch sets the visibility of both rank views because holders are recycled; a row
        // reused from rank 1 for rank 5 must hide the medal image.
        when (position) {
            0 -> {
                holder.indexView?.setImageResource(R.drawable.icon_index_1)
                holder.indexView?.visibility = View.VISIBLE
                holder.indexTextView?.visibility = View.GONE
            }
            1 -> {
                holder.indexView?.setImageResource(R.drawable.icon_index_2)
                holder.indexView?.visibility = View.VISIBLE
                holder.indexTextView?.visibility = View.GONE
            }
            2 -> {
                holder.indexView?.setImageResource(R.drawable.icon_index_3)
                holder.indexView?.visibility = View.VISIBLE
                holder.indexTextView?.visibility = View.GONE
            }
            else -> {
                // Shows the 1-based rank; for example, position 3 shows 4.
                holder.indexTextView?.text = "${(position + 1)}"
                holder.indexTextView?.visibility = View.VISIBLE
                holder.indexView?.visibility = View.GONE
            }
        }
        // Exceptions from loading the logo are caught and printed, so a bad logo does not undo the
        // text already bound.
        try {
            imageLoader?.placeholder(R.drawable.icon_background)?.error(R.drawable.icon_background)?.loadUrl(ranking.schoolLogo, holder.mSchoolIcon)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
        }

    }

    override fun generateViewHolder(convertView: View): RecyclerView.ViewHolder {
        return ViewHolders(convertView)
    }

    inner class ViewHolders(convertView: View) : BaseViewHolder(convertView) {
        @ViewIn(R.id.indexView)
        var indexView: ImageView? = null
        @ViewIn(R.id.indexTextView)
        var indexTextView: TextView? = null
        @ViewIn(R.id.shoolName)
        var shoolName: TextView? = null
        @ViewIn(R.id.open_number)
        var open_number: TextView? = null
        @ViewIn(R.id.open_views)
        var open_views: TextView? = null
        @ViewIn(R.id.open_goods)
        var open_goods: TextView? = null
        @ViewIn(R.id.open_pings)
        var open_pings: TextView? = null
        @ViewIn(R.id.school_icon)
        var mSchoolIcon: ImageView? = null
    }

}
