/*
 * Starts a mobile payment through Alipay or WeChat. startPay builds a PayBean from the order
 * number, app id, subject and body from string resources, the amount and a channel name. It posts
 * the bean through HttpManage's payOrder call while a loading dialog shows. On response code
 * "1000" it hands the returned data to startAliPay for channel 1 or to startWeChatPay for any
 * other channel; other codes show the server message in a toast. startAliPay runs the Alipay SDK
 * on a new thread and posts the result to the caller's Handler, while startWeChatPay sends a
 * signed request to the WeChat app once it finds the app installed.
 */
package com.prilelor.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.model.dto.PayAliResultBean;
import com.prilelor.model.dto.PayBackBean;
import com.prilelor.model.dto.PayBean;
import com.prilelor.model.dto.PayResult;
import com.prilelor.http.HttpApiService;
import com.prilelor.http.HttpManage;
import com.prilelor.http.HttpResultCall;
import com.prilelor.utils.ExtKt;
import com.prilelor.ui.widget.WeiboDialogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.tormevel.base.http.HttpResult;

import rx.Observable;

public class PayManage {

    public static void startPay(Activity activity, Handler handler, String orderSn, String appId, String total_fee, int channel) {
        PayAliResultBean bean = new PayAliResultBean();
        bean.setOut_trade_no(orderSn);
        PayBean payBean = new PayBean();
        payBean.setAppId(appId);
        payBean.setOrderSn(orderSn);
        payBean.setSubject(ExtKt.getStringFormatted(R.string.pay_subject, ""));
        payBean.setBody(ExtKt.getStringFormatted(R.string.pay_body, ""));
        // Parses the amount as an integer and turns it back into a string, so "0100" becomes
        // "100". A value that is not an integer, such as "1.5", throws NumberFormatException
        // before any request is sent.
        payBean.setAmount("" + Integer.valueOf(total_fee));
        Dialog dialog = null;
        // Channel 1 selects "alipay" and every other value, 0 or 2 alike, selects "wx"; the same
        // test later picks which SDK to start.
        if (channel == 1) {
            payBean.setChannel("alipay");
        } else {
            payBean.setChannel("wx");
        }
        dialog = WeiboDialogUtils.createLoadingDialog(activity,"调起支付…");
        ((Observable) HttpManage.invokeApi(HttpApiService.class, "payOrder", new Class[]{PayBean.class}, new Object[]{payBean}))
                .subscribe(new HttpResultCall<HttpResult<PayBackBean>>(activity.getApplicationContext(), dialog) {
                    @Override
                    public void onCompleted(HttpResult<PayBackBean> data) {
                        // Only code "1000" continues to an SDK; any other code ends the flow with
                        // the server's message.
                        if ("1000".equals(data.code)) {
                            if (channel == 1) {
                                startAliPay(activity, data.data.getData(), handler);
                            } else {
                                startWeChatPay(activity.getApplicationContext(), data.data);
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), data.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 启动微信支付
     */
    public static void startWeChatPay(Context activity, PayBackBean data) {
        // When the app is not installed, no request is built and the user only sees a long toast.
        Boolean isWeChatInstalled = isWeChatInstalled(activity.getApplicationContext());
        if (!isWeChatInstalled) {
            Toast.makeText(activity.getApplicationContext(), "未安装微信客户端",
                    Toast.LENGTH_LONG).show();
        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), Constants.INSTANCE.getWXAPP_ID());
            api.registerApp(Constants.INSTANCE.getWXAPP_ID());
            PayReq request = new PayReq();
            request.appId = data.getAppId();
            request.partnerId = data.getPartnerid();
            request.prepayId = data.getPrePayId();
            // Fixed package value for the WeChat SDK request; every other field is copied from the
            // server's response.
            request.packageValue = "Sign=WXPay";
            request.nonceStr = data.getNonceStr();
            request.timeStamp = data.getTimeStamp();
            request.sign = data.getPaySign();
            api.sendReq(request);
        }
    }


    /**
     * 支付宝支付
     */
    public static void startAliPay(Activity activity, String orderInfo, Handler handler) {
        // Runs off the calling thread because payV2 returns only once the payment finishes. The
        // result reaches the caller only as a handler message whose what is PAY_RESULT.
        final Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            PayResult payResult = new PayResult(result);
            // With a null handler the result is dropped.
            if (handler != null) {
                handler.obtainMessage(Constants.INSTANCE.getPAY_RESULT(), payResult.getPayResult()).sendToTarget();
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 判断微信是否安装
     *
     * @return true 已安装
     */
    public static Boolean isWeChatInstalled(Context activity) {
        // Creates and registers its own API object, separate from the one startWeChatPay builds
        // afterwards.
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), Constants.INSTANCE.getWXAPP_ID());
        api.registerApp(Constants.INSTANCE.getWXAPP_ID());
        return api.isWXAppInstalled();
    }
}
