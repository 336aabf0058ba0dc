/*
 * Pages through a fixed list of prebuilt views for a carousel, adding the view at a position to
 * the pager's container when asked and removing it when that page is destroyed. instantiateItem
 * returns the view itself as the page key, which is why isViewFromObject can compare by identity.
 */
package com.prilelor.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * 轮播图适配器
 */
class RollPagerAdapter(viewsList: List<View>?) : PagerAdapter() {
    private var views: List<View>? = null

    init {
        this.views = viewsList
    }

    override fun getCount(): Int {
        // A null list reports zero pages.
        return if (views == null) 0 else views!!.size
    }

    override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
        return arg0 === arg1
    }

    override fun destroyItem(view: ViewGroup, position: Int, `object`: Any) {
        view.removeView(views!![position])
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        view.addView(views!![position])

        return views!![position]
    }
}
