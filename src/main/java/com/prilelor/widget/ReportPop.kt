/*
 * Shows a full-screen dimmed report form with six type buttons, a description field and a submit
 * button. Tapping a type button runs markSelected, which restyles the buttons and stores the
 * chosen type as a 1-based string in reportType. Submit dismisses the popup and calls report. If
 * no type was chosen, report shows a toast; otherwise it posts userId, commentId, description and
 * type as JSON through the activity's commentReport request and toasts the server message on
 * completion. The comment id comes from setCommentId or mCommentId; if neither is called, an empty
 * string is sent.
 */
package com.prilelor.widget

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.prilelor.R
import com.prilelor.activity.AppActivity
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.color
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.toast

import okhttp3.MediaType
import okhttp3.RequestBody

import org.tormevel.base.http.HttpResult
import org.json.JSONObject

import rx.Observable

class ReportPop : BasePopupWindow() {
    /**
     * Sent as-is in the report body and stays empty unless set.
     */
    private var commentId = ""
    var reportType = ""
    var mCommentId: String
        get() {
            return this.commentId
        }
        set(commentId) {
            this.commentId = commentId
        }

    @Throws(Exception::class)
    override fun showMenu(activity: AppActivity, parent: View): BasePopupWindow {
        val backLayout = setBackgroundLayout(activity)// 最底层背景布局
        val view = View.inflate(activity, R.layout.layout_report, null)
        val content = findViewById(view, R.id.edContent) as EditText
        setViewClickIds(view, object : View.OnClickListener {
            override fun onClick(v: View) {
                this@ReportPop.dismiss()
                report(activity, content.text.toString())
            }

        }, R.id.sumit)

        setViewClickIds(view, object : View.OnClickListener {
            override fun onClick(v: View) {
                // The six option ids come first and the clicked view's id comes last, as
                // markSelected expects.
                markSelected(view, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, v.id)
            }

        }, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6)

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM// 控件显示的位置
        view.layoutParams = params
        backLayout.gravity = Gravity.BOTTOM// Layout里面控件的排序方式
        backLayout.addView(view)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isOutsideTouchable = true
        contentView = backLayout

        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        update()
        return this
    }

    /**
     * Null is rejected with NullPointerException instead of being stored.
     */
    fun setCommentId(str: String?) {
        if (str == null)
            throw NullPointerException()
        commentId = str
    }

    //提交举报
    fun report(activity: AppActivity, text: String) {
        // Checked only at submit time; reportType stays empty until a type button is tapped.
        if (TextUtils.isEmpty(reportType))
            "请选择举报类型".toast()
        else {
            val jsonObject = JSONObject()
            jsonObject.put("userId", Preferences.getInstance().userId)
            jsonObject.put("commenId", commentId)
            jsonObject.put("desp", text)
            jsonObject.put("reportType", reportType)
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
            (activity.requestHttp(HttpApiService::class.java, "commentReport",
                    arrayOf(RequestBody::class.java),
                    body) as Observable<HttpResult<Any>>).subscribe(object : HttpResultCall<HttpResult<Any>>(activity, activity.mProgressDialog) {
                override fun onCompleted(result: HttpResult<Any>?) {
                    result?.message.toast()
                }
            })
        }
    }

    // 最后一个 id 是被点击的按钮，其余为全部选项按钮
    private fun markSelected(view: View, vararg ids: Int) {
        // ids holds n options plus the clicked id, so last is the index of the final option. With
        // 7 ids, last is 5 and i runs 0..5.
        val last = ids.size - 2

        for (i in 0..last) {
            val btn = findViewById(view, ids[i]) as TextView
            btn.setTextColor(R.color.color_text1.color())
            btn.setBackgroundResource(R.drawable.report_normal)
            // Tapping btn3 matches at i = 2, so reportType becomes "3" and only that button gets
            // the pressed style; every other button was just reset.
            if (btn.id == ids[ids.size - 1]) {
                reportType = (i + 1).toString()
                btn.setTextColor(Color.parseColor("#e07e11"))
                btn.setBackgroundResource(R.drawable.report_press)
            }

        }

    }


}
