/*
 * Binds task rows for a HolderAdapter list. bindView reads the task at the index and writes its
 * image, name, reward and description into the Holder that generateViewHolder creates.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.TaskBean
import com.prilelor.utils.ImageLoader
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_task_item)
class TaskItemAdapter(context: Context, data: List<TaskBean>) : HolderAdapter<TaskBean>(context, data) {

    private val imageLoader = ImageLoader.from(context)

    override fun bindView(viewHolder: RecyclerView.ViewHolder, index: Int) {
        val taskBean = mData[index]

        // The cast requires generateViewHolder to keep returning Holder. ic_launcher is shown
        // while loading and on error.
        imageLoader.error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher).loadUrl(taskBean.image,(viewHolder as Holder).mTaskImage)
        viewHolder.mTaskName!!.text = taskBean.name
        // A reward of 10 shows as +10.
        viewHolder.mTaskAddNum!!.text = "+${taskBean.reward}"
        viewHolder.mTaskDesp!!.text = taskBean.desp
    }

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return Holder(view)
    }

    inner class Holder(view: View):HolderAdapter<TaskBean>.BaseViewHolder(view){


        /**
         * Each row's root view gets a white background when its holder is created.
         */
        init {
            view.setBackgroundColor(Color.WHITE)
        }

        @ViewIn(value = R.id.task_image)
        internal var mTaskImage:ImageView? = null

        @ViewIn(value = R.id.task_name)
        internal var mTaskName:TextView? = null

        @ViewIn(value = R.id.task_add_num)
        internal var mTaskAddNum:TextView? = null

        @ViewIn(value = R.id.task_desp)
        internal var mTaskDesp:TextView? = null

    }
}
