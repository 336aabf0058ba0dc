/*
 * Shows a pull-to-load list of schools for the cityId passed in the launching intent and hands the
 * picked school back to the caller. onCreate wires a SchoolPullCallback to the list view, and that
 * callback asks the presenter for each page. The presenter answers through setSchoolList, which
 * binds rows via the callback, and complete ends the loading state. Tapping a row sets RESULT_OK
 * with the school's name and id, then finishes.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.prilelor.R
import com.prilelor.model.dto.Dto
import com.prilelor.model.dto.SchoolDto
import com.prilelor.ui.adapter.AreaAdapter
import com.prilelor.ui.contract.SchoolListContract
import com.prilelor.ui.presenter.SchoolListPresenter
import com.prilelor.ui.widget.PullCallbackImpl
import kotlinx.android.synthetic.main.activity_list.*
import org.tormevel.base.annotation.Layout
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

@Layout(R.layout.activity_list)
class SchoolListActivity : BaseMvpActivity1<SchoolListContract.View, SchoolListPresenter>(),
    SchoolListContract.View {

    private var pullCallback: SchoolPullCallback? = null

    /**
     * Besides the base handling, this tells the pull callback that loading has finished; it does
     * nothing if onCreate has not yet created the callback.
     */
    override fun complete() {
        super.complete()
        pullCallback?.loadComplete()
    }

    private fun getAdapter(
        pageIndex: Int,
        isRefresh: Boolean?,
        list: List<SchoolDto>?
    ): HolderAdapter<Dto>? {
        // isRefresh is unwrapped with !!, so a null value throws here; rows are rendered with
        // AreaAdapter.
        return pullCallback?.bindData(pageIndex, list, AreaAdapter::class.java, isRefresh!!)
    }

    override fun setSchoolList(pageIndex: Int, isRefresh: Boolean?, list: List<SchoolDto>?) {
        val adapter = getAdapter(pageIndex, isRefresh, list)
        adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<Dto> {
            override fun onItemClick(view: View?, dto: Dto?, position: Int) {
                val d = dto as SchoolDto
                // schoolId is sent as a String, built by concatenating the id onto an empty
                // string.
                setResult(RESULT_OK, Intent().putExtra("area", d.name).putExtra("schoolId", "" + d.id))
                finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("学校选择")
        // A missing cityId is replaced by an empty string, so SchoolPullCallback always gets a
        // non-null value.
        val cityId = intent.getStringExtra("cityId")?:""

        pullCallback = SchoolPullCallback(list, presenter, cityId)
        list?.setLoadingColor(R.color.colorPrimary)
        list?.setPullCallback(pullCallback)
        list?.isLoadMoreEnabled(false)
        list?.initLoad()
    }

    class SchoolPullCallback(list: PullToLoadView?, var presenter: SchoolListPresenter?, var cityId: String) :
        PullCallbackImpl(list) {
        override fun loadPage(pageIndex: Int, isRefresh: Boolean) {
            presenter?.loadSchools(pageIndex, isRefresh, cityId)
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // After the base teardown, the presenter drops its reference to this view.
        presenter?.detachView()
    }

}
