/*
 * Bottom payment popup for one order: showMenu checks the order, registers the subclass's
 * broadcast receiver, fills in the title, tip and amount, and wires the method choice, close and
 * pay buttons. The chosen method is held only by which check mark is visible, and the pay button
 * reads it to pick pay type 1 (Alipay mark visible) or 2. Paying goes straight to PayManage or
 * first runs an order$check request, depending on isCheckOrder. Closing cancels the order through
 * cancelOder unless isCancel is set. setOrderBean must be called before showMenu.
 */
package com.prilelor.widget;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilelor.R;
import com.prilelor.activity.AppActivity;
import com.prilelor.dto.OrderBean;
import com.prilelor.ex.StatusErrorException;
import com.prilelor.http.HttpApiService;
import com.prilelor.http.HttpResultCall;
import com.prilelor.pay.PayManage;
import com.prilelor.utils.ExtKt;
import com.prilelor.utils.PhoneUtil;
import com.prilelor.utils.app.AppUtilsKt;
import com.prilelor.utils.data.Preferences;

import org.tormevel.base.http.HttpResult;
import org.tormevel.track.Tracker;

import rx.Observable;

public abstract class BottomPayMenu extends BasePopupWindow {
    private OrderBean mOrderBean;
    private Handler mHandlerAlipay;//支付宝接收支付结果的handler
    private int type = 0;// 0 预约洗  1 预约冒泡洗
    /**
     * Set when the order check succeeds, or through setCancel; while true, the close button does
     * not cancel the order.
     */
    private Boolean isCancel = false;
    private Boolean isCheckOrder = true;//是否弹窗时进行订单校验

    /**
     * @param type 0 预约洗  1 预约冒泡洗
     */
    public BottomPayMenu(int type) {
        this.type = type;
    }

    public void setHandlerAlipay(Handler mHandlerAlipay) {
        this.mHandlerAlipay = mHandlerAlipay;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.mOrderBean = orderBean;
    }

