package com.prilelor.ui.widget

import android.app.Activity
import android.graphics.Color.argb
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager.LayoutParams
import android.widget.LinearLayout
import android.widget.PopupWindow

/**
 * 弹出框基类
 */
abstract class BasePopupWindow : PopupWindow() {

    /**
     * The View return type is non-null, so an id missing from the layout throws here instead of
     * returning null.
     */
    fun findView(layout: View, id: Int): View {
        return layout.findViewById(id)
    }


    /**
     * 创建基布局
     */
    fun createContainer(activity: Activity): LinearLayout {

        // 设置弹出全屏背景，主要是为了能使弹出框全屏显示
        val layout = LinearLayout(activity)
        // A full-screen container with bottom gravity lets the popup content sit at the bottom
        // over a dimmed backdrop.
        layout.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        layout.gravity = Gravity.BOTTOM
        // Alpha 150 of 255 gives a black dim at about 59% opacity.
        layout.setBackgroundColor(argb(150, 0, 0, 0))
        return layout

    }

    // 设置点击事件
    fun setClickListeners(layout: View, l: OnClickListener, vararg ids: Int) {

        for (id in ids) {
            // Every id must exist in the layout, or this line throws.
            layout.findViewById<View>(id).setOnClickListener(l)
        }

    }

    /**
     * Puts rootView at the bottom of the dimmed full-screen container and shows the popup, full
     * screen and focusable, at the bottom of parent; a tap on the dimmed part above closes it.
     */
    fun showSheet(layout: LinearLayout, rootView: View, parent: View) {
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        rootView.layoutParams = params
        layout.addView(rootView)
        rootView.isClickable = true
        layout.setOnClickListener { dismiss() }

        this.width = LayoutParams.MATCH_PARENT
        this.height = LayoutParams.MATCH_PARENT
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.contentView = layout
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        this.update()
    }

}
