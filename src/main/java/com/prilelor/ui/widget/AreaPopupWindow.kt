package com.prilelor.ui.widget

import android.app.Activity
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.CityDto
import com.prilelor.model.dto.Dto
import com.prilelor.ui.activity.AuthorActivity
import com.prilelor.ui.adapter.AreaAdapter
import com.prilelor.ui.contract.AreaContract
import com.prilelor.ui.presenter.AreaPresenter
import org.tormevel.ui.widget.adapter.HolderAdapter

/**
 * 省市选择弹窗 (学校认证).
 *
 * Shows the provinces (AreaPresenter.getProvinceList); a province loads its cities
 * (AreaPresenter.loadCities) into the same list; a city hands "province + city" and the city id
 * back to AuthorActivity (setArea, setCityId, which clears the school) and closes the popup, as
 * the older AreaActivity did through request 223.
 */
class AreaPopupWindow(private val authorActivity: AuthorActivity) : BasePopupWindow(), AreaContract.View {

    private val presenter = AreaPresenter()

    /** Name of the chosen province, put before the city name. */
    private var provinceName = ""

    private var titleView: TextView? = null
    private var listView: RecyclerView? = null
    private var emptyView: View? = null

    init {
        presenter.attachView(this)
    }

    /**
     * Builds new views on each call, starts at the province list and shows the popup at the
     * bottom of parent. Returns this for chaining.
     */
    fun showPopup(activity: Activity, parent: View): BasePopupWindow {
        val layout = createContainer(activity)
        val mRootView = View.inflate(activity, R.layout.layout_area_popup, null)
        titleView = findView(mRootView, R.id.popup_title) as TextView
        titleView?.setText(R.string.school_pick_province)
        emptyView = findView(mRootView, R.id.popup_empty)
        val recyclerView = findView(mRootView, R.id.popup_list) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(SimplePaddingDecoration(R.dimen.school_divider))
        listView = recyclerView
        setClickListeners(mRootView, OnClickListener { dismiss() }, R.id.popup_close)

        showSheet(layout, mRootView, parent)

        provinceName = ""
        presenter.getProvinceList()
        return this
    }

    private fun showList(data: List<CityDto?>, listener: HolderAdapter.OnItemClickListener<Dto>) {
        val rows = data.filterNotNull()
        emptyView?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        val adapter = AreaAdapter(authorActivity, rows)
        adapter.setOnItemClickListener(listener)
        listView?.adapter = adapter
    }

    override fun setProvinceData(data: List<CityDto?>) {
        showList(data, HolderAdapter.OnItemClickListener { _, dto, _ ->
            val province = dto as CityDto
            provinceName = province.name ?: ""
            titleView?.text = provinceName
            presenter.loadCities("" + province.id)
        })
    }

    override fun setCityData(data: List<CityDto?>) {
        showList(data, HolderAdapter.OnItemClickListener { _, dto, _ ->
            val city = dto as CityDto
            authorActivity.setArea("$provinceName${city.name ?: ""}")
            authorActivity.setCityId("" + city.id)
            dismiss()
        })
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