    public void setCancel(Boolean cancel) {
        isCancel = cancel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCheckOrder(Boolean checkOrder) {
        this.isCheckOrder = checkOrder;
    }

    /**
     * Listens for the package name plus ".pay.wx" with whatever getReceiver returns.
     */
    private void registerPayReceiver(AppActivity activity){
        IntentFilter filter = new IntentFilter();
        filter.addAction(activity.getPackageName()+".pay.wx");
        activity.registerReceiver(getReceiver(),filter);
    }


    @Override
    public final BottomPayMenu showMenu(final AppActivity activity, View parent) throws StatusErrorException {
        // An order must be set first, and statuses other than 1 and 2 are rejected before anything
        // is registered or shown.
        if (mOrderBean == null) throw new NullPointerException();

        if (mOrderBean.getStatus() != 2 && mOrderBean.getStatus() != 1)
            throw new StatusErrorException("order status is error - - - - >( washStatus = " + mOrderBean.getStatus() + ")");


        // Runs after the status check, so a rejected order registers no receiver.
        registerPayReceiver(activity);

        Tracker.getInstance(activity.getApplicationContext()).trackMethodInvoke("支付", "弹出支付界面");
        LinearLayout parentLayout = setBackgroundLayout(activity);//父布局
        View menu = View.inflate(activity, R.layout.layout_pay_mode, null);
        ImageView aliChose = menu.findViewById(R.id.alipay_chose);
        ImageView wechatChose = menu.findViewById(R.id.wechatpay_chose);
        TextView title = menu.findViewById(R.id.title);
        TextView payTip = menu.findViewById(R.id.pay_tip);
        TextView money = menu.findViewById(R.id.money);


        StringBuffer payTipBuffer;
        if (type == 0) {
            title.setText(R.string.yuyue_used);
            payTipBuffer = new StringBuffer("支付成功后为您锁定洗衣机<font color='#FF0000'>15分钟</font>，过时未使用不会退款");
        } else {
            title.setText(R.string.yuyuem_used);
            payTipBuffer = new StringBuffer("支付成功后洗衣机将自动启动，请确认衣服已放入桶内");
        }

        // Process type 2 replaces the type-specific tip entirely, whatever the type.
        if (mOrderBean.getProcessType() == 2) {
            payTipBuffer.delete(0, payTipBuffer.length());
            payTipBuffer.append("获得验证码可启动设备");
        }
        // The text is parsed as HTML so the font tags render the durations in red.
        payTip.setText(Html.fromHtml(new StringBuffer("请在<font color='#FF0000'>3分钟</font>内完成支付，" + payTipBuffer).toString()));


        StringBuffer moneyBuffer = new StringBuffer("待支付" + PhoneUtil.formatMoney(mOrderBean.getSpend()) + "元");
        SpannableStringBuilder style = new SpannableStringBuilder(moneyBuffer);//设置span
        // The span covers only the amount, from just after 付 up to 元: for "待支付12.50元" that is
        // indexes 3 to 8, i.e. "12.50".
        style.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL
                , ExtKt.getDimen(R.dimen.text_size_30_px)
                , ColorStateList.valueOf(ExtKt.getColor(R.color.colorPrimary))
                , null), moneyBuffer.indexOf("付") + 1, moneyBuffer.indexOf("元"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        money.setText(style);

        // Tapping a method shows its check mark and hides the other.
        setViewClickIds(menu, (v) -> {
            aliChose.setVisibility(View.VISIBLE);
            wechatChose.setVisibility(View.INVISIBLE);
        }, R.id.ali_pay_layout);

        setViewClickIds(menu, (v) -> {
            aliChose.setVisibility(View.INVISIBLE);
            wechatChose.setVisibility(View.VISIBLE);
        }, R.id.wechat_pay_layout);


        //关闭订单
        setViewClickIds(menu, new NoDoubleOnclickLister(2) {
            @Override
            public void onNoDoubleClick(View v) {
                // An order already passed by the check is not cancelled; otherwise cancelOder
                // runs, which may finish the activity.
                if (!isCancel)//尚未取消时取消订单
                    cancelOder(activity);
                Tracker.getInstance(activity.getApplicationContext()).trackMethodInvoke("支付", "关闭支付界面");
                BottomPayMenu.this.dismiss();
            }
        }, R.id.close);

        //支付按钮
        menu.findViewById(R.id.to_pay_btn).setOnClickListener(new NoDoubleOnclickLister(2) {
            // With delay 2, repeat taps are ignored for 5 s when the network is available, 3 s
            // otherwise.
            @Override
            public void onNoDoubleClick(View v) {
                super.onNoDoubleClick(v);
                // Installation is checked only for WeChat, and only when it is the selected
                // method.
                if (wechatChose.getVisibility() == View.VISIBLE && !PayManage.isWeChatInstalled(v.getContext().getApplicationContext())) {
                    ExtKt.showToast(R.string.wx_unistall, Toast.LENGTH_SHORT);
                } else {
                    if (!isCheckOrder) {
                        toPayHttp(aliChose.getVisibility() == View.VISIBLE ? 1 : 2, activity);
                    } else {
                        ArrayMap arrayMap = new ArrayMap(2);
                        arrayMap.put("userId", Preferences.Companion.getInstance().getUserId());
                        arrayMap.put("orderId", mOrderBean.getId());
                        // The check request sends userId and orderId; its reply arrives
                        // asynchronously.
                        Observable observable = (Observable) activity.requestHttpNo
                                (HttpApiService.class, "order$check", new Class[]{ArrayMap.class}, new Object[]{arrayMap});
                        observable.subscribe(new HttpResultCall<HttpResult>(activity) {
                            @Override
                            protected void onCompleted(HttpResult result) {
                                // Only code "1000" leads to payment, after marking the order so a
                                // later close does not cancel it; any other code just shows the
                                // server message.
                                if ("1000".equals(result.code)) {
                                    BottomPayMenu.this.isCancel = true;
                                    toPayHttp(aliChose.getVisibility() == View.VISIBLE ? 1 : 2, activity);
                                } else
                                    Toast.makeText(activity.getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Runs right after subscribing, so the menu closes before the check result
                        // comes back.
                        BottomPayMenu.this.dismiss();
                    }
                }
            }
        });
        //布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;

        menu.setLayoutParams(layoutParams);
        parentLayout.setGravity(Gravity.BOTTOM);
        parentLayout.addView(menu);


        // Screen width and full height let the setBackgroundLayout layout cover the window, with
        // gravity BOTTOM placing the menu at its foot.
        setWidth(AppUtilsKt.getScreenSize(activity)[0]);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(parentLayout);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The background drawable is cleared after the popup is shown, and update() applies the
        // changed settings to the showing window.
        setBackgroundDrawable(null);
        update();
        return this;
    }

    /**
     * 去支付
     */
    private void toPayHttp(int payType, AppActivity activity) {
        // Dismisses first if still showing, then passes the order number, app id, amount and pay
        // type to PayManage along with the handler from setHandlerAlipay.
        if (this.isShowing()) {
            this.dismiss();
        }
        PayManage.startPay(activity, mHandlerAlipay, mOrderBean.getOrderNo(), mOrderBean.getP_appId(), mOrderBean.getSpend(), payType);
    }

    /**
     * 取消订单
     */
    public void cancelOder(AppActivity activity) {
        // Only orders with status 1 or 2 are cancelled on the server, keyed by orderSn; for any
        // other status the activity is simply finished. On completion, the menu and progress
        // dialog are dismissed, and the activity finishes unless the reply code is "1000".
        if (mOrderBean.getStatus() == 1 || mOrderBean.getStatus() == 2) {
            ArrayMap arrayMap = new ArrayMap(2);
            arrayMap.put("userId", Preferences.Companion.getInstance().getUserId());
            arrayMap.put("orderSn", mOrderBean.getOrderNo());
            Observable observable = (Observable) activity.requestHttp
                    (HttpApiService.class, "order$cancelPay", new Class[]{ArrayMap.class}, new Object[]{arrayMap});
            observable.subscribe(new HttpResultCall<HttpResult>(activity.getApplicationContext(), activity.getMProgressDialog()) {
                @Override
                protected void onCompleted(HttpResult result) {
                    BottomPayMenu.this.dismiss();
                    activity.dismissProgress();
                    if (!"1000".equals(result.code)) {
                        activity.finish();
                    }
                }
            });
        } else {
            activity.finish();
        }
    }

   /**
    * Supplied by the subclass; showMenu registers it for the WeChat pay action.
    */
   public abstract BroadcastReceiver getReceiver();
}
