package com.prilelor.ui.fragment

import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.NewsBean
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.adapter.InformationItemAdapter2
import com.prilelor.ui.listener.reportUrlsWithMacros
import com.prilelor.utils.Logcat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult

/**
 * The SSP answer of InformationFragment.getInfo. Each ad becomes an ad row (typeOfAd 1, the ad in
 * adDto, its image as logo) and its impression is reported. Type 2 (the Discover banner slot) puts
 * the ads in front of the banner's news pictures; type 1 (asked with each page of the news list)
 * adds them to the news list after that page's rows.
 */
class AdDataSubscriber(private val fragment: InformationFragment, private val type: Int) :
        HttpResultCall<HttpResult<SspAdDto>>() {

    /**
     * Appends the ad rows to the news list once the page they were asked with has arrived: while
     * that page is loading they wait, since page 1 starts the list again (NewsResultCall).
     */
    private fun addToNewsList(rows: List<NewsBean>) {
        val pullView = fragment.pullView ?: return
        if (pullView.pullCallback?.isLoading == true) {
            pullView.postDelayed({ addToNewsList(rows) }, 100)
            return
        }
        fragment.newsList.addAll(rows)
        (pullView.recyclerView.adapter as? InformationItemAdapter2)?.setListData(fragment.newsList)
    }

    override fun onResult(t: HttpResult<SspAdDto>?) {
        val ads = t?.data?.ads
        Logcat.logWithDefaultTag("InformationFragment --> AdDataSubscriber type = $type, ads = ${ads?.size}")
        if (ads.isNullOrEmpty()) {
            return
        }
        val rows = adRows(ads)
        if (type == 2) {
            fragment.adList.clear()
            fragment.adList.addAll(rows)
            fragment.renderBanner(rows, 1)
        } else {
            addToNewsList(rows)
        }
        //展示上报
        reportAdShows(ads, fragment.requestParams)
    }
}

/** Each ad as a news row: typeOfAd 1, the ad in adDto, its image as logo. */
internal fun adRows(ads: List<AdDto>): List<NewsBean> = ads.map { ad ->
    NewsBean().apply {
        typeOfAd = 1
        adDto = ad
        logo = ad.image
        title = ad.title
        desp = ad.desc
    }
}

/** Reports the impression of each ad that has impression urls (pm), off the main thread. */
internal fun reportAdShows(ads: List<AdDto>, params: Map<String, String>) {
    ads.forEach { ad ->
        if (!ad.pm.isNullOrEmpty()) {
            GlobalScope.launch {
                reportUrlsWithMacros(ad.pm, params)
            }
        }
    }
}
