package com.prilelor.ui.fragment

import androidx.collection.ArrayMap
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.adapter.InformationItemAdapter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.utils.data.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

class InitNewsPullCallback(
    private val fragment: InformationFragmentBackup, view: PullToLoadView
) : PullCallbackImpl(view) {

    override fun onPageRequest(page: Int, refresh: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            fragment.trackEvent("11270", 1)
            // The capacity of 4 matches the four query parameters below.
            val map: ArrayMap<String, String?> = ArrayMap<String, String?>(4)
            // Each page asks for 15 items.
            map["size"] = "15"
            map["type"] = "1"
            map["userId"] = Preferences.getInstance().userId
            map["page"] = page.toString()
            (fragment.activity as BaseMvpActivity1<*, *>).invokeHttpApi(
                HttpApiService::class.java,
                "getNews",
                arrayOf<Class<*>>(ArrayMap::class.java),
                arrayOf<Any>(map)
            ).let { it as Observable<HttpResult<ArrayList<NewsBean>>> }
                .subscribe(object :
                    HttpResultCall<HttpResult<ArrayList<NewsBean>>>() {
                    override fun onResult(t: HttpResult<ArrayList<NewsBean>>?) {
                        // A null result or null data adds nothing, but the adapter is still built
                        // and loading still finishes.
                        val newsList: ArrayList<NewsBean>? = t?.data
                        if (newsList != null) {
                            for (newsBean in newsList) {
                                // Every item from this endpoint is marked 0, so
                                // NewsItemClickListener opens it as news, never as an ad.
                                newsBean.typeOfAd = 0
                                // Items are appended to the fragment's shared list, which
                                // createAdapter receives along with page and refresh.
                                fragment.dataList.add(newsBean)
                            }
                        }
                        val adapter = this@InitNewsPullCallback.createAdapter<HolderAdapter>(
                            page,
                            fragment.dataList,
                            InformationItemAdapter::class.java,
                            refresh,
                            fragment.activityContext
                        ) as InformationItemAdapter
                        // The adapter comes back from createAdapter on every response, so the
                        // macro map and click listener are set again each time.
                        adapter.map = fragment.macroHashMap
                        adapter.setOnItemClickListener(NewsItemClickListener(fragment))
                        finishLoading()
                    }
                })
        }
    }
}
