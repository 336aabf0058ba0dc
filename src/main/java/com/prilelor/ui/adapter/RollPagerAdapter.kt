/*
 * Pager adapter over a list of page views. instantiateItem adds the view at a position to the
 * container and returns it as the page key. destroyItem removes that view, and isViewFromObject
 * compares by identity.
 */
package com.prilelor.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * @detail 轮播adapter
 */
class RollPagerAdapter(private var viewList: List<View>?) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj as View

    override fun getCount(): Int = viewList?.size ?: 0

    override fun destroyItem(view: ViewGroup, position: Int, obj: Any) {
        view.removeView(viewList?.get(position))
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        view.addView(viewList?.get(position), 0)
        return viewList?.get(position)!!
    }


}
