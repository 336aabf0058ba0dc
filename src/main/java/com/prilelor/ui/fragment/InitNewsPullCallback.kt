package com.prilelor.ui.fragment

import androidx.collection.ArrayMap
import com.prilelor.http.HttpApiService
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.widget.PullCallbackImpl2
import com.prilelor.utils.data.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

class InitNewsPullCallback(val fragment: InformationFragment, pullView: PullToLoadView) :
        PullCallbackImpl2(pullView){


    override fun loadData(currentPage: Int, clearData: Boolean) {
        // The list is prepared on the main thread while the request below runs on an IO thread.
        // The two coroutines are not otherwise ordered.
        GlobalScope.launch(Dispatchers.Main) {
            prepareNewsList(this@InitNewsPullCallback)
        }
        GlobalScope.launch(Dispatchers.IO) {
            // This delays the ad load and the request by 200 ms after the main-thread launch, so
            // list preparation usually runs first.
            Thread.sleep(200)
            fragment.loadAd("11270",1)
            val param = ArrayMap<String, String>(4)
            param["size"] = "15"
            param["type"] = "1"
            param["userId"] = Preferences.getInstance().userId
            // Pages hold 15 items. The page number is sent as text.
            param["page"] = currentPage.toString()

            ((fragment.activity as BaseMvpActivity1<*, *>)
                    .invokeHttpApi(HttpApiService::class.java,
                            "getNews",
                            arrayOf<Class<*>>(ArrayMap::class.java), arrayOf(param))
                    as Observable<HttpResult<ArrayList<NewsBean>>>)
                    .subscribe(NewsResultCall(currentPage,clearData,this@InitNewsPullCallback))
        }

    }
}
