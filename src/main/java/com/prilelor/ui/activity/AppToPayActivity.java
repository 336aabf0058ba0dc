/*
 * Screen started for result that pays one order, described by the PayToDto in the "payDto" extra.
 * onCreate reads that extra, builds a MessageHandler, registers an AlipayReceiver around it for
 * the WeChat action, then at once asks the pay API for a prepay response. On code "1000" the
 * activity runs Alipay on a worker thread and posts the SDK result back through the handler, or
 * sends a WeChat PayReq. payType 3 calls the balance endpoint. Results reach setPayResult, which
 * returns "payCode" with RESULT_OK and finishes. onDestroy unregisters the receiver and drops the
 * handler's queued messages.
 */
package com.prilelor.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.alipay.sdk.app.PayTask;
import com.prilelor.http.HttpApiService;
import com.prilelor.http.HttpManage;
import com.prilelor.http.HttpResultCall;
import com.prilelor.model.dto.PayBackBean;
import com.prilelor.model.dto.PayBean;
import com.prilelor.model.dto.PayResult;
import com.prilelor.model.dto.PayToDto;
import com.prilelor.receiver.AlipayReceiver;
import com.prilelor.ui.widget.WeiboDialogUtils;
import com.prilelor.utils.Logcat;
import com.prilelor.utils.PayManageKt;
import com.prilelor.utils.app.Apkey;
import com.prilelor.utils.data.Preferences;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.tormevel.base.http.HttpResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

public class AppToPayActivity extends Activity {
    /**
     * Message code that MessageHandler treats as a pay result; other what values are ignored.
     */
    private static final int SDK_PAY_FLAG = 1861;

    /**
     * Read from the launching intent in onCreate before requestPayOrder runs; the request and both
     * callbacks read it.
     */
    public PayToDto payDto;
    public BroadcastReceiver payReceiver;
    /**
     * Carries Alipay and receiver results onto the main thread; set to null in onDestroy, so an
     * Alipay result finishing after that is dropped.
     */
    public Handler handler;

    public static void launch(Activity activity, PayToDto payDto) {
        Intent intent = new Intent(activity, AppToPayActivity.class);
        intent.putExtra("payDto", payDto);
        // The caller's onActivityResult sees request code 12808 and reads "payCode" from the
        // returned intent.
        activity.startActivityForResult(intent, 12808);
    }

