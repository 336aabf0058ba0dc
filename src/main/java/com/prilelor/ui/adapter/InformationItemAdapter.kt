/*
 * Binds NewsBean entries into one shared item layout, where each entry is either an ad (typeOfAd
 * equal to 1) or a news item. bindView picks the branch per row. Ad rows take their title,
 * description and image from adDto, hide the counters, and attach a touch listener that writes
 * press and release coordinates into the map given by setMap. News rows restore those views, drop
 * the listener, and fill in counts and date. Because holders are recycled across both kinds, each
 * branch resets what the other one sets.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.NewsBean
import com.prilelor.utils.ImageLoader
import java.text.SimpleDateFormat
import java.util.Date
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@SuppressLint("NonConstantResourceId")
@Layout(R.layout.adapter_information_item)
class InformationItemAdapter(
    private var context: Context, data: List<NewsBean>
) : HolderAdapter<NewsBean>(context, data) {
    var loader: ImageLoader? = ImageLoader.from(context)
    /**
     * Snapshot of itemCount taken at construction; nothing shown here updates it when the data
     * changes.
     */
    internal var result = itemCount
    /**
     * Stays null until setMap is called; until then, ad touch coordinates are discarded by the
     * safe calls.
     */
    private var macroHashMap: HashMap<String, String>? = null

    fun setMap(macroHashMap: HashMap<String, String>){
        this.macroHashMap = macroHashMap
    }

    inner class Holder(view: View) : BaseViewHolder(view) {
        @ViewIn(R.id.information_img)
        internal var mInformationImg: ImageView? = null
        @ViewIn(R.id.information_text)
        internal var mInformationText: TextView? = null

        @ViewIn(R.id.item_information_browser_count)
        internal var item_information_browser_count: TextView? = null
        @ViewIn(R.id.item_information_create_time)
        internal var item_information_create_time: TextView? = null
        @ViewIn(R.id.information_desp)
        internal var mInformationDesp: TextView? = null
        @ViewIn(R.id.label)
        internal var label: TextView? = null
        @ViewIn(R.id.ping)
        internal var ping: TextView? = null
        @ViewIn(R.id.like)
        internal var like: TextView? = null

        /**
         * Runs once per created holder, not on every bind.
         */
        init {
            view.setBackgroundColor(Color.WHITE)
        }
    }
    @SuppressLint("WrongConstant")
    override fun bindView(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as Holder
        val newsBean: NewsBean = mData[position]
        // A null typeOfAd falls through to the news branch.
        if (newsBean.typeOfAd != null && newsBean.typeOfAd == 1) {
            holder1.like?.visibility = View.GONE
            holder1.ping?.visibility = View.GONE
            holder1.label?.visibility = View.GONE
            // Counts and date are cleared because this holder may last have shown a news item.
            holder1.item_information_browser_count?.text = null
            holder1.item_information_create_time?.text = null
            holder1.mInformationText?.text = newsBean.adDto?.title
            holder1.mInformationDesp?.text = newsBean.adDto?.desc
            loader?.loadUrl(
                newsBean.adDto?.image,
                holder1.mInformationImg!!
            )
            // Requires the image's parent to be a ConstraintLayout; any other parent throws
            // ClassCastException here.
            val mParent: ConstraintLayout = holder1.mInformationImg!!.parent as ConstraintLayout
            mParent.setOnTouchListener { _, motionEvent ->
                // 记录按下与抬起时相对于视图的坐标
                when (motionEvent.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Coordinates are relative to the parent view and truncated to whole
                        // pixels, so 123.7 is stored as "123".
                        macroHashMap?.put("__DOWN_X__", motionEvent.x.toInt().toString())
                        macroHashMap?.put("__DOWN_Y__", motionEvent.y.toInt().toString())
                    }
                    MotionEvent.ACTION_UP -> {
                        macroHashMap?.put("__UP_X__", motionEvent.x.toInt().toString())
                        macroHashMap?.put("__UP_Y__", motionEvent.y.toInt().toString())
                    }
                }
                // Returning false leaves the event unconsumed, so the row's own click handling
                // still runs.
                false
            }
        } else {
            // An empty or null logo is replaced by the literal "empty" so the loader never
            // receives a blank URL. Both placeholder and error use icon_background.
            loader?.placeholder(R.drawable.icon_background)
                ?.error(R.drawable.icon_background)
                ?.loadUrl(
                    if (TextUtils.isEmpty(newsBean.logo)) "empty" else newsBean.logo,
                    holder1.mInformationImg as ImageView
                )

            // Visibility and the touch listener are restored here because a recycled holder may
            // last have been bound as an ad.
            holder1.like?.visibility = View.VISIBLE
            holder1.ping?.visibility = View.VISIBLE
            holder1.label?.visibility = View.VISIBLE
            (holder1.mInformationImg?.parent as? View)?.setOnTouchListener(null)
            holder1.mInformationText?.text = newsBean.title
            holder1.mInformationDesp?.text = newsBean.desp
            // A null goodCount converts to the string "null", which this turns into "0". The ping
            // line does the same for commentCount.
            holder1.like?.text =
                if ("null" == newsBean.goodCount.toString()) "0" else newsBean.goodCount.toString()
            holder1.ping?.text =
                if ("null" == newsBean.commentCount.toString()) "0" else newsBean.commentCount.toString()
            holder1.label?.text = "生活"
            // A null views value sets the text to null, leaving the field empty.
            holder1.item_information_browser_count?.text = newsBean.views?.toString()
            // createTime is read as epoch milliseconds and formatted in the device's default time
            // zone, so 0 gives 1970-01-01 under UTC. A new formatter is built on every bind.
            val format = SimpleDateFormat("yyyy-MM-dd").format(Date(newsBean.createTime))
            holder1.item_information_create_time?.text = format
        }
    }

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return Holder(view)
    }
}
