/*
 * Shows the outcome of a recharge. The PayToDto extra gives the order number and the amount paid,
 * the rechargeMoney extra is shown as is, and the isSuccess extra picks both the image and the
 * text. The current balance is fetched by the presenter and arrives through showWallet.
 */
package com.prilelor.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prilelor.R
import com.prilelor.model.dto.PayToDto
import com.prilelor.ui.contract.AccountRechargeResultCantract
import com.prilelor.ui.presenter.AccountRechargeResultPresenter
import com.prilelor.utils.PhoneUtil
import org.tormevel.base.annotation.Layout
import org.tormevel.track.annotation.TrackClick

/**
 * <pre>
 *     desc  : 充值后界面
 */
@Layout(R.layout.activity_account_recharge_result)
class AccountRechargeResult : BaseMvpActivity1<AccountRechargeResultCantract.View, AccountRechargeResultPresenter>(),
    AccountRechargeResultCantract.View {
    override fun showWallet(data: String) {
        findViewById<TextView>(R.id.money).text =
            PhoneUtil.instance.formatMoney(data)
    }

    @TrackClick(eventName = "返回钱包", location = "余额充值", value = R.id.finishback)
    private fun finishback(view: View) = finish()
    var payToDto: PayToDto? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("余额充值")
        // The payToDto extra must be present with a non-null spend, since spend is
        // force-unwrapped.
        payToDto = intent.getParcelableExtra<PayToDto>("payToDto")
        findViewById<TextView>(R.id.orderNo).text = payToDto?.orderNo
        findViewById<TextView>(R.id.payMoney).text = "￥${PhoneUtil.instance.formatMoney(payToDto?.spend!!)}"
        findViewById<TextView>(R.id.rechargeMoney).text = intent.getStringExtra("rechargeMoney")
        // A missing isSuccess extra counts as failure for both the image and the text.
        val imageRes = if (intent.getBooleanExtra("isSuccess", false)) R.drawable.recharge_sucess
        else R.drawable.recharge_failt
        findViewById<ImageView>(R.id.image_result).setImageResource(imageRes)
        findViewById<TextView>(R.id.text_result).text =
            if (intent.getBooleanExtra("isSuccess", false)) "充值成功"
            else "充值失败"
        // The balance view stays empty until the presenter calls showWallet.
        presenter.getWallt()
    }

}
