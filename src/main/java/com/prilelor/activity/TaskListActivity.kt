/*
 * Shows a paged pull-to-refresh list of tasks and opens a detail screen for whichever task is
 * tapped. Each page is requested from the server when the pull callback asks for it. onCreate sets
 * the loading colour and item spacing, then installs the callback, and only after that calls
 * initLoad to trigger the first request. The callback must be in place before initLoad runs.
 */
package com.prilelor.activity

import android.graphics.Rect
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import android.view.View
import com.prilelor.R
import com.prilelor.model.dto.TaskBean
import com.prilelor.ui.adapter.TaskItemAdapter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.getDimensionPixelSizeById
import com.prilelor.utils.data.Preferences
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

@Layout(R.layout.activity_list)
class TaskListActivity : AppActivity() {

    companion object {
        private var TITLE = "任务"//标题内容

    }

    @ViewIn(R.id.app_list)
    private var mList: PullToLoadView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(TITLE)

        mList!!.setLoadingColor(R.color.colorAccent)

        // Adds a top gap, sized by the px_1 dimension, above each view that is currently a child
        // of the RecyclerView. indexOfChild returns -1 for any other view, and that view gets no
        // gap.
        mList!!.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.indexOfChild(view) != -1){
                    outRect.top = getDimensionPixelSizeById(R.dimen.px_1)
                }
            }

        })

        mList!!.setPullCallback(object : PullCallbackImpl(mList!!) {
            // index is the page position passed in by PullCallbackImpl and is sent as the first
            // request argument. pull is passed on unchanged to handleData.
            override fun requestData(index: Int, pull: Boolean) {
                (requestHttpNo(HttpApiService::class.java, "getTask", arrayOf(String::class.java,String::class.java,String::class.java,String::class.java), arrayOf("" + index, "20","",Preferences.instance.userId)) as Observable<HttpResult<List<TaskBean>>>)
                        .subscribe(object : HttpResultCall<HttpResult<List<TaskBean>>>(this@TaskListActivity) {
                            override fun onCompleted(listHttpResult: HttpResult<List<TaskBean>>?) {
                                // loadOK 与 handleData 属于当前的下拉回调
                                loadOK()
                                // loadOK is called before the data is read, so it runs even when
                                // the result or its data is null.
                                val tasks = listHttpResult?.data
                                // handleData gets the page index, the task list (which may be
                                // null) and the adapter class. Its result is cast to a nullable
                                // adapter, so the click listener is attached only when an adapter
                                // comes back, and it is attached again on every page load.
                                val adapter = handleData(index, tasks, TaskItemAdapter::class.java, pull) as TaskItemAdapter?
                                adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<TaskBean>{
                                    override fun onItemClick(view: View?, bean: TaskBean, position: Int) {
                                        // taskType 1 opens AppDetailsActivity with the whole bean;
                                        // any other type opens QuestionnaireActivity with only the
                                        // task id.
                                        if(bean.taskType == 1){
                                            val intent = Intent(this@TaskListActivity, AppDetailsActivity::class.java)
                                            intent.putExtra("taskBean", bean)
                                            startActivity(intent)
                                        }else{
                                            val intent = Intent(this@TaskListActivity, QuestionnaireActivity::class.java)
                                            intent.putExtra("taskId", bean.id)
                                            startActivity(intent)
                                        }

                                    }

                                })
                            }
                        })
            }
        })

        // Starts the first load through the callback installed above.
        mList!!.initLoad()
    }

}
