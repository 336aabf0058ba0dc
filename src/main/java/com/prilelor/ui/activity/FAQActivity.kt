/*
 * Shows the FAQ list screen. onCreate sets the back button and title, styles the list and gives it
 * a pull callback whose load request asks the presenter for the FAQ list. The presenter's result
 * returns through setData, which hands it to that callback together with FAQAdapter.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.prilelor.R
import com.prilelor.model.dto.FAQBean
import com.prilelor.ui.adapter.FAQAdapter
import com.prilelor.ui.contract.FAQContract
import com.prilelor.ui.presenter.FAQPresenter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import kotlinx.android.synthetic.main.activity_list.*
import org.tormevel.base.annotation.Layout

@SuppressLint("NonConstantResourceId")
@Layout(R.layout.activity_list)
class FAQActivity : BaseMvpActivity1<FAQContract.View, FAQPresenter>(), FAQContract.View {

    /**
     * Assigned in onCreate, so setData must not run before then.
     */
    lateinit var pullCallbackImpl: PullCallbackImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.activity_list_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_list_title).text = resources.getString(R.string.fq_question)

        list?.setLoadingColor(R.color.colorPrimary)
        list?.recyclerView?.addItemDecoration(SimplePaddingDecoration(R.dimen.dp_16))
        pullCallbackImpl = object : PullCallbackImpl(list) {
            override fun onLoadData(page: Int, refresh: Boolean) {
                // Page and refresh are ignored, so every load requests the same full list.
                presenter.getFaqListData()
            }
        }
        list?.setPullCallback(pullCallbackImpl)
        // Load-more is off, so the list only loads initially and on pull.
        list?.isLoadMoreEnabled(false)
        list?.initLoad()
    }

    override fun setData(data: List<FAQBean>?) {
        // Always passes page 1, matching the single unpaged load above.
        pullCallbackImpl.bindData(1, data, FAQAdapter::class.java, false)
    }

}
