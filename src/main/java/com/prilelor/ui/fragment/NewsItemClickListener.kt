package com.prilelor.ui.fragment

import android.content.Intent
import android.view.View
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.Main2Activity
import com.prilelor.ui.activity.NewsDetail3Activity
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.utils.Logcat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter

class NewsItemClickListener<T>(private val resultCall: NewsResultCall) :
        HolderAdapter.OnItemClickListener<NewsBean> {

    override fun onItemClick(itemView: View?, newsBean: NewsBean, position: Int) {
        val targetFragment = resultCall.callback.fragment
        // typeOfAd == 1 marks an ad item; everything else opens the news detail page
        if (newsBean.typeOfAd != null && newsBean.typeOfAd == 1) {

            GlobalScope.launch {
                val adDto = newsBean.adDto
                if (adDto != null) {
                    // If no child exists at this position, the text "null" is stored as the size.
                    targetFragment.requestParams["__WIDTH__"] = targetFragment.pullView?.recyclerView?.getChildAt(position)?.width.toString()
                    targetFragment.requestParams["__HEIGHT__"] = targetFragment.pullView?.recyclerView?.getChildAt(position)?.height.toString()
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
}
