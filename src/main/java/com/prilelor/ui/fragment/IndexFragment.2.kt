/*
 * Loads a paged list of two order states filtered by the type argument and, when a stored flag
 * allows it, a banner ad; initData and refresh share this work.
 */
package com.prilelor.ui.fragment

import android.view.View
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.utils.data.Preferences

class IndexFragment : SuperFragment() {

    override fun isMvpView(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_index2
    }

    override fun initView(viewRoot: View) {
        super.initView(viewRoot)
        setDefaultLeftTitle("我的历史")
    }

    override fun initData() {
        refresh()
    }

    override fun refresh() {
        // A missing arguments bundle or key gives a null type, which is passed on to initPages and
        // the callback.
        val type = arguments?.getString(TypeList.type)
        initPages(arrayOf(Constants.ORDERT_START, Constants.ORDERT_DONE), type, 10, InitPageCallback(type, listView, listView))

        // The flag defaults to false, so with nothing stored neither branch below runs.
        val isShowBannerImmediately = Preferences.instance.getBoolean("SSP_INDEX_BANNER", false)
        if (isUserClosed && isShowBannerImmediately) {
            getUserClosedTime = -1L
        }
        if (!isUserClosed && isShowBannerImmediately) {
            super.loadSSPBanner(BannerAdListener())
        }
    }
}
