/*
 * Binds NewsBean items into RecyclerView rows, each showing either an article or an ad depending
 * on typeOfAd. Article rows fill in the title, description, like and comment counts, a fixed
 * label, the view count and a formatted date, and load the logo. Ad rows hide those extras, show
 * the ad's title, description and image, and attach a touch listener that writes down and up
 * coordinates into a map the caller hands over through setMap. Rows are recycled, so each branch
 * resets what the other one sets. onCreateViewHolder picks a header, the annotated layout or a
 * top-item layout by view type.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.prilelor.R
import com.prilelor.model.dto.NewsBean
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.dp2px
import java.text.SimpleDateFormat
import java.util.Date
import org.tormevel.base.annotation.InjectManager
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_information_item)
@SuppressLint("NonConstantResourceId")
class InformationItemAdapter2(
    context: Context,
    data: List<NewsBean>,
) : HolderAdapter<NewsBean>(context, data) {
    /**
     * Stays null until setMap is called, and until then the touch listener's puts do nothing;
     * after that the caller's own map object receives the coordinates.
     */
    private var macroMap: HashMap<String, String>? = null
    /**
     * One formatter is shared by every bind and uses the device's default locale and time zone.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * 创建 ViewHolder 对象
     */
    override fun generateViewHolder(view: View): RecyclerView.ViewHolder = Holder(view)

    @SuppressLint("WrongConstant")
    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: Holder = viewHolder as Holder
        val data: NewsBean = data[position]
        // Any typeOfAd other than 1, including 0, is bound as an article.
        if (data.typeOfAd != 1) {
            try {
                // An empty logo is passed on as the literal "empty" instead of an empty string; a
                // null loader skips the whole image load.
                loader?.placeholder(R.drawable.icon_background)?.error(R.drawable.icon_background)
                    ?.roundedCorners(RoundedCorners(8f.dp2px()))?.loadUrl(
                        logo = if (TextUtils.isEmpty(data.logo)) "empty" else data.logo,
                        image = holder.mInformationImg as ImageView
                    )
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
            }
            //文章标题
            holder.mInformationText?.setText(data.title)
            //文章描述
            holder.mInformationDesp?.setText(data.desp)
            // A null goodCount turns into the text "null" through toString(), which is shown as
            // "0"; a value of 12 is shown as "12".
            holder.like?.setText(if ("null" == data.goodCount.toString()) "0" else data.goodCount.toString() + "")
            holder.ping?.setText(if ("null" == data.commentCount.toString()) "0" else "${data.commentCount}")
            holder.label?.setText("生活")
            // These views are made visible again because a recycled ad row may have hidden them.
            holder.like?.visibility = View.VISIBLE
            holder.ping?.visibility = View.VISIBLE
            holder.label?.visibility = View.VISIBLE
            (holder.mInformationImg?.parent as? View)?.setOnTouchListener(null)
            holder.item_information_browser_count?.setText(data.views?.toString())
            // createTime is taken as epoch milliseconds, so 0 is formatted as 1970-01-01 in a UTC
            // time zone.
            val createTime = simpleDateFormat.format(Date(data.createTime))
            holder.item_information_create_time?.setText(createTime)
        } else {
            // Resets the article-only fields so a recycled article row does not show its old
            // counts or date.
            holder.like?.visibility = View.GONE
            holder.ping?.visibility = View.GONE
            holder.label?.visibility = View.GONE
            holder.item_information_browser_count?.text = null
            holder.item_information_create_time?.text = null
            //广告标题
            holder.mInformationText?.setText(data.adDto?.title)
            //广告描述
            holder.mInformationDesp?.setText(data.adDto?.desc)
            try {
                loader?.roundedCorners(RoundedCorners(8f.dp2px()))?.loadUrl(
                    logo = data.adDto?.image,
                    image = holder.mInformationImg!!
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
            }
            // The image's parent must be a ConstraintLayout; if it is not, the cast throws here,
            // outside the try block.
            val parent = holder.mInformationImg!!.parent as ConstraintLayout
            // 记录点击坐标，写入宏参数
            parent.setOnTouchListener { _, motionEvent ->
                when (motionEvent.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Coordinates are relative to the touched parent view and truncated to
                        // whole pixels, so 120.7 is stored as "120".
                        macroMap?.put("__DOWN_X__", "${motionEvent.x.toInt()}")
                        macroMap?.put("__DOWN_Y__", "${motionEvent.y.toInt()}")
                    }

                    MotionEvent.ACTION_UP -> {
                        macroMap?.put("__UP_X__", "${motionEvent.x.toInt()}")
                        macroMap?.put("__UP_Y__", "${motionEvent.y.toInt()}")
                    }
                }
                // Returning false leaves the event unconsumed, so normal click handling on the row
                // still runs.
                false
            }
        }
    }


    /**
     * The same holder serves both the injected item layout and the top-item layout, so every field
     * stays nullable in case a layout lacks an id.
     */
    inner class Holder(view: View) : BaseViewHolder(view) {
        @ViewIn(R.id.information_text) //文章标题
        internal var mInformationText: TextView? = null

        @ViewIn(R.id.information_img) //显示图片
        internal var mInformationImg: ImageView? = null

        @ViewIn(R.id.information_desp) //文章内容
        internal var mInformationDesp: TextView? = null

        @ViewIn(R.id.label) //文章标签
        internal var label: TextView? = null

        @ViewIn(R.id.ping) //文章评价
        internal var ping: TextView? = null

        @ViewIn(R.id.like) //文章点赞
        internal var like: TextView? = null

        @ViewIn(R.id.item_information_create_time)//发表时间
        internal var item_information_create_time: TextView? = null

        @ViewIn(R.id.item_information_browser_count)//浏览数
        internal var item_information_browser_count: TextView? = null

        init {
            view.setBackgroundColor(Color.WHITE)
        }

    }

    private var context2: Context? = context
    /**
     * Holds the item count read once at construction; it does not follow later changes to the
     * data.
     */
    internal var result = itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 uses the header view and 0 the layout from the Layout annotation. Every
        // other type inflates the top-item layout.
        return if (viewType == 1) {
            HeaderViewHolder(header)
        } else if (viewType == 0) {
            val holder: View = InjectManager.injectView2Adapter(this, mContext, parent)
            generateViewHolder(holder)
        } else {
            val view =
                LayoutInflater.from(context2)
                    .inflate(R.layout.adapter_information_top_item, parent, false)
            Holder(view)
        }
    }

    /**
     * Read at bind time, so replacing it changes how images load for rows bound afterwards.
     */
    var loader: ImageLoader? = ImageLoader.from(context)

    fun setMap(macroHashMap: HashMap<String, String>) {
        macroMap = macroHashMap
    }

}
