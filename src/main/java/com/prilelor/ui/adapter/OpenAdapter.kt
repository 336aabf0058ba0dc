/*
 * Shows a ranked list of OpenBean rows on top of HolderAdapter. The class carries its row layout
 * in @Layout and each holder field's view id in @ViewIn. generateViewHolder wraps each row view in
 * ViewHolders, and bindView fills it from mData[position] with an icon through one shared
 * ImageLoader, a like icon and count, view count, names and a triangle rank badge. The flags set
 * through setShowLabel and setShowInvest are only read inside bindView, so a change reaches rows
 * that are bound afterwards.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.OpenBean
import com.prilelor.ui.view.TriangleLabelView
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.getDrawableById
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_open)
class OpenAdapter : HolderAdapter<OpenBean> {

    private var showLabel: Boolean = false
    private var showInvest: Boolean = false
    private var imageLoader: ImageLoader? = null
    /**
     * The loader is built once here and reused for every row's icon.
     */
    constructor(context: Context, data: List<OpenBean>): super(context, data) {
        imageLoader = ImageLoader.from(mContext)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holders = viewHolder as ViewHolders
        val bean = mData[position]
        val icon = bean.icon
        // The px_102 dimension is used as both width and height, so icons load as squares.
        val size = mContext.resources.getDimensionPixelSize(R.dimen.px_102)
        this.updateLikeIcon(holders.like, bean.isGood)
        this.imageLoader?.placeholder(R.drawable.icon_background)?.error(R.drawable.icon_background)?.overrideSize(size, size)?.loadUrl(icon, holders.image)
        // Only positions 0 to 98, that is ranks 1 to 99, can show the badge, and only while
        // showLabel is true.
        holders.indexView?.visibility = if (showLabel && position < 99) View.VISIBLE else View.GONE
        holders.image2?.visibility = if (showInvest && bean.invest == 1) View.VISIBLE else View.GONE
        holders.pin?.visibility = if (bean.expert == 1) View.VISIBLE else View.GONE

        // The rank is one-based, so position 0 shows 1.
        holders.indexView?.setPrimaryText((position + 1).toString())
        // Positions above 9 (rank 11 onward) use 7f text, while rank 10 at position 9 still gets
        // 15f.
        if (position > 9)
            holders.indexView?.setPrimaryTextSize(7f)
        else
            holders.indexView?.setPrimaryTextSize(15f)
        holders.indexView?.setTriangleBackgroundColor(getIndexColor(position))
        holders.title?.text = bean.name
        holders.school_name?.text = bean.schoolName
        holders.open_name?.text = bean.realName

        holders.like?.text = bean.goodCount.toString()
        holders.seeCount?.text = bean.views.toString()
    }


    /**
     * An isGood of 1 selects the pressed icon, and any other value selects the normal one.
     * setBounds is required because setCompoundDrawables draws using the drawable's own bounds.
     */
    fun updateLikeIcon(mLike: TextView?, isGood: Int) {
        val drawable = getDrawableById(if (isGood == 1) R.drawable.zan_pressed else R.drawable.icon_like_normal)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mLike?.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * 获取排名三角色的颜色
     *
     * @param index 列表排名
     * @return 相应的颜色值
     */
    fun getIndexColor(index: Int): Int {
        // Only the first three positions get distinct colours; every later position shares the
        // grey.
        return when (index) {
            0 -> Color.parseColor("#F98242")
            1 -> Color.parseColor("#F7A440")
            2 -> Color.parseColor("#F9C142")
            else -> Color.parseColor("#BBBBBB")
        }
    }

    /**
     * 设置是否显示标签和名次
     *
     * @param isShowLable 是否显示
     */
    fun setShowLabel(isShowLable: Boolean) {
        // Nothing is redrawn here, so the caller has to refresh the list for visible rows to
        // change.
        showLabel = isShowLable
    }

    /**
     * 设置是否显示投资标志
     *
     * @param isShowInvest 是否显示投资Icon
     */
    fun setShowInvest(isShowInvest: Boolean) {
        // Like setShowLabel, this takes effect only on rows bound after the call.
        showInvest = isShowInvest
    }

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    inner class ViewHolders(view: View) : BaseViewHolder(view) {
        @ViewIn(R.id.information_img)
        var image: ImageView? = null

        @ViewIn(R.id.image2)
        var image2: ImageView? = null

        @ViewIn(R.id.indexView)
        var indexView: TriangleLabelView? = null

        @ViewIn(R.id.information_text)
        var title: TextView? = null

        @ViewIn(R.id.school_name)
        var school_name: TextView? = null

        @ViewIn(R.id.open_name)
        var open_name: TextView? = null

        @ViewIn(R.id.like)
        var like: TextView? = null

        @ViewIn(R.id.seeCount)
        var seeCount: TextView? = null

        @ViewIn(R.id.isPin)
        var pin: ImageView? = null
    }
}
