/*
 * Shows a paged, pull-to-load list of messages. onCreate wires a MessagePullCallback into the
 * PullToLoadView and calls initLoad. Each page request goes from the callback to
 * MessagePresenter.loadMessages. Results come back through the View contract: setMessageList feeds
 * rows to the callback, and complete hides the loading dialog and ends the pull.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prilelor.R
import com.prilelor.model.dto.MessageBean
import com.prilelor.ui.adapter.TraceListAdapter
import com.prilelor.ui.contract.MessageContract
import com.prilelor.ui.presenter.MessagePresenter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

@Layout(R.layout.activity_list)
@SuppressLint("NonConstantResourceId")
class MessageActivity : BaseMvpActivity1<MessageContract.View, MessagePresenter>(),
    MessageContract.View {
    companion object

    @ViewIn(R.id.pull_to_load)
    internal var pullToLoadView: PullToLoadView? = null

    @ViewIn(R.id.empty_view)
    private var emptyView: TextView? = null

    private var pullCallback: MessagePullCallback? = null

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun setMessageList(
        page: Int,
        isClear: Boolean?,
        list: List<MessageBean>?
    ) {
        // Rows go to the pull callback with TraceListAdapter as the adapter class; if pullCallback
        // has not been set yet, the safe call drops them.
        pullCallback?.setData(page, list, TraceListAdapter::class.java, isClear!!)
        // Only an empty first page shows the empty view. For example, page 1 with a null or empty
        // list makes it VISIBLE, while an empty page 3 sets it to GONE.
        emptyView?.visibility =
            if (page == 1 && (list == null || list.isEmpty())) View.VISIBLE else View.GONE
    }

    override fun complete() {
        hideLoadingDialog()
        pullCallback?.loadComplete()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("消息盒子")

        pullToLoadView?.setLoadingColor(R.color.colorPrimary)
        // The callback is created before setPullCallback and initLoad below, because
        // setMessageList needs it in place to deliver rows.
        pullCallback = MessagePullCallback(pullToLoadView, mPresenter as MessagePresenter)
        pullToLoadView?.recyclerView?.addItemDecoration(
            SimplePaddingDecoration(
                R.dimen.dp_16
            )
        )
        pullToLoadView?.setPullCallback(pullCallback)
        pullToLoadView?.initLoad()
        findViewById<ImageView>(R.id.activity_list_back).setOnClickListener {
            finish()
        }
    }

    private class MessagePullCallback(
        view: PullToLoadView?,
        private var presenter: MessagePresenter?
    ) : PullCallbackImpl(
        view
    ) {
        /**
         * Forwards each page number and its clear flag to the presenter; if the presenter is null,
         * nothing is requested.
         */
        override fun loadData(
            page: Int,
            isClear: Boolean
        ) {
            presenter?.loadMessages(page, isClear)
        }
    }
}
