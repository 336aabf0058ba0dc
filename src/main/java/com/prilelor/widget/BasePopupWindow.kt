/*
 * Base for full-screen popups. Subclasses build a dimmed, bottom-aligned backing layout and wire
 * click listeners by view id. They implement showMenu to inflate their content, configure the
 * window and show it.
 */
package com.prilelor.widget

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.prilelor.activity.AppActivity

abstract class BasePopupWindow : PopupWindow() {

    protected fun setBackgroundLayout(activity: Activity): LinearLayout {
        val backLayout = LinearLayout(activity)// 最底层背景布局
        backLayout.layoutParams = WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        backLayout.gravity = Gravity.BOTTOM// Layout里面控件的排序方式
        // Alpha 150 of 255 gives a semi-transparent black dim behind the content.
        backLayout.setBackgroundColor(Color.argb(150, 0, 0, 0))
        return backLayout
    }


    protected fun findViewById(layout: View, resid: Int): View {
        return layout.findViewById(resid)
    }

    protected fun setViewClickIds(layout: View, l: View.OnClickListener, vararg resids: Int) {
        for (resid in resids)
            // Every id passed must exist in layout, and the same listener is set on each view.
            layout.findViewById(resid).setOnClickListener(l)
    }

    @Throws(Exception::class)
    abstract fun showMenu(activity: AppActivity, parent: View): BasePopupWindow

}
