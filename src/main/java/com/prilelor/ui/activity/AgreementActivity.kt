/*
 * Shows one agreement chosen by the integer "type" extra, under a title taken from the "title"
 * extra. Type 3 puts a fixed recharge-agreement text into a TextView. Type 4 hides the scrolling
 * text area and the toolbar and shows a WebView with a privacy page from the HTTP host. Any other
 * type asks the presenter to load an agreement by key. All view lookups go through getCachedView,
 * which keeps findViewById results in a map that it creates on first use.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.prilelor.R
import com.prilelor.http.HttpUtilsHolder
import com.prilelor.ui.contract.AgreementCantract
import com.prilelor.ui.presenter.AgreementPresenter
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpUtils

@Layout(value = R.layout.activity_agreement)
@SuppressLint("NonConstantResourceId")
class AgreementActivity : BaseMvpActivity1<AgreementCantract.View, AgreementPresenter>(), AgreementCantract.View {
    @JvmField
    var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(intent.getStringExtra("title"))
        // A missing "type" extra defaults to 1, which falls to the else branch and requests
        // "app$help"; type 2, for example, requests "serviceTerms".
        when (val type: Int = intent.getIntExtra("type", 1)) {
            3 -> setAgreement("充值协议\n\n尊敬的用户，为保障您的合法权益，请您在参加充值赠送活动前仔细阅读本规则，以免造成误解。当您勾选“同意并接受充值协议”后，即视为您已阅读、理解本协议，并同意按本协议的规定参与充值。\n\n1 充值活动规则：\n\n我们会通过充值页面或具体活动页面及时公布不同数额本金充值所获得的对应余额。\n例如：\n单笔充值100元，花费95元；\n单笔充值50元，花费47元；\n单笔充值20元，花费19元；\n单笔充值10元，花费10元；\n具体活动详情，请通过充值页面进行了解。\n\n2 特别说明\n\n2.1余额有效期：\n用户账户内的余额有效期为自充值日起至使用完毕为止；\n\n2.2余额使用规则：\n余额仅限使用于平台提供的服务或商品；\n充值的余额不可提现；\n\n2.3正当性保证\n通过充值获得的余额仅面向正当、合法使用我们的示例产品用户。一旦您存在利用我们的规则漏洞进行任何形式的作弊行为（包括但不限于通过我们的活动获得不正当的经济利益），我们有权取消与作弊行为相关账户所得的不正当经济利益、关闭作弊账户或与您相关的所有账户，并保留取消您后续使用示例社区的权利，及依据严重程度追究您的法律责任。\n\n注：充值优惠由示例社区提供，与苹果商店无关\n")
            // Hiding the ScrollView and toolbar leaves the WebView alone on screen; its URL is the
            // host string with "private/private.html" appended, passed through
            // HttpUtils.toBackend.
            4 -> {
                (getCachedView(R.id.agreement_constainer) as ScrollView).visibility = View.GONE
                (getCachedView(R.id.toolbar) as Toolbar).visibility = View.GONE
                (getCachedView(R.id.agreement_privacy) as WebView).visibility = View.VISIBLE
                (getCachedView(R.id.agreement_privacy) as WebView).loadUrl(HttpUtils.toBackend(HttpUtilsHolder.getHttpHost()+"private/private.html"))
            }
            else ->
                presenter?.loadAgreement(if (type == 1) "app\$help" else "serviceTerms")
        }
    } 

    /**
     * The cast to TextView? plus ?.apply skips the assignment when the agreement view is not
     * found.
     */
    override fun setAgreement(data: String) {
        (getCachedView(R.id.agreement) as TextView?)?.apply {
            this.text = data
        }
    }

    // Looks up a view by id once and keeps it for later calls
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null counts the same as a missing entry, so an id absent from the layout is
        // searched again on every call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
