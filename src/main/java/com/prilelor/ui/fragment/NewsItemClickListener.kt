package com.prilelor.ui.fragment

import android.content.Intent
import android.view.View
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.Main2Activity
import com.prilelor.ui.activity.NewsDetail3Activity
import com.prilelor.ui.activity.NewsDetailActivity
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.utils.Logcat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter

/**
 * A tap on a row of a news list: the Discover tab (through its NewsResultCall) opens
 * NewsDetail3Activity, the older InformationFragmentBackup and NewsFragment open NewsDetailActivity;
 * ad rows go to handleAdClick.
 */
class NewsItemClickListener<T> private constructor(
        private val call: NewsResultCall?,
        private val fragment: InformationFragmentBackup?,
        private val newsFragment: NewsFragment?
) : HolderAdapter.OnItemClickListener<NewsBean> {

    constructor(resultCall: NewsResultCall) : this(resultCall, null, null)

    constructor(fragment: InformationFragmentBackup) : this(null, fragment, null)

    constructor(fragment: NewsFragment) : this(null, null, fragment)

    private val resultCall: NewsResultCall
        get() = call!!

    override fun onItemClick(itemView: View?, newsBean: NewsBean, position: Int) {
        if (fragment != null) {
            onBackupItemClick(fragment, newsBean, position)
            return
        }
        if (newsFragment != null) {
            Tracker.getInstance(newsFragment.activity?.applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
            newsFragment.startActivity(Intent(newsFragment.activity, NewsDetailActivity::class.java).putExtra("newsId", newsBean.id))
            return
        }
        val targetFragment = resultCall.callback.fragment
        // typeOfAd == 1 marks an ad item; everything else opens the news detail page
        if (newsBean.typeOfAd != null && newsBean.typeOfAd == 1) {

            GlobalScope.launch {
                val adDto = newsBean.adDto
                if (adDto != null) {
                    // If the tapped row view is missing, the text "null" is stored as the size.
                    targetFragment.requestParams["__WIDTH__"] = itemView?.width.toString()
                    targetFragment.requestParams["__HEIGHT__"] = itemView?.height.toString()
                    // The cast throws unless the fragment is hosted by Main2Activity.
                    handleAdClick(targetFragment.activity as Main2Activity, adDto, targetFragment.requestParams)
                } else {
                    Logcat.d("newsBean.adDto = null")
                }
            }

        } else {
            Tracker.getInstance(targetFragment.activity?.applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
            val intent = Intent(targetFragment.activity, NewsDetail3Activity::class.java)
            // The detail page receives only the news id, under the key "newsId".
            intent.putExtra("newsId", newsBean.id)
            targetFragment.startActivity(intent)
        }
    }

    private fun onBackupItemClick(fragment: InformationFragmentBackup, newsBean: NewsBean, position: Int) {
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
                    // Position is used as an adapter position of the RecyclerView. If no row is
                    // shown there, the safe-calls give null and the macro is set to the text "null".
                    fragment.params["__WIDTH__"] =
                        fragment.loadView?.recyclerView?.findViewHolderForAdapterPosition(
                            position
                        )?.itemView?.width.toString()
                    fragment.params["__HEIGHT__"] =
                        fragment.loadView?.recyclerView?.findViewHolderForAdapterPosition(position)?.itemView?.height
                            .toString()
                    // The hosting activity must be a Main2Activity, or this cast throws.
                    handleAdClick(
                        fragment.activity as Main2Activity,
                        newsBean.adDto!!, fragment.params
                    )
                } else {
                    Logcat.d("newsBean.adDto = null")
                }
            }
        }
    }
}
