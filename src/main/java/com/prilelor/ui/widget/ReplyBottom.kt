/*
 * Builds and shows a bottom sheet for typing a reply. show2 inflates the reply layout into the
 * dimmed full-screen container from the base class, wires the keyboard send action and the send
 * and cancel buttons, then shows the popup full screen with the window resizing for the soft
 * keyboard. The hint is read only while show2 runs, so setHint must come before it; the callback
 * is read at send time. Both send paths reject empty text with a toast, or else hide the keyboard,
 * dismiss, and hand the text to the callback.
 */
package com.prilelor.ui.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.R
import org.tormevel.base.utils.CommonUtil
import java.util.Timer
import java.util.TimerTask

/**
 * 底部输入弹窗
 */
class ReplyBottom : BasePopupWindow() {

    /**
     * Applied only if non-empty when show2 runs; null or empty keeps the layout's own hint.
     */
    private var hint: String? = null

    fun interface ReplyCall {
        fun onReply(content: String)
    }

    /**
     * Optional; if never set, a send still dismisses the popup but the text goes nowhere.
     */
    private var replyCall: ReplyCall? = null

    fun setCall(call: ReplyCall) {
        this.replyCall = call
    }

    @Throws(Exception::class)
    fun show2(activity: Activity, parent: View): BasePopupWindow {

        val layout = createContainer(activity)
        val mRootView = View.inflate(activity, R.layout.layout_reply, null)
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val editText = findView(mRootView, R.id.content) as EditText
        // 让editText获得焦点
        editText.requestFocus()
        if (!TextUtils.isEmpty(hint))
            editText.hint = hint
        //监听键盘软键盘发送键
        editText.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // Only fully empty text is rejected; whitespace-only text passes and is sent.
                if (TextUtils.isEmpty(editText.text.toString())) {
                    Toast.makeText(
                        AppApplication.INSTANCE,
                        "评论不能为空",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Returning true consumes the send action, so the popup stays open for the
                    // user to type.
                    return@setOnEditorActionListener true
                } else {
                    CommonUtil.hideKeyboard(activity.applicationContext, editText)
                    dismiss()
                    // The callback runs after dismiss, but the EditText still holds the typed text
                    // at that point.
                    replyCall?.onReply(editText?.text.toString())
                    return@setOnEditorActionListener true
                }
            }
            // Other editor actions are not handled here, so their default handling applies.
            return@setOnEditorActionListener false
        }
        setClickListeners(mRootView,
            OnClickListener {
                CommonUtil.hideKeyboard(activity.applicationContext, editText)
                dismiss()
            }, R.id.cancel)
        setClickListeners(mRootView,
            OnClickListener {
                if (TextUtils.isEmpty(editText.text.toString())) {
                    Toast.makeText(
                        AppApplication.INSTANCE,
                        "评论不能为空",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@OnClickListener
                }
                CommonUtil.hideKeyboard(activity.applicationContext, editText)
                dismiss()
                replyCall?.onReply(editText?.text.toString())
            }, R.id.send
        )
        params.gravity = Gravity.BOTTOM
        mRootView.layoutParams = params
        layout.gravity = Gravity.BOTTOM
        layout.addView(mRootView)

        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.contentView = layout
        // Resizing the window for the keyboard keeps the bottom-aligned sheet above it.
        this.softInputMode = SOFT_INPUT_ADJUST_RESIZE
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        this.update()

        // 弹软键盘
        val timer = Timer()
        // One-shot task: it fires once after 100 ms, giving the popup time to show, cancels its
        // Timer so the timer thread ends, then asks for the keyboard on the focused field.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                showKeyboard(editText)
            }
        }, 100)
        return this
    }

    fun setHint(hints: String) {
        this.hint = hints
    }

    // 弹出软键盘
    fun showKeyboard(v: View) {
        val imm =
            v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED requests the keyboard even though it was not opened by a user tap.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
    }

}
