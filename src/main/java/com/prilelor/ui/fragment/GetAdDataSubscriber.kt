package com.prilelor.ui.fragment

import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.adapter.InformationItemAdapter
import com.prilelor.utils.Logcat
import org.tormevel.base.http.HttpResult

/**
 * The SSP answer of InformationFragmentBackup.requestAd. Each ad becomes an ad row (typeOfAd 1, the
 * ad in adDto, its image as logo) and its impression is reported. Type 2 (the banner slot) shows
 * the ads in the banner (updateBanner type 1); type 1 (asked with each page of the news list) adds
 * them to the news list after the rows it holds.
 */
class GetAdDataSubscriber(private val fragment: InformationFragmentBackup, private val type: Int) :
        HttpResultCall<HttpResult<SspAdDto>>() {

    override fun onResult(t: HttpResult<SspAdDto>?) {
        val ads = t?.data?.ads
        Logcat.d("InformationFragmentBackup --> GetAdDataSubscriber type = $type, ads = ${ads?.size}")
        if (ads.isNullOrEmpty()) {
            return
        }
        val rows = adRows(ads)
        if (type == 2) {
            fragment.updateBanner(rows, 1)
        } else {
            fragment.newsItems.addAll(rows)
            (fragment.loadView?.recyclerView?.adapter as? InformationItemAdapter)?.setListData(fragment.newsItems)
        }
        //展示上报
        reportAdShows(ads, fragment.params)
    }
}
