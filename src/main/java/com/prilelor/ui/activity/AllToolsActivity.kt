/*
 * Shows a fixed, vertically scrolling list of tool categories. onCreate builds the data locally
 * with buildToolList and passes it to AllToolsAdapter, together with a linear layout manager and a
 * padding decoration. No data is asked of the presenter. onCreate needs the @ViewIn-annotated
 * recyclerView to be set once super.onCreate returns, because it dereferences that field with !!.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.AllToolsDto
import com.prilelor.model.dto.AllToolsSubDto
import com.prilelor.ui.adapter.AllToolsAdapter
import com.prilelor.ui.contract.AllToolsCantract
import com.prilelor.ui.presenter.AllToolsPresenter
import com.prilelor.ui.widget.SimplePaddingDecoration
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.track.annotation.TrackClick

@Layout(value = R.layout.activity_all_tools)
@SuppressLint("NonConstantResourceId")
class AllToolsActivity : BaseMvpActivity1<AllToolsCantract.View, AllToolsPresenter>(), AllToolsCantract.View {

    @JvmField
    @ViewIn(R.id.activity_all_tools_recyclerview)
    var recyclerView: RecyclerView? = null




    /**
     * back is private and has no caller in this class; it is reached through this annotation on
     * R.id.toolbar, which also carries the event name and location.
     */
    @TrackClick(
        eventName = "返回",
        location = "全部工具页面",value = R.id.toolbar)
    private fun back(v: View) {
        finish()
    }

    /**
     * Returns three categories in display order, holding 4, 6 and 4 entries, so the adapter gets
     * 14 tools in all. Each entry pairs a label with one of four drawables.
     */
    fun buildToolList(): ArrayList<AllToolsDto> {
        val list = ArrayList<AllToolsDto>()
        val dto = AllToolsDto()
        dto.category = "最近使用"
        dto.list = ArrayList<AllToolsSubDto>().apply {
            add(AllToolsSubDto("电商", R.drawable.icon_more_fun_1))
            add(AllToolsSubDto("游戏", R.drawable.icon_more_fun_2))
            add(AllToolsSubDto("阅读", R.drawable.icon_more_fun_3))
            add(AllToolsSubDto("二手货", R.drawable.icon_more_fun_4))
        }
        list.add(dto)


        val dto1 = AllToolsDto()
        dto1.category = "学习工具"
        dto1.list = ArrayList<AllToolsSubDto>().apply {
            add(AllToolsSubDto("功能1", R.drawable.icon_more_fun_1))
            add(AllToolsSubDto("功能2", R.drawable.icon_more_fun_2))
            add(AllToolsSubDto("功能3", R.drawable.icon_more_fun_3))
            add(AllToolsSubDto("功能4", R.drawable.icon_more_fun_4))
            // With only four icons, the fifth and sixth entries reuse icons 1 and 2.
            add(AllToolsSubDto("功能5", R.drawable.icon_more_fun_1))
            add(AllToolsSubDto("功能6", R.drawable.icon_more_fun_2))
        }
        list.add(dto1)

        val dto2 = AllToolsDto()
        dto2.category = "校园生活"
        dto2.list = ArrayList<AllToolsSubDto>().apply {
            add(AllToolsSubDto("功能1", R.drawable.icon_more_fun_1))
            add(AllToolsSubDto("功能2", R.drawable.icon_more_fun_2))
            add(AllToolsSubDto("功能3", R.drawable.icon_more_fun_3))
            add(AllToolsSubDto("功能4", R.drawable.icon_more_fun_4))
        }
        list.add(dto2)
        return list

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // !! throws if the annotated view was not bound.
        recyclerView!!.apply {
            layoutManager = LinearLayoutManager(this@AllToolsActivity)
            // The list is rebuilt on every onCreate, so a recreated activity shows the same fixed
            // data.
            val list: ArrayList<AllToolsDto> = buildToolList()
            adapter = AllToolsAdapter(this@AllToolsActivity, list)
            // Passes the dimension resource id R.dimen.dp_8, not a pixel size.
            addItemDecoration(SimplePaddingDecoration(R.dimen.dp_8))
        }

    }



}
