package com.prilelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.OrderRechargeBean
import com.prilelor.model.dto.PayToDto
import com.prilelor.model.dto.RechargePackage
import com.prilelor.ui.adapter.RechergeAdapter
import com.prilelor.ui.contract.RechargeContract
import com.prilelor.ui.presenter.RechargePresenter
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.isWeChatInstalled
import com.prilelor.utils.toast
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.track.annotation.TrackClick

/**
 * 余额充值. Shows the server's recharge packages two to a row (RechergeAdapter, the first one
 * selected), the pay channel (Alipay 1 or WeChat 2, the two a recharge order takes) and the
 * recharge agreement (AgreementActivity type 3), which must be accepted before paying. Paying
 * creates a recharge order (RechargePresenter) and pays it through AppToPayActivity; its result
 * (request 12808) opens AccountRechargeResult, which shows the order, the outcome and the balance.
 */
@Layout(R.layout.activity_recharge)
class RechargeActivity : BaseMvpActivity1<RechargeContract.View, RechargePresenter>(), RechargeContract.View {

    @ViewIn(R.id.recharge_list)
    var rechargeList: RecyclerView? = null

    @ViewIn(R.id.alipay_chose)
    var alipayChose: ImageView? = null

    @ViewIn(R.id.wechatpay_chose)
    var wechatpayChose: ImageView? = null

    @ViewIn(R.id.agreement_check)
    var agreementCheck: CheckBox? = null

    private var adapter: RechergeAdapter? = null

    /** 支付方式(1支付宝,2微信) */
    private var payType = 1

    /**
     * The amount of the package being paid ("100.00元"), for the result screen.
     */
    private var rechargeMoney: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("余额充值")
        adapter = RechergeAdapter(this)
        rechargeList?.layoutManager = GridLayoutManager(this, 2)
        rechargeList?.adapter = adapter
        selectPayType(1)
        presenter?.getRechergePack()
    }

    private fun selectPayType(type: Int) {
        payType = type
        alipayChose?.setImageResource(if (type == 1) R.drawable.mode_item_selected else R.drawable.mode_item_unselected)
        wechatpayChose?.setImageResource(if (type == 2) R.drawable.mode_item_selected else R.drawable.mode_item_unselected)
    }

    @TrackClick(eventName = "选择支付宝", location = "余额充值", value = R.id.ali_pay_layout)
    private fun choseAlipay(view: View) = selectPayType(1)

    @TrackClick(eventName = "选择微信支付", location = "余额充值", value = R.id.wechat_pay_layout)
    private fun choseWechat(view: View) = selectPayType(2)

    @TrackClick(eventName = "查看充值协议", location = "余额充值", value = R.id.agreement)
    private fun seeAgreement(view: View) =
        startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", 3).putExtra("title", "充值协议"))

    /**
     * Needs a package (the list is empty until the server answers) and the accepted agreement.
     * WeChat is refused up front when its app is missing, as on the pay sheet.
     */
    @TrackClick(eventName = "充值", location = "余额充值", value = R.id.pay_btn)
    private fun recharge(view: View) {
        val packages = adapter ?: return
        if (packages.itemCount == 0) {
            return
        }
        if (agreementCheck?.isChecked != true) {
            R.string.recharge_agreement_tip.toast()
            return
        }
        if (payType == 2 && !applicationContext.isWeChatInstalled()) {
            R.string.wx_unistall.toast()
            return
        }
        presenter?.createRechargeOrder(packages.selectData.id, payType)
    }

    override fun setRechargePackages(data: List<RechargePackage?>) {
        adapter?.setData(data.filterNotNull())
    }

    /**
     * The recharge order is paid like a laundry order: its number, amount (price, in fen) and pay
     * app go to AppToPayActivity, which answers in onActivityResult.
     */
    override fun onRechargeOrder(bean: OrderRechargeBean, type: Int) {
        val dto = PayToDto()
        dto.appId = bean.appId
        dto.orderNo = bean.rechargeNo
        dto.orderId = bean.id.toString()
        dto.spend = bean.price
        dto.payType = type
        dto.paySubject = getString(R.string.recharge_subject)
        dto.payBody = getString(R.string.recharge_subject)
        rechargeMoney = "${PhoneUtil.formatMoney(bean.nebulaCoin)}元"
        AppToPayActivity.launch(this, dto)
    }

    /**
     * payCode 0 is a paid recharge, anything else a failed one. AppToPayActivity hands back the
     * launching intent, so the order comes back as its "payDto" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12808 && data != null) {
            startActivity(
                Intent(this, AccountRechargeResult::class.java)
                    .putExtra("payToDto", data.getParcelableExtra<PayToDto>("payDto"))
                    .putExtra("rechargeMoney", rechargeMoney)
                    .putExtra("isSuccess", data.getIntExtra("payCode", -1) == 0)
            )
            finish()
        }
    }
}
