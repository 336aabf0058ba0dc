/*
 * Shows image URLs as fixed 60dp square thumbnails through a caller-supplied ImageLoader. The
 * number of cells is capped at maxCount, which is 9 unless setMaxCount changes it.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import com.prilelor.R
import com.prilelor.utils.ImageLoader
import org.tormevel.base.annotation.Layout
import org.tormevel.base.utils.CommonUtil

@Layout(R.layout.adapter_img)
class ImageAdapter(context: Context?, list: MutableList<String>?,
                   private val imageLoader: ImageLoader?) :
    CommonAdapter<String>(context, list) {
    private var maxCount = 9

    override fun convert(holder: ViewHolders?, f: String?) {
        try {
            // The root's layout params are replaced on every bind, so cells stay 60dp square
            // whatever the layout file declares.
            holder?.convertView?.layoutParams =
                LinearLayout.LayoutParams(
                    CommonUtil.dp2px(mContext, 60f),
                    CommonUtil.dp2px(mContext, 60f)
                )

            // With a null imageLoader, the safe calls skip the whole load chain for this cell.
            imageLoader?.placeholder(R.drawable.icon_background)
                ?.withThumbnail(0.1f)
                ?.overrideSize(480, 480)
                ?.error(R.drawable.icon_background)
                ?.loadUrl(f, holder?.findView<ImageView>(R.id.image))

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    fun setMaxCount(maxCount: Int): ImageAdapter {
        this.maxCount = maxCount
        return this
    }
    override fun getCount(): Int {
        // For 12 URLs and maxCount 9 this returns 9; for 4 URLs it returns 4.
        return if(super.getCount() <= maxCount) super.getCount() else maxCount
    }

}
