/*
 * Shows the current user's projects in a paged pull-to-load list and lets the user start
 * publishing a new one. Page requests flow from the list through PresenterPullCallback to the
 * presenter. The presenter's results come back through setOpenList into the same callback's
 * createAdapter. Returning from the publish or login screen reloads the list.
 */
package com.prilelor.ui.activity.open

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.model.dto.OpenBean
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.adapter.OpensAdapter2
import com.prilelor.ui.contract.MyOpenCantract
import com.prilelor.ui.presenter.MyOpenPresenter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.getStringById
import kotlinx.android.synthetic.main.activity_list.*
import org.tormevel.base.annotation.Layout
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

@Layout(R.layout.activity_list)
class MyOpenActivity : BaseMvpActivity1<MyOpenCantract.View, MyOpenPresenter>(), MyOpenCantract.View {
    /**
     * Created in onCreate; any setOpenList result that arrives before then is dropped.
     */
    var pullCallback: PresenterPullCallback? = null
    override fun setOpenList(queryMark: Int, isRefresh: Boolean?, list: List<OpenBean>?) {
        pullCallback?.run {
            // isRefresh must be non-null here because it is forced with !!; queryMark and the list
            // are passed through unchanged.
            createAdapter<OpenBean, OpensAdapter2>(queryMark, list, OpensAdapter2::class.java, isRefresh!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 1 is the one onSubmint uses. The reload happens for any result code,
            // including a return from the login screen.
            1 -> {
                list.initLoad()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        "我的创业项目".also(this::setCustomTitle)
        getStringById(R.string.create_open).also(this::setShowSubmit)
        list?.getRecyclerView()?.addItemDecoration(SimplePaddingDecoration(R.dimen.px_15))
        pullCallback = PresenterPullCallback(list,presenter)
        list?.apply {
            // Inside apply, a bare pullCallback would be the view's own (still null) callback.
            setPullCallback(this@MyOpenActivity.pullCallback)
        }

        list.setLoadingColor(R.color.colorPrimary)
        // Called only after the callback has been attached to the list, so page loads have a path
        // to the presenter.
        list.initLoad()
    }

    @TrackClick(
        eventName = "进入发布界面",
        location = "我的创业项目",
        value = R.id.tv_submit
    )
    fun onSubmint(view: View) {
        // Without a current user the button opens LoginActivity instead of the publish screen;
        // both use request code 1.
        startActivityForResult(Intent(applicationContext,    when{  Constants.instance.CURRENT_USER==null ->LoginActivity::class.java
            else ->OpenPublishActivity::class.java  }), 1)
    }

    /**
     * Only forwards the page number and refresh flag to the presenter; with a null presenter,
     * loads do nothing.
     */
    class PresenterPullCallback(pullView: PullToLoadView?,var presenter: MyOpenPresenter?) : PullCallbackImpl(pullView) {
        override fun onLoadPage(pageNum: Int, isRefresh: Boolean) {
            presenter?.loadPage( pageNum,isRefresh)
        }

    }

    companion object

}
