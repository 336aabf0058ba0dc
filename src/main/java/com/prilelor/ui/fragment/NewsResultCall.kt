/*
 * Turns one page of news results into the Discover tab's list. Page 1 empties the fragment's list,
 * and each returned item is marked as non-ad and appended. setupAdapter then builds an
 * InformationItemAdapter2, passing the banner layout only while it is visible. The adapter gets
 * the request params and a click listener bound to this call, and finishLoading ends the pull
 * state.
 */
package com.prilelor.ui.fragment

import android.view.View
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.adapter.InformationItemAdapter2
import org.tormevel.base.http.HttpResult

class NewsResultCall(private val page:Int, private val clearData:Boolean, val callback: InitNewsPullCallback) :
        HttpResultCall<HttpResult<ArrayList<NewsBean>>>(){

    override fun onResult(t: HttpResult<ArrayList<NewsBean>>?) {
        val targetFragment = callback.fragment
        // Only page 1 clears, so later pages accumulate: after two pages of 15 the list holds 30.
        if (page == 1) {
            targetFragment.newsList.clear()
        }
        t?.data?.map {
            it.typeOfAd = 0
            targetFragment.newsList.add(it)
        }

        // The banner layout is only passed along while it is visible
        val holderAdapter = callback.setupAdapter(page, targetFragment.newsList,
                InformationItemAdapter2::class.java, clearData,
                if (targetFragment.bannerLayout?.visibility == View.VISIBLE) targetFragment.bannerLayout else null)
                as InformationItemAdapter2
        holderAdapter.setMap(targetFragment.requestParams)
        holderAdapter.setOnItemClickListener(NewsItemClickListener<Any>(this))
        callback.finishLoading()
    }
}
