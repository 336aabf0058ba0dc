/*
 * Binds news items to rows: title, description, tag, comment count and like count as text, plus a
 * logo image. ViewHolders looks up child views by id on every bind instead of keeping fields for
 * them. A single ImageLoader, made in init, serves all rows.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilelor.R
import com.prilelor.model.dto.NewsBean
import com.prilelor.utils.ImageLoader

import org.tormevel.base.annotation.Layout
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(value = R.layout.adapter_open_news)
class OpenNewsAdapter(context: Context, data: List<NewsBean>) : HolderAdapter<NewsBean>(context, data) {
    private var imageLoader: ImageLoader? = null
    init {
        imageLoader = ImageLoader.from(mContext)
    }
    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ViewHolders
        val newsBean = mData[position]
        holder.setChildText(R.id.information_text, newsBean.title)
        holder.setChildText(R.id.open_desp, newsBean.desp)
        holder.setChildText(R.id.label, newsBean.tag)
        // The numeric counts become text through toString before they are passed to setChildText.
        holder.setChildText(R.id.ping, newsBean.commentCount.toString())
        holder.setChildText(R.id.like, newsBean.goodCount.toString())
        // Any exception from loading the logo is caught and printed, so the text fields set above
        // stay in place.
        try {
            imageLoader?.placeholder(R.drawable.icon_background)?.error(R.drawable.icon_background)?.loadUrl(newsBean.logo, holder.findChildView<ImageView>(R.id.information_img))
        }catch (e:Exception){
            e.printStackTrace()
        }finally {
        }

    }

    override fun generateViewHolder(convertView: View): RecyclerView.ViewHolder {
        return ViewHolders(convertView)
    }

    inner class ViewHolders(convertView: View) : BaseViewHolder(convertView) {
        /**
         * The cast to T is unchecked. If T does not match the view's real type, the failure shows
         * up where the result is used.
         */
        fun <T: View> findChildView(id: Int): T {
            return mConvertView.findViewById<View?>(id) as T
        }
        /**
         * Text is written only when the found view is a TextView; any other view type is skipped
         * without notice.
         */
        fun setChildText(idRes: Int, data: String?) {
            val childView = findChildView<View>(idRes)
            when (childView) {
                is TextView -> childView.text = data
            }

        }

    }

}
