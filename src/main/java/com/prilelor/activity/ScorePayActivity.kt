/*
 * Shows the current user's score next to an order's score, lets the user pay the order with score
 * points, and lists tasks the user can open. onCreate reads "orderScore" and "cancel" from the
 * launching intent, fills the score views, and loads the task list once into the non-scrolling
 * list. Every way out of the screen puts a "payCode" extra on the launching intent and returns it
 * with RESULT_OK: toolbar back and the hardware back key give -1, and the pay request gives 0 on
 * success or -2 otherwise. The caller can tell the outcomes apart only by that code.
 */
package com.prilelor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.prilelor.R
import com.prilelor.adapter.TaskItemAdapter
import com.prilelor.constants.Constants
import com.prilelor.dto.TaskBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.showToast
import com.prilelor.utils.data.Preferences
import org.tormevel.base.annotation.Click
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.NoScrollListView
import org.tormevel.ui.widget.adapter.HolderAdapter
import rx.Observable

@Layout(R.layout.activity_score_pay)
class ScorePayActivity : AppActivity() {

    companion object {
        private var TITLE = "使用积分支付"//标题内容
    }

    @ViewIn(R.id.user_score)
    private var mUserScore:TextView? = null           //当前用户积分

    @ViewIn(R.id.pay_score)
    private var mPayScore:TextView? = null            //当前订单积分

    @ViewIn(R.id.no_score)
    private var mNoScore:TextView? = null           //是否有分

    @ViewIn(R.id.score_pay)
    private var mBtnScorePay:TextView? = null            //积分支付按钮

    @ViewIn(R.id.more_task)
    private var mBtnMoreTask:TextView? = null            //更多任务按钮

    @ViewIn(R.id.task_list)
    var mTaskList: NoScrollListView<TaskBean>? = null

    /**
     * Read from the "cancel" extra in onCreate, with 1 as the default when the extra is absent;
     * clickScorePay uses it to pick the server method.
     */
    private var cancel:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(TITLE)

        // The extra must be present and numeric. getStringExtra returns null when it is missing,
        // which fails this non-null declaration, and toInt below throws on text that is not a
        // number.
        val orderScore: String = intent.getStringExtra("orderScore")
        cancel = intent.getIntExtra("cancel",1)

        mUserScore!!.text = Constants.CURRENT_USER!!.score
        mPayScore!!.text = orderScore
        // Only the order's score is compared, against a fixed 200. For example, "150" enables the
        // pay button, while "250" disables it and drops its background alpha to 50 out of 255.
        if(orderScore.toInt()>200){
            mNoScore!!.text = "当前积分不足，需做任务积分方可支付。"
            mNoScore!!.setTextColor(Color.RED)
            mBtnScorePay!!.isEnabled = false
            mBtnScorePay!!.background.alpha = 50
        }else{
            mNoScore!!.text = "有积分，享受免费洗衣。"
            mNoScore!!.setTextColor(Color.rgb(153,153,153))
            mBtnScorePay!!.isEnabled = true
        }

        (requestHttpNo(HttpApiService::class.java, "getTask", arrayOf(String::class.java,String::class.java,String::class.java,String::class.java), arrayOf("1", "1000","2",Preferences.instance.userId)) as Observable<HttpResult<List<TaskBean>>>)
                .subscribe(object : HttpResultCall<HttpResult<List<TaskBean>>>(applicationContext) {
            override fun onCompleted(t: HttpResult<List<TaskBean>>?) {
                // Only a "1000" code fills the list; any other code, or a null result, leaves the
                // list empty.
                if("1000" == t?.code){
                    mTaskList!!.setAdapter(TaskItemAdapter(this@ScorePayActivity, t!!.data).apply {
                        setOnItemClickListener(object : HolderAdapter.OnItemClickListener<TaskBean>{
                            override fun onItemClick(view: View?, bean: TaskBean, position: Int) {
                                if(bean.taskType == 1){
                                    val intent = Intent(this@ScorePayActivity, AppDetailsActivity::class.java)
                                    intent.putExtra("taskBean", bean as Parcelable)
                                    startActivity(intent)
                                }else{
                                    val intent = Intent(this@ScorePayActivity, QuestionnaireActivity::class.java)
                                    intent.putExtra("taskId", bean.id)
                                    startActivity(intent)
                                }

                            }

                        })
                    })
                }


            }
        })

        val mToolBar = mToolBar
        mToolBar!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                backDoit()
            }
        })
    }

    /**
     * The back key is consumed here, so leaving this way always goes through backDoit and sets a
     * payCode.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backDoit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reuses the launching intent as the result, so its original extras travel back along with
     * payCode -1.
     */
    private fun backDoit(){
        val intent = intent
        showToast(R.string.pay_cancel)
        intent.putExtra("payCode",-1);
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    @Click(R.id.score_pay)
    private fun clickScorePay(v:View){
        // For example, no "cancel" extra gives 1 and so "getOrderScore", while any other value
        // gives "payOrderScore". Both calls send the user id and the "orderNum" extra, which must
        // be present or the !! throws.
        val method = if(cancel == 1) "getOrderScore" else "payOrderScore"

        (requestHttp(HttpApiService::class.java, method, arrayOf(String::class.java,String::class.java), arrayOf(Preferences.instance.userId, intent.getStringExtra("orderNum")!!)) as Observable<HttpResult<*>>)
                .subscribe(object : HttpResultCall<HttpResult<*>>(this){

            override fun onCompleted(t: HttpResult<*>) {
                val intent = intent
                // The screen finishes in both branches; only the payCode differs, and the failure
                // branch also shows the server's message.
                if("1000" == t.code) {
                    showToast(R.string.pay_sucess)
                    intent.putExtra("payCode", 0);
                }else{
                    showToast(t.message)
                    intent.putExtra("payCode",-2);
                }
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
    }

    @Click(R.id.more_task)
    private fun clickMoreTask(v:View){
        // Opens the full task list on top of this screen, which stays underneath.
        val intent = Intent(this, TaskListActivity::class.java)
        startActivity(intent)
    }
}
