/*
 * Shows the wallet balance with the number enlarged and colored, and opens the recharge or record
 * screens from clicks. onCreate sizes the header and shows 0. Each onResume asks the presenter for
 * the balance, which arrives through showWallet, so the figure refreshes after returning from a
 * recharge.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilelor.R
import com.prilelor.ui.contract.AccountContract
import com.prilelor.ui.presenter.AccountPresenter
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.getColorById
import com.prilelor.utils.sp2px
import com.prilelor.utils.app.getScreenWH
import org.tormevel.base.annotation.Layout
import org.tormevel.track.annotation.TrackClick

/**activity account
 */
@Layout(R.layout.activity_account)
class AccountActivity : BaseMvpActivity1<AccountContract.View, AccountPresenter>(), AccountContract.View {

    @TrackClick(eventName = "跳转充值星币界面", location = "我的余额", value = R.id.recharge)
    private fun recharge(view: View) = startActivity(Intent(applicationContext, RechargeActivity::class.java))


    /**
     * Index 1 opens AccountDetailActivity on its recharge record tab; the index 0 below opens the
     * spend record tab.
     */
    @TrackClick(eventName = "跳转充值记录界面", location = "我的余额", value = R.id.recharge_record)
    private fun rechargeRecord(view: View) =
        startActivity(Intent(applicationContext, AccountDetailActivity::class.java).putExtra("index", 1))

    @TrackClick(eventName = "跳转消费记录界面", location = "我的余额", value = R.id.spend_record)
    private fun spendRecord(view: View) =
        startActivity(Intent(applicationContext, AccountDetailActivity::class.java).putExtra("index", 0))

    /**
     * Formats the amount and appends 元. The span runs from 0 to the index of 元, so only the number
     * gets the 28sp size and the blue color. For example, "12.50元" gets a span over 0 to 5. With
     * EXCLUSIVE_INCLUSIVE, text inserted at the span's end extends it.
     */
    override fun showWallet(data: String) {
        val ssb = SpannableStringBuilder(PhoneUtil.instance.formatMoney(data) + "元")
        ssb.setSpan(
            TextAppearanceSpan(
                null, 0, sp2px(28f).toInt(),
                ColorStateList.valueOf(getColorById(R.color.color_blue1)), null
            ), 0, ssb.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.money).text = ssb
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("我的余额")
        // The parent must be a ConstraintLayout for this cast. The header takes the full screen
        // width at a 375:209 ratio, so 1080 px wide gives 1080*209/375 = 601 px high by integer
        // division.
        val pararms = findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams as ConstraintLayout.LayoutParams
        pararms.width = getScreenWH()[0]
        pararms.height = getScreenWH()[0] * 209 / 375
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = pararms
        // Shows 0 until the presenter's balance arrives after onResume.
        showWallet("0")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the balance reloads each time the screen
        // returns.
        presenter?.getWallt()
    }

    companion object {
    }
}
