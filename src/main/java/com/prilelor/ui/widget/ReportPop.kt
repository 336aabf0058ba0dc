/*
 * Shows a bottom sheet for reporting a comment and sends the report. show3 inflates the report
 * layout into the base class's dimmed container, wires six type buttons to selectType and the
 * submit button to report, and shows the popup full screen with the window resizing for the
 * keyboard. selectType stores the chosen type in reportType, and report reads it later, so a type
 * must be picked before submitting. setCommentId should be called first, because report puts
 * commentId into the JSON body. report posts the user id, comment id, description and type to the
 * commentReport call through HttpManage and toasts the server's message.
 */
package com.prilelor.ui.widget

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.getColorById
import com.prilelor.utils.data.Preferences
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.tormevel.base.http.HttpResult
import org.json.JSONObject
import rx.Observable

/**
 * 举报弹窗
 */
class ReportPop : BasePopupWindow() {

    /**
     * Stays empty, and is sent empty, if setCommentId is never called.
     */
    private var commentId = ""

    fun setCommentId(id: String?) {
        // A null id throws NullPointerException here.
        commentId = id!!
    }

    /**
     * Empty means no type has been chosen; selectType sets it to a value from "1" to "6".
     */
    private var reportType = ""

    private fun report(activity: Activity, content: String) {
        // Without a type, only a toast is shown and no request is made.
        if (TextUtils.isEmpty(reportType)) {
            Toast.makeText(AppApplication.INSTANCE, "请选择举报类型", Toast.LENGTH_SHORT).show()
            return
        }

        val json = JSONObject()
        json.put("userId", Preferences.getInstance().userId)
        json.put("commenId", commentId)
        json.put("desp", content)
        json.put("reportType", reportType)

        // The JSON text is sent as the request body with a UTF-8 JSON media type.
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        (HttpManage.create(
            HttpApiService::class.java,
            "commentReport",
            arrayOf<Class<*>>(RequestBody::class.java),
            arrayOf<Any>(body)
        ) as Observable<HttpResult<Any>>)
            .subscribe(object : HttpResultCall<HttpResult<Any>>() {
                // The toast appears only when both the result and its message are non-null.
                override fun onResult(t: HttpResult<Any>?) {
                    t?.message?.apply {
                        Toast.makeText(AppApplication.INSTANCE, this, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    // 最后一个参数为被点击的按钮 id，其余为全部类型按钮
    private fun selectType(mRootView: View, vararg ids: Int) {
        // The last vararg is the clicked id, so the loop covers only the button ids: with 6
        // buttons plus the clicked id, j runs 0..5. Every button is reset to the normal style,
        // then the matching one is highlighted; clicking btn3 gives j = 2, so reportType becomes
        // "3". If no button matches, all are reset and reportType is unchanged.
        for (j in 0..ids.size - 2) {
            val rtv = findView(mRootView, ids[j]) as TextView
            rtv.setTextColor(getColorById(R.color.text_black_333))
            rtv.setBackgroundResource(R.drawable.report_normal)
            if (rtv.id == ids[ids.size - 1]) {
                reportType = "${j + 1}"
                rtv.setTextColor(Color.parseColor("#e07e11"))
                rtv.setBackgroundResource(R.drawable.report_press)
            }
        }
    }

    @Throws(Exception::class)
    fun show3(activity: Activity, parent: View): BasePopupWindow {
        val layout = createContainer(activity)
        val mRootView = View.inflate(activity, R.layout.layout_report, null)
        val editText: EditText = findView(mRootView, R.id.edContent) as EditText
        // The popup is dismissed before report runs, so if no type was chosen it closes and only
        // the toast appears.
        setClickListeners(mRootView, OnClickListener {
            dismiss()
            report(activity, editText.text.toString())
        }, R.id.sumit)

        setClickListeners(mRootView, OnClickListener {
            // The clicked view's id is passed last, after the full list of type buttons.
            selectType(
                mRootView,
                R.id.btn1,
                R.id.btn2,
                R.id.btn3,
                R.id.btn4,
                R.id.btn5,
                R.id.btn6,
                it.id
            )
        }, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6)
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        mRootView.layoutParams = params
        layout.gravity = Gravity.BOTTOM

        layout.addView(mRootView)

        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.contentView = layout
        this.softInputMode = SOFT_INPUT_ADJUST_RESIZE
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        this.update()

        return this
    }
}
