/*
 * Loads pages of news into a pull-to-load list for either of two fragments. The constructor used
 * decides the mode: with a backup fragment, loadData hands off to onPageRequest; otherwise the
 * lateinit fragment is set and loadData runs the main path. In the main path, loadData queues
 * prepareNewsList on the main thread and, on the IO thread, sleeps 200 ms, calls getInfo and sends
 * a "getNews" request through the host activity's invokeHttpApi. A NewsResultCall then fills the
 * adapter. In backup mode the same request is answered inline, where items are appended, the
 * adapter is created and loading is finished.
 */
package com.prilelor.ui.fragment

import androidx.collection.ArrayMap
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.adapter.InformationItemAdapter
import com.prilelor.ui.widget.PullCallbackImpl2
import com.prilelor.utils.data.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

/**
 * Pages the news list of the Discover tab: InformationFragment (results through NewsResultCall),
 * or the older InformationFragmentBackup (onPageRequest).
 */
class InitNewsPullCallback private constructor(pullView: PullToLoadView,
        private val backupFragment: InformationFragmentBackup?) :
        PullCallbackImpl2(pullView){

    /**
     * Assigned only by the InformationFragment constructor, so it is read only on the non-backup
     * path; reading it after the backup constructor would throw.
     */
    lateinit var fragment: InformationFragment
        private set

    constructor(fragment: InformationFragment, pullView: PullToLoadView) : this(pullView, null) {
        this.fragment = fragment
    }

    /**
     * Leaves fragment unassigned; backupFragment being non-null is what routes every load to
     * onPageRequest.
     */
    constructor(fragment: InformationFragmentBackup, view: PullToLoadView) : this(view, fragment)

    override fun loadData(currentPage: Int, clearData: Boolean) {
        if (backupFragment != null) {
            onPageRequest(currentPage, clearData)
            return
        }
        // The two launches are not joined; only the 200 ms sleep below spaces the IO work after
        // this main-thread call.
        GlobalScope.launch(Dispatchers.Main) {
            prepareNewsList(this@InitNewsPullCallback)
        }
        GlobalScope.launch(Dispatchers.IO) {
            Thread.sleep(200)
            fragment.getInfo("11270",1)
            // Capacity 4 matches the four keys put below.
            val param = ArrayMap<String, String>(4)
            param["size"] = "15"
            param["type"] = "1"
            param["userId"] = Preferences.getInstance().userId
            // Sent as text, so page 3 becomes "3".
            param["page"] = currentPage.toString()

            // If the fragment is detached or its activity is not a BaseMvpActivity1, the coroutine
            // ends here, with no request and no finishLoading.
            val activity = fragment.activity as? BaseMvpActivity1<*, *> ?: return@launch
            (activity
                    .invokeHttpApi(HttpApiService::class.java,
                            "getNews",
                            arrayOf<Class<*>>(ArrayMap::class.java), arrayOf(param))
                    as Observable<HttpResult<ArrayList<NewsBean>>>)
                    .subscribe(NewsResultCall(currentPage,clearData,this@InitNewsPullCallback))
        }

    }

    private fun onPageRequest(page: Int, refresh: Boolean) {
        // The !! cannot fail, because loadData calls this only after checking that backupFragment
        // is non-null.
        val fragment = backupFragment!!
        GlobalScope.launch(Dispatchers.IO) {
            fragment.requestAd("11270", 1)
            val map: ArrayMap<String, String?> = ArrayMap<String, String?>(4)
            map["size"] = "15"
            map["type"] = "1"
            map["userId"] = Preferences.getInstance().userId
            map["page"] = page.toString()
            (fragment.activity as? BaseMvpActivity1<*, *> ?: return@launch).invokeHttpApi(
                HttpApiService::class.java,
                "getNews",
                arrayOf<Class<*>>(ArrayMap::class.java),
                arrayOf<Any>(map)
            ).let { it as Observable<HttpResult<ArrayList<NewsBean>>> }
                .subscribe(object :
                    HttpResultCall<HttpResult<ArrayList<NewsBean>>>() {
                    override fun onResult(t: HttpResult<ArrayList<NewsBean>>?) {
                        // When the result or its data is null, nothing is appended, but the
                        // adapter is still built and loading still finishes.
                        val newsList: ArrayList<NewsBean>? = t?.data
                        if (newsList != null) {
                            for (newsBean in newsList) {
                                newsBean.typeOfAd = 0
                                fragment.newsItems.add(newsBean)
                            }
                        }
                        // The refresh flag goes to createAdapter as its clear flag.
                        val adapter = this@InitNewsPullCallback.createAdapter(
                            page,
                            fragment.newsItems,
                            InformationItemAdapter::class.java,
                            refresh
                        ) as InformationItemAdapter
                        // This is the same params map that NewsItemClickListener fills with the
                        // tapped row's size before handing it to handleAdClick.
                        adapter.setMap(fragment.params)
                        adapter.setOnItemClickListener(NewsItemClickListener<Any>(fragment))
                        finishLoading()
                    }
                })
        }
    }
}
