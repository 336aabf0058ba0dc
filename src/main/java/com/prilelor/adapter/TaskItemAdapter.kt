/*
 * Binds TaskBean rows with an image, a name, the reward shown with a leading plus sign (a reward
 * of 5 shows +5) and a description. One ImageLoader is taken when the adapter is built, and every
 * bindView call reuses it to load bean.image into the row's image view.
 */
package com.prilelor.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prilelor.R
import com.prilelor.dto.TaskBean
import com.prilelor.utils.ImageLoader
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

/**
 * 任务item
 */
@Layout(R.layout.adapter_task_item)
class TaskItemAdapter(context: Context, data: MutableList<TaskBean>) :
        HolderAdapter<TaskBean>(context, data) {
    private val imageLoader: ImageLoader = ImageLoader.getInstance(context)

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return Holder(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData[position]
        // The placeholder and error image are set again on every call before load. As a result,
        // each request shows the launcher icon while loading and on failure.
        imageLoader.placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .load(bean.image,(viewHolder as Holder).mTaskImage)
        (viewHolder as Holder).mTaskName!!.text = bean.name
        (viewHolder as Holder).mTaskAddNum!!.text = "+" + bean.reward
        (viewHolder as Holder).mTaskDesp!!.text = bean.desp
    }

    inner class Holder(view: View) : HolderAdapter<TaskBean>.BaseViewHolder(view){
        @ViewIn(R.id.task_image)
        internal var mTaskImage: ImageView? = null
        @ViewIn(R.id.task_name)
        internal var mTaskName: TextView? = null
        @ViewIn(R.id.task_add_num)
        internal var mTaskAddNum: TextView? = null
        @ViewIn(R.id.task_desp)
        internal var mTaskDesp: TextView? = null

        /**
         * Each row view gets a white background once, when its holder is created.
         */
        init {
            view.setBackgroundColor(Color.WHITE)
        }
    }
}
