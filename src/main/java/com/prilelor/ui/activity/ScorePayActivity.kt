/*
 * Lets the user pay an order with points, or run the other score action chosen by the cancel
 * extra, and reports the outcome to the caller. onCreate reads the order's score from the intent
 * and shows it beside the current user's score. It disables the pay button when the order score
 * exceeds 200, and it also loads a task list into the page. Each exit path (pay result, toolbar
 * back, hardware back) writes a payCode extra into the launching intent and returns it with
 * RESULT_OK, so the caller must read payCode rather than the result code.
 */
package com.prilelor.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.TaskBean
import com.prilelor.ui.adapter.TaskItemAdapter
import com.prilelor.ui.contract.ScorePayCantract
import com.prilelor.ui.presenter.ScorePayPresenter
import com.prilelor.utils.data.Preferences
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.NoScrollListView
import rx.Observable

@Layout(R.layout.activity_score_pay)
class ScorePayActivity : BaseMvpActivity1<ScorePayCantract.View, ScorePayPresenter>(),
    ScorePayCantract.View {

    @TrackClick(R.id.more_task)
    private fun clickMoreTask(view: View) {

    }

    @ViewIn(R.id.task_list)
    private var taskList: NoScrollListView<TaskBean>? = null

    @ViewIn(R.id.pay_score)
    private var payScoreView: TextView? = null

    @ViewIn(R.id.no_score)
    private var noScoreView: TextView? = null

    @ViewIn(R.id.score_pay)
    private var scorePayButton: TextView? = null

    @ViewIn(R.id.user_score)
    private var userScoreView: TextView? = null

    /**
     * Copied from the cancel extra in onCreate, with 1 as the default; 1 selects getOrderScore in
     * clickScorePay, and any other value selects payOrderScore.
     */
    private var cancelMode = 0


    @TrackClick(R.id.score_pay)
    private fun clickScorePay(view: View) {
        val action = if (cancelMode == 1) "getOrderScore" else "payOrderScore"
        val paramTypes: Array<Class<*>> =
            arrayOf<Class<*>>(String::class.java, String::class.java)
        val params =
            arrayOf<Any>(Preferences.getInstance().getUserId(), intent.getStringExtra("orderNum") ?: "" )
        // The endpoint is chosen by method name at runtime; both take the user id and the order
        // number, which is empty when the extra is absent.
        val result: Observable<HttpResult<*>> = callHttpApi(
            HttpApiService::class.java, action,
            paramTypes, params
        ) as Observable<HttpResult<*>>
        result.subscribe(object : HttpResultCall<HttpResult<*>>() {
            override fun onResult(result: HttpResult<*>?) {
                // Only code 1000 counts as success; a null result falls into the failure branch
                // and shows no toast.
                if ("1000" == result?.code) {
                    Toast.makeText(AppApplication.INSTANCE, R.string.pay_sucess, Toast.LENGTH_SHORT).show()
                    intent.putExtra("payCode", 0) //0表示支付成功
                } else {
                    result?.message?.let {
                        Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()
                    }
                    intent.putExtra("payCode", -2) //-2表示支付失败
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    fun navigateBack() {
        Toast.makeText(AppApplication.INSTANCE, R.string.pay_cancel, Toast.LENGTH_SHORT).show()
        intent.putExtra("payCode", -1) //-1表示取消支付
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("使用积分支付")

        val score = intent.getStringExtra("orderScore")?:""
        cancelMode = intent.getIntExtra("cancel", 1)

        // Both !! calls throw if the view was not injected or no current user is set.
        userScoreView!!.setText(Constants.CURRENT_USER!!.score)
        payScoreView!!.setText(score)

        // toInt throws NumberFormatException when orderScore is absent or not an integer; for
        // example, "250" disables paying, while "200" keeps it enabled.
        if (score.toInt() > 200) {
            noScoreView!!.setText("当前积分不足，需做任务积分方可支付。")
            noScoreView!!.setTextColor(Color.RED)

            scorePayButton!!.setEnabled(false)
            val background = scorePayButton!!.background
            // Dims the button's background to alpha 50 out of 255 so it looks disabled.
            background.setAlpha(50)
        } else {
            noScoreView!!.setText("有积分，享受免费洗衣。")
            noScoreView!!.setTextColor(Color.rgb(0x99, 0x99, 0x99))

            scorePayButton!!.setEnabled(true)
        }

        // Requests tasks with four string arguments; only a 1000 response fills the list, and null
        // data yields an empty adapter.
        val res = invokeHttpApi(
            HttpApiService::class.java, "getTask",
            arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java),
            arrayOf<Any>("1", "1000", "2", Preferences.getInstance().getUserId())
        )
        (res as Observable<HttpResult<List<TaskBean>>>).subscribe(object :
            HttpResultCall<HttpResult<List<TaskBean>>>() {
            override fun onResult(result: HttpResult<List<TaskBean>>?) {
                if (result != null && "1000" == result.code) {
                    var data: List<TaskBean> = result.data?: mutableListOf()
                    var adapter = TaskItemAdapter(this@ScorePayActivity, data)
                    taskList!!.setAdapter(adapter)
                }
            }
        })
        // Toolbar back goes through navigateBack, as the hardware key does, so the caller gets
        // payCode -1 on cancel either way.
        toolbar!!.setNavigationOnClickListener { navigateBack() }
    }

    // 监听返回键按下
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The key is consumed so that the default back handling cannot finish the activity without
        // setting payCode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object


}
