package com.prilelor.ui.fragment

import android.content.Intent
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.prilelor.ui.activity.Main2Activity
import com.prilelor.ui.activity.NewsDetail3Activity
import com.prilelor.ui.listener.handleAdClick
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.track.Tracker

/**
 * A tap on a page of the Discover banner. The pages are the ad pictures (renderBanner puts them
 * first) and then the pictures of bannerNews: an ad page goes to handleAdClick, a news page opens
 * NewsDetail3Activity.
 */
class PageClickListener(private val fragment: InformationFragment) : OnItemClickListener {

    override fun onItemClick(position: Int) {
        val pages = fragment.banner?.datas ?: return
        val adPages = pages.size - fragment.bannerNews.size
        if (position < adPages) {
            val url = pages[position]
            val adDto = fragment.adList.firstOrNull { it.adDto?.image == url }?.adDto ?: return
            GlobalScope.launch {
                fragment.requestParams["__WIDTH__"] = fragment.banner?.width.toString()
                fragment.requestParams["__HEIGHT__"] = fragment.banner?.height.toString()
                // The cast throws unless the fragment is hosted by Main2Activity.
                handleAdClick(fragment.activity as Main2Activity, adDto, fragment.requestParams)
            }
        } else {
            val bannerE = fragment.bannerNews.getOrNull(position - adPages) ?: return
            Tracker.getInstance(fragment.activity?.applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
            fragment.startActivity(Intent(fragment.activity, NewsDetail3Activity::class.java)
                    .putExtra("newsId", bannerE.id))
        }
    }
}
