/*
 * Toggles a ConstraintLayout guideline on each click between percent 0 and 0.3, alternating by a
 * shared counter; line must be assigned before the first click or the !! throws.
 */
package com.prilelor.ui.activity

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref

class LineClickListener : View.OnClickListener {
    var line: View? = null
    var counter = Ref.IntRef()

    override fun onClick(v: View?) {
        val params = line!!.layoutParams as ConstraintLayout.LayoutParams // 获取线条的布局参数
        // 计数为偶数时取 0，奇数时取 0.3
        params.guidePercent = if (counter.element % 2 ==0) 0.0f else 0.3f
        line!!.layoutParams = params // 应用新的布局参数
        counter.element = counter.element + 1
    }
}
