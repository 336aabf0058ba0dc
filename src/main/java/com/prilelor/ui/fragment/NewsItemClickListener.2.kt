package com.prilelor.ui.fragment

import android.content.Intent
import android.view.View
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.Main2Activity
import com.prilelor.ui.activity.NewsDetailActivity
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.utils.Logcat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter

class NewsItemClickListener(
    private val fragment: InformationFragmentBackup
) : HolderAdapter.OnItemClickListener<NewsBean> {
    override fun onItemClick(view: View, newsBean: NewsBean, position: Int) {
        //跳转资讯详情
        if (newsBean.typeOfAd == null || newsBean.typeOfAd != 1) {
            Tracker.getInstance(fragment.activity?.applicationContext).trackMethodInvoke(
                "话题",
                "跳转资讯详情界面"
            )
            val intent1 = Intent(fragment.activity, NewsDetailActivity::class.java)
            intent1.putExtra("newsId", newsBean.id)
            fragment.startActivity(intent1)
        } else {
            //广告点击：记录被点条目的宽高后交给广告处理
            GlobalScope.launch {
                if (newsBean.adDto != null) {
                    // Position is used as a child index of the RecyclerView. If no child exists
                    // there, the safe-calls give null and the macro is set to the text "null".
                    // macroHashMap must be non-null here or this throws.
                    fragment.macroHashMap!!["__WIDTH__"] =
                        fragment.pullToLoadView?.recyclerView?.getChildAt(
                            position
                        )?.width.toString()
                    fragment.macroHashMap!!["__HEIGHT__"] =
                        fragment.pullToLoadView?.recyclerView?.getChildAt(position)?.height
                            .toString()
                    // The hosting activity must be a Main2Activity, or this cast throws.
                    handleAdClick(
                        fragment.activity as Main2Activity,
                        newsBean.adDto!!, fragment.macroHashMap
                    )
                } else {
                    Logcat.d("newsBean.adDto = null")
                }
            }
        }
    }
}
