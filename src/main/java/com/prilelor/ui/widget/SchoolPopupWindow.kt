package com.prilelor.ui.widget

import android.app.Activity
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.Dto
import com.prilelor.model.dto.SchoolDto
import com.prilelor.ui.activity.AuthorActivity
import com.prilelor.ui.adapter.AreaAdapter
import com.prilelor.ui.contract.SchoolListContract
import com.prilelor.ui.presenter.SchoolListPresenter
import org.tormevel.ui.widget.adapter.HolderAdapter

/**
 * 学校选择弹窗 (学校认证).
 *
 * Lists the schools of the city set with setCityId (SchoolListPresenter.loadSchools); a school
 * hands its id and name back to AuthorActivity (setSchool) and closes the popup, as
 * SchoolListActivity does through request 239.
 */
class SchoolPopupWindow(private val authorActivity: AuthorActivity) : BasePopupWindow(), SchoolListContract.View {

    private val presenter = SchoolListPresenter()

    private var cityId = ""

    private var listView: RecyclerView? = null
    private var emptyView: View? = null

    init {
        presenter.attachView(this)
    }

    fun setCityId(cityId: String) {
        this.cityId = cityId
    }

    /**
     * Builds new views on each call, loads the schools of the city set last and shows the popup
     * at the bottom of parent. Returns this for chaining.
     */
    fun showPopup(activity: Activity, parent: View): BasePopupWindow {
        val layout = createContainer(activity)
        val mRootView = View.inflate(activity, R.layout.layout_area_popup, null)
        (findView(mRootView, R.id.popup_title) as TextView).setText(R.string.school_pick_school)
        emptyView = findView(mRootView, R.id.popup_empty)
        val recyclerView = findView(mRootView, R.id.popup_list) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(SimplePaddingDecoration(R.dimen.school_divider))
        listView = recyclerView
        setClickListeners(mRootView, OnClickListener { dismiss() }, R.id.popup_close)

        showSheet(layout, mRootView, parent)

        presenter.loadSchools(1, false, cityId)
        return this
    }

    override fun setSchoolList(page: Int, follow: Boolean?, oneListBean: List<SchoolDto>?) {
        val rows = oneListBean ?: ArrayList()
        emptyView?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        val adapter = AreaAdapter(authorActivity, rows)
        adapter.setOnItemClickListener(HolderAdapter.OnItemClickListener<Dto> { _, dto, _ ->
            val school = dto as SchoolDto
            authorActivity.setSchool("" + school.id, school.name ?: "")
            dismiss()
        })
        listView?.adapter = adapter
    }

    override fun showLoading() {
        authorActivity.showLoading()
    }

    override fun hideLoading() {
        authorActivity.hideLoading()
    }

    override fun complete() {
        authorActivity.complete()
    }
}
