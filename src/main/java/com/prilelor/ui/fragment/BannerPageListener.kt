package com.prilelor.ui.fragment

import android.content.Intent
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.prilelor.ui.activity.Main2Activity
import com.prilelor.ui.activity.NewsDetailActivity
import com.prilelor.ui.listener.handleAdClick
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.track.Tracker

/**
 * A tap on a page of InformationFragmentBackup's banner. The page's picture tells which row it
 * shows: an ad of `ads` goes to handleAdClick, a news item of `news` opens NewsDetailActivity.
 */
class BannerPageListener(private val fragment: InformationFragmentBackup) : OnItemClickListener {

    override fun onItemClick(position: Int) {
        val url = fragment.banner?.datas?.getOrNull(position) ?: return
        val ad = fragment.ads.firstOrNull { it.adDto?.image == url }
        if (ad != null) {
            GlobalScope.launch {
                fragment.params["__WIDTH__"] = fragment.banner?.width.toString()
                fragment.params["__HEIGHT__"] = fragment.banner?.height.toString()
                // The cast throws unless the fragment is hosted by Main2Activity.
                handleAdClick(fragment.activity as Main2Activity, ad.adDto, fragment.params)
            }
            return
        }
        val newsBean = fragment.news.firstOrNull { it.logo == url } ?: return
        Tracker.getInstance(fragment.activity?.applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
        fragment.startActivity(Intent(fragment.activity, NewsDetailActivity::class.java).putExtra("newsId", newsBean.id))
    }
}