    /**
     * 设置支付结果
     *
     * @param payCode 支付结果标记
     */
    public final void setPayResult(int payCode) {
        // Reuses the launching intent, so the returned data still holds "payDto" next to
        // "payCode".
        Intent intent = getIntent();
        intent.putExtra("payCode", payCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void payWithBalance() {
        // Body of the balance call: the order id and the stored user id.
        Map<String, String> map = new ArrayMap<>();
        map.put("orderId", payDto.orderId);
        map.put("userId", Preferences.Companion.getInstance().getUserId());

        Dialog loading = WeiboDialogUtils.createLoadingDialog(this, "支付中...");

        ((Observable) HttpManage.callApi(HttpApiService.class, "nebulaCoinsPay", new Class[]{ArrayMap.class},
                new Object[]{map}))
                .subscribe(new HttpResultCall<HttpResult<Object>>(loading) {
                    @Override
                    public void onResult(HttpResult<Object> objectHttpResult) {
                        int payResult;
                        // Only code "1000" counts as paid and gives payCode 0; a null result, an
                        // empty code or any other code gives -1.
                        if (objectHttpResult != null
                                && !TextUtils.isEmpty(objectHttpResult.code)
                                && objectHttpResult.code.equals("1000")) {
                            payResult = 0;
                        } else {
                            payResult = -1;
                        }
                        Logcat.Companion.d("AppToPayActivity --> toAccountPay --> payResult = " + payResult);
                        setPayResult(payResult);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Static, with a weak reference, so queued messages don't keep the activity alive; if the
     * activity is already collected the result is discarded.
     */
    public static class MessageHandler extends Handler {
        public WeakReference<AppToPayActivity> activityRef;

        public MessageHandler(AppToPayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SDK_PAY_FLAG:
                    if (activityRef.get() != null) {
                        // msg.obj must be an Integer, as sent by payWithAlipay with
                        // payResult.getPayResult().
                        activityRef.get().setPayResult((Integer) msg.obj);
                    }
                    break;
            }
        }
    }

    public final void startAlipayThread(final String payData) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it must not run on the main thread.
        Runnable payRunnable = () -> payWithAlipay(payData);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payWithAlipay(String payData) {
        PayTask alipay = new PayTask(AppToPayActivity.this);
        // The second argument asks the Alipay SDK to show its own loading view during the call.
        Map<String, String> result = alipay.payV2(payData, true);
        PayResult payResult = new PayResult(result);

        if (handler != null) {
            // obtainMessage targets this handler, so the result is handled on the main thread.
            handler.obtainMessage(SDK_PAY_FLAG, payResult.getPayResult()).sendToTarget();
        }
    }

    public final void requestPayOrder() {
        Logcat.Companion.d("AppToPayActivity --> toPayOrderNumber");
        Dialog loading = WeiboDialogUtils.createLoadingDialog(this, "调起支付…");

        PayBean bean = new PayBean();
        bean.setAppId(payDto.appId);
        bean.setOrderSn(payDto.orderNo);
        bean.setSubject(payDto.paySubject);
        bean.setBody(payDto.payBody);
        // Sends spend as whole-number text; for a spend of 100 the amount is "100".
        bean.setAmount(Integer.valueOf(payDto.spend) + "");

        // Other payType values leave the channel unset.
        switch (payDto.payType) {
            case 1: // 支付宝支付
                bean.setChannel("alipay");
                break;
            case 2: // 微信支付
                bean.setChannel("wx");
                break;
            case 3:
                payWithBalance();
                break;
        }

        ((Observable) HttpManage.callPayApi(HttpApiService.class, "payOrder", new Class[]{PayBean.class},
                new Object[]{bean}))
                .subscribe(new HttpResultCall<HttpResult<PayBackBean>>(loading) {
                    @Override
                    public void onResult(HttpResult<PayBackBean> result) {
                        if (result != null
                                && !TextUtils.isEmpty(result.code)
                                && "1000".equals(result.code)) {
                            // The prepay response is dispatched by the same payType: 1 hands the
                            // string in data to the Alipay SDK, 2 builds a WeChat request, and
                            // other types do nothing here.
                            switch (payDto.payType) {
                                case 1: // 支付宝支付
                                    startAlipayThread(result.data.getData());
                                    break;
                                case 2: // 微信支付
                                    invokeWxPay(result.data);
                                    break;
                            }
                        } else {
                            // A missing or non-"1000" prepay response ends the screen with payCode
                            // -1.
                            setPayResult(-1);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                    }
                });
    }

    public final void invokeWxPay(PayBackBean data) {
        // Without the WeChat client it only shows a toast and returns; no payCode is set.
        if (!PayManageKt.isWeChatInstalled(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "未安装微信客户端", Toast.LENGTH_LONG).show();
            return;
        }

        Apkey key = Apkey.getApkey();
        // The API is created and registered with the app id from Apkey, while the request below
        // takes its appId from the server response.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), key.getAppId());
        wxApi.registerApp(key.getAppId());

        final PayReq request = new PayReq();
        request.appId = data.getAppId();
        request.partnerId = data.getPartnerid();
        request.prepayId = data.getPrePayId();
        // Fixed package value the WeChat SDK expects for app payments.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = data.getNonceStr();
        request.timeStamp = data.getTimeStamp();
        request.sign = data.getPaySign();
        wxApi.sendReq(request);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payDto = getIntent().getParcelableExtra("payDto");
        // The handler must exist before the receiver that wraps it and before requestPayOrder
        // starts any path that posts to it.
        handler = new MessageHandler(this);
        payReceiver = new AlipayReceiver(handler);

        // Listens for "<package>.pay.wx" and routes it into the same handler as Alipay results.
        // From Android 13 on the receiver is registered not exported, so only this app can deliver
        // it (the androidx.core in the build predates ContextCompat.registerReceiver).
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".pay." + "wx");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
        requestPayOrder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payReceiver != null) {
            // Pairs with the registration in onCreate; nulling it guards against a second
            // unregister, which would throw IllegalArgumentException.
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
        if (handler != null) {
            // A null token removes every queued message and callback, so no late result reaches a
            // destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
