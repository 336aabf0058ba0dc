/*
 * Binds list rows whose root view is a SlideDelete, sizing a marker view inside each row and
 * keeping at most one row slid open. bindView sizes progressMark from the screen, then gives the
 * row an open/close listener. The listener and closeSlideDeletes share slideDeletes, which holds
 * the row that is currently open.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.ui.widget.SlideDelete
import com.prilelor.utils.app.getScreenWH
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

/**
 * @detail 侧滑删除适配器
 */
@Layout(R.layout.adapter_open_item)
class OpensAdapter(context: Context, data: List<Any>) : HolderAdapter<Any>(context, data) {

    /**
     * Rows that are slid open. closeSlideDeletes empties this list before each add, so it never
     * holds more than one entry.
     */
    private val slideDeletes = ArrayList<SlideDelete>(1)

    @SuppressLint("SetTextI18n")
    override fun bindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val viewholders: Viewholders = viewHolder as Viewholders

        // Unspecified specs of size 0 let progressBack measure itself at whatever size its content
        // asks for.
        var p1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var p2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        viewholders.progressBack?.measure(p1, p2)

        val dimensionPixelSize = mContext.resources.getDimensionPixelSize(R.dimen.px_16)

        // The width is two thirds of getScreenWH()[0] less two px_16 margins, in integer math.
        // With 1080 and 16 this gives (1080 - 32) * 2 / 3 = 698.
        viewholders.progressMark?.layoutParams = RelativeLayout.LayoutParams(
            (getScreenWH()[0] - dimensionPixelSize * 2) * 2 / 3,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The cast requires the layout root to be a SlideDelete; any other root throws
        // ClassCastException.
        val slide = viewholders.itemView as SlideDelete

        slide.setOnSlideDeleteListener(object : SlideDelete.OnSlideDeleteListener {
            override fun onSlideOpen(slideDelete: SlideDelete?) {
                // Closing every tracked row first means that opening one row snaps the previously
                // open row shut.
                closeSlideDeletes()
                slideDeletes.add(slide)
            }

            override fun onSlideClose(slideDelete: SlideDelete?) {
                closeSlideDeletes()
            }
        })

    }

    private fun closeSlideDeletes() {
        for (slideDelete in slideDeletes) {
            slideDelete.setOpened(false)
        }
        slideDeletes.clear()
    }

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return Viewholders(view)
    }

    inner class Viewholders(view: View) : HolderAdapter<Any>.BaseViewHolder(view) {

        @ViewIn(R.id.progressBar1)
        var progressBack: RelativeLayout? = null

        @ViewIn(R.id.progressMark)
        var progressMark: View? = null

        @ViewIn(R.id.tv)
        var tv: TextView? = null
    }
}
