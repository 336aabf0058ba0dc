/*
 * Shows a bottom-anchored comment input in a full-screen dimmed popup. showMenu inflates the
 * layout and applies any hint set earlier through setHint. It wires the keyboard send action and
 * the send button to the same check: empty text shows a toast. Otherwise the keyboard is hidden,
 * the popup is dismissed and the text is passed to the ReplyCall set by setCall. The cancel button
 * only hides the keyboard and dismisses. After the popup is shown, a one-shot timer asks for the
 * soft keyboard on the input.
 */
package com.prilelor.widget

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.prilelor.R
import com.prilelor.activity.AppActivity
import com.prilelor.utils.toast

import java.util.Timer
import java.util.TimerTask

import org.tormevel.base.utils.CommonUtil

/**
 * 评论框
 */
class ReplyBottom : BasePopupWindow() {
    /**
     * Read only when showMenu runs, so setHint must be called before it to take effect.
     */
    private var hint: String? = null
    /**
     * Optional; when null, a valid submission still closes the popup but the text goes nowhere.
     */
    private var call: ReplyCall? = null

    @Throws(Exception::class)
    override fun showMenu(activity: AppActivity, parent: View): BasePopupWindow {
        val backLayout = setBackgroundLayout(activity)// 最底层背景布局
        val view = View.inflate(activity, R.layout.layout_reply, null)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val input = findViewById(view, R.id.input) as EditText
        input.requestFocus()
        if (!TextUtils.isEmpty(hint)) {
            input.hint = hint
        }
        input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the send action, while any other action returns false so
                // default handling still applies.
                return if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (TextUtils.isEmpty(input.text.toString())) {
                        "评论不能为空".toast()
                    } else {
                        CommonUtil.hideKeyboard(activity.applicationContext, input)
                        // Because the popup is dismissed first, the callback runs with the popup
                        // already closed.
                        this@ReplyBottom.dismiss()
                        if (call != null)
                            call!!.call(input.text.toString())
                    }
                    true
                } else false
            }
        })

        setViewClickIds(view, object : View.OnClickListener {
            override fun onClick(v: View) {
                CommonUtil.hideKeyboard(activity.applicationContext, input)
                this@ReplyBottom.dismiss()
            }

        }, R.id.cancel)

        // Uses the same validation and close sequence as the keyboard send action above.
        setViewClickIds(view, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (TextUtils.isEmpty(input.text.toString())) {
                    "评论不能为空".toast()
                } else {
                    CommonUtil.hideKeyboard(activity.applicationContext, input)
                    this@ReplyBottom.dismiss()
                    if (call != null)
                        call!!.call(input.text.toString())
                }
            }

        }, R.id.send)

        params.gravity = Gravity.BOTTOM// 控件显示的位置
        view.layoutParams = params
        backLayout.gravity = Gravity.BOTTOM// Layout里面控件的排序方式
        backLayout.addView(view)
        // MATCH_PARENT on both sides lets the dim backing layout cover the whole screen, and the
        // focusable flag lets the input receive typing.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isOutsideTouchable = true
        contentView = backLayout

        // ADJUST_RESIZE resizes the window when the keyboard opens, so the bottom-gravity panel
        // sits above the keyboard.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        update()
        val timer = Timer()
        // Runs once about 100 ms after showing. Cancelling in finally ends the timer thread even
        // if showKeyboard throws.
        timer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    showKeyboard(input)
                } finally {
                    timer.cancel()
                }
            }

        }, 100)


        return this
    }

    /**

     * 显示键盘，输入法弹出来
     * @param v
     */

    fun showKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
    }

    /**

     * 设置提示文字
     * @param hints  提示文字
     */

    fun setHint(hints: String) {
        this.hint = hints
    }

    /**
     *
     * 设置发送评论的回调

     * @param call 发送评论的回调
     */

    fun setCall(call: ReplyCall) {
        this.call = call
    }


    interface ReplyCall {
        fun call(content: String)
    }


}
